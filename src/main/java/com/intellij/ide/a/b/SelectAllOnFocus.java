package com.intellij.ide.a.b;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.text.JTextComponent;

/** Selects the whole text of a field when the field gains the focus. */
public class SelectAllOnFocus extends FocusAdapter {
    public void a(JTextComponent field) {
        field.removeFocusListener(this);
        field.addFocusListener(this);
    }

    public void focusGained(FocusEvent event) {
        ((JTextComponent) event.getComponent()).selectAll();
    }
}

package com.intellij.ide.a.b;

import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * One option panel of the registration dialog: a radio button that selects it, and a panel of
 * inputs that work on the provider T.
 */
public abstract class e<T> {
    protected T b;
    protected l a;
    protected SelectAllOnFocus a_2 = new SelectAllOnFocus();

    public e(T provider, l dialog) {
        this.b = provider;
        this.a = dialog;
    }

    /** Fills the inputs from the provider. */
    public void d_3() {
    }

    /** Hands the inputs to the provider and checks them; null when they are refused. */
    public abstract T b();

    /** Called when another panel's radio button is selected. */
    protected void b_4() {
    }

    /** Called when this panel's radio button is selected. */
    protected void a_4() {
    }

    public abstract JRadioButton d();

    public abstract JPanel a();
}

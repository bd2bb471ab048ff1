/*
 * Re-runs the owning panel's updateOkState whenever text changes in the document it listens to.
 */
package com.intellij.ide.a.b;

import com.intellij.ui.DocumentAdapter;

import javax.swing.event.DocumentEvent;

class h$a extends DocumentAdapter {
    final h panel;

    h$a(h owner) {
        this.panel = owner;
    }

    protected void textChanged(DocumentEvent documentEvent) {
        panel.updateOkState();
    }
}

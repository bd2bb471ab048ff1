/*
 * Closes the dialog through its default OK handling, then passes the chosen r to its callback's
 * a().
 */
package com.intellij.ide.a.b;

import com.intellij.ide.a.r;

class j$a implements Runnable {

    final r selected;
    final j dialog;

    j$a(j owner, r selected) {
        this.dialog = owner;
        this.selected = selected;
    }

    @Override
    public void run() {
        dialog.performDefaultOkAction();
        dialog.callback.a(selected);
    }
}

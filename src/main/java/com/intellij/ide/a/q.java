package com.intellij.ide.a;

/** The host's side of the registration dialog. */
public interface q {
    /** True when cancelling the dialog exits the host rather than going back to it. */
    boolean h();

    /** The dialog was cancelled. */
    void f();

    /** The dialog was closed with OK and this licence was chosen. */
    void a(r result);
}

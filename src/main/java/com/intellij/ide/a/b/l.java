package com.intellij.ide.a.b;

import com.intellij.ide.a.r;

/** The registration dialog as its controller and option panels see it. */
public interface l {
    /** Shows the dialog. */
    void a();

    /** Sets the OK button's text. */
    void a(String text);

    /** Enables or disables the OK button. */
    void a(boolean enabled);

    /** Closes the dialog with OK and hands the chosen licence to the host. */
    void a(r result);
}

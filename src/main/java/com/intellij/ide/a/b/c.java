package com.intellij.ide.a.b;

import javax.swing.JComponent;

/** The registration dialog's controller. */
interface c {
    /** Builds the option panels. */
    void c();

    /** The dialog window was activated. */
    void b();

    /** OK was pressed. */
    void d();

    /** The dialog's centre panel. */
    JComponent a();
}

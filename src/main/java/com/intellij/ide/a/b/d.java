package com.intellij.ide.a.b;

import java.util.concurrent.atomic.AtomicBoolean;

public class d {
    public static boolean g;

    /** True while a registration dialog is open. */
    public static final AtomicBoolean d_2 = new AtomicBoolean();
}

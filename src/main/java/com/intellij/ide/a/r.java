package com.intellij.ide.a;

/** The licence chosen in the registration dialog: the source that accepted it. */
public class r {
    private final Object source;

    public r(Object source) {
        this.source = source;
    }

    public Object a() {
        return source;
    }
}

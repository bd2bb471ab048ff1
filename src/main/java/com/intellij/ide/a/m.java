package com.intellij.ide.a;

/** The licence server refused the log-in. */
public class m extends Exception {
    public m(String message) {
        super(message);
    }
}

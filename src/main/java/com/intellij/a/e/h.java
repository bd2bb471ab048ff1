package com.intellij.a.e;

/** A licence ticket handed out by the licence server. */
public class h {
    private final String text;
    private boolean accepted;
    private boolean stale;

    public h(String text) {
        this.text = text;
    }

    /** The text shown to the user. */
    public String e() {
        return text;
    }

    public void a(boolean accepted) {
        this.accepted = accepted;
    }

    public void b(boolean stale) {
        this.stale = stale;
    }
}

package com.intellij.ide.a.i;

import com.intellij.a.e.h;
import com.intellij.ide.a.m;

/**
 * Licence-server client: the user name and password to log in with, and the licence ticket that
 * the server hands out on a successful log-in (null until then).
 */
public class k {
    private String user;
    private String password;
    private h ticket;

    public String e_3() {
        return user;
    }

    public String k() {
        return password;
    }

    public h j_3() {
        return ticket;
    }

    public void c(String user) {
        this.user = user;
    }

    public void a(String password) {
        this.password = password;
    }

    /** Logs in at the licence server; a refusal throws m and leaves the ticket unset. */
    public void d() throws m {
        ticket = LicenceServer.logIn(user, password);
    }
}

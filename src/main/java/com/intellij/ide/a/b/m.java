package com.intellij.ide.a.b;

import com.intellij.ide.a.i.k;

/** The credentials the registration dialog offers: the licence-server client with its log-in. */
public class m {
    private final k licenceServer;

    public m(k licenceServer) {
        this.licenceServer = licenceServer;
    }

    public k a() {
        return licenceServer;
    }
}

// Stand-in for the licence server that the licence-server client k logs in at. This server holds
// no licences, so it refuses every log-in: it never hands out a ticket.
package com.intellij.ide.a.i;

import com.intellij.a.e.h;
import com.intellij.ide.a.m;

class LicenceServer {
    static h logIn(String user, String password) throws m {
        throw new m("The licence server has no licence for user '" + user + "'");
    }
}

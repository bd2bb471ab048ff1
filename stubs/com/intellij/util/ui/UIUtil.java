// Stand-in for the host platform's UIUtil: the one called helper, running code on the Swing thread.
package com.intellij.util.ui;

import javax.swing.SwingUtilities;

public class UIUtil {
    public static void invokeLaterIfNeeded(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }
}

// Stand-in for the host platform's CommonBundle: common button texts, taken from Swing's own
// localized resources.
package com.intellij;

import javax.swing.UIManager;

public class CommonBundle {
    public static String getCancelButtonText() {
        String text = UIManager.getString("OptionPane.cancelButtonText");
        return text != null ? text : "Cancel";
    }
}

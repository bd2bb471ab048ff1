// Stand-in for the host platform's forms Spacer: an empty component that takes up the free room
// of its grid cell.
package com.intellij.uiDesigner.core;

import java.awt.Dimension;

import javax.swing.JComponent;

public class Spacer extends JComponent {
    public Dimension getMinimumSize() {
        return new Dimension(0, 0);
    }

    public Dimension getPreferredSize() {
        return getMinimumSize();
    }
}

// Stand-in for the host platform's forms GridConstraints: where a component sits in a
// GridLayoutManager grid and how it is sized. Anchor bits: 1 north, 2 south, 4 east, 8 west
// (0 centre); fill: 0 none, 1 horizontal, 2 vertical, 3 both; size policy bits: 1 can shrink,
// 2 can grow, 4 wants to grow. A size of -1 is unset.
package com.intellij.uiDesigner.core;

import java.awt.Dimension;

public class GridConstraints {
    final int row;
    final int column;
    final int rowSpan;
    final int colSpan;
    final int anchor;
    final int fill;
    final int hSizePolicy;
    final int vSizePolicy;
    final Dimension preferredSize;
    final int indent;

    public GridConstraints(int row, int column, int rowSpan, int colSpan, int anchor, int fill,
                           int hSizePolicy, int vSizePolicy, Dimension minimumSize,
                           Dimension preferredSize, Dimension maximumSize) {
        this(row, column, rowSpan, colSpan, anchor, fill, hSizePolicy, vSizePolicy, minimumSize,
                preferredSize, maximumSize, 0);
    }

    public GridConstraints(int row, int column, int rowSpan, int colSpan, int anchor, int fill,
                           int hSizePolicy, int vSizePolicy, Dimension minimumSize,
                           Dimension preferredSize, Dimension maximumSize, int indent) {
        this.row = row;
        this.column = column;
        this.rowSpan = rowSpan;
        this.colSpan = colSpan;
        this.anchor = anchor;
        this.fill = fill;
        this.hSizePolicy = hSizePolicy;
        this.vSizePolicy = vSizePolicy;
        this.preferredSize = preferredSize;
        this.indent = indent;
    }
}

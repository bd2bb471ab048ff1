// Stand-in for the host platform's forms GridLayoutManager: lays out a grid of rows and columns,
// handing the work to java.awt.GridBagLayout. The margin goes round the grid, the gaps between its
// cells (-1 = the default gap); equal column widths or row heights, and minimum and maximum
// sizes (the callers give none), are not done.
package com.intellij.uiDesigner.core;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class GridLayoutManager extends GridBagLayout {
    private static final int DEFAULT_GAP = 5;
    private static final int INDENT_WIDTH = 10;

    private final int rowCount;
    private final int columnCount;
    private final Insets margin;
    private final int hGap;
    private final int vGap;

    public GridLayoutManager(int rowCount, int columnCount, Insets margin, int hGap, int vGap,
                             boolean sameSizeHorizontally, boolean sameSizeVertically) {
        this.rowCount = rowCount;
        this.columnCount = columnCount;
        this.margin = margin;
        this.hGap = hGap < 0 ? DEFAULT_GAP : hGap;
        this.vGap = vGap < 0 ? DEFAULT_GAP : vGap;
    }

    public void addLayoutComponent(Component component, Object constraints) {
        if (!(constraints instanceof GridConstraints)) {
            super.addLayoutComponent(component, constraints);
            return;
        }
        GridConstraints grid = (GridConstraints) constraints;
        GridBagConstraints bag = new GridBagConstraints();
        bag.gridx = grid.column;
        bag.gridy = grid.row;
        bag.gridwidth = grid.colSpan;
        bag.gridheight = grid.rowSpan;
        bag.anchor = anchor(grid.anchor);
        bag.fill = fill(grid.fill);
        bag.weightx = (grid.hSizePolicy & 4) != 0 ? 1 : 0;
        bag.weighty = (grid.vSizePolicy & 4) != 0 ? 1 : 0;
        bag.insets = new Insets(
                grid.row == 0 ? margin.top : vGap,
                (grid.column == 0 ? margin.left : hGap) + grid.indent * INDENT_WIDTH,
                grid.row + grid.rowSpan >= rowCount ? margin.bottom : 0,
                grid.column + grid.colSpan >= columnCount ? margin.right : 0);
        Dimension preferred = grid.preferredSize;
        // This stub writes a set width or height into the component's own preferred size, which
        // changes that size for every other use as well. The platform's layout keeps the size in
        // the constraints and leaves the component unchanged.
        if (preferred != null && (preferred.width >= 0 || preferred.height >= 0)) {
            Dimension own = component.getPreferredSize();
            component.setPreferredSize(new Dimension(preferred.width >= 0 ? preferred.width : own.width,
                    preferred.height >= 0 ? preferred.height : own.height));
        }
        super.addLayoutComponent(component, bag);
    }

    private static int anchor(int anchor) {
        boolean north = (anchor & 1) != 0;
        boolean south = (anchor & 2) != 0;
        boolean east = (anchor & 4) != 0;
        boolean west = (anchor & 8) != 0;
        if (north) {
            return west ? GridBagConstraints.NORTHWEST : east ? GridBagConstraints.NORTHEAST : GridBagConstraints.NORTH;
        }
        if (south) {
            return west ? GridBagConstraints.SOUTHWEST : east ? GridBagConstraints.SOUTHEAST : GridBagConstraints.SOUTH;
        }
        return west ? GridBagConstraints.WEST : east ? GridBagConstraints.EAST : GridBagConstraints.CENTER;
    }

    private static int fill(int fill) {
        switch (fill) {
            case 1:
                return GridBagConstraints.HORIZONTAL;
            case 2:
                return GridBagConstraints.VERTICAL;
            case 3:
                return GridBagConstraints.BOTH;
            default:
                return GridBagConstraints.NONE;
        }
    }
}

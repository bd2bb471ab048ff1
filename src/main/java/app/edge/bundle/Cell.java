package app.edge.bundle;

import app.geom.Rect;

import java.util.ArrayList;
import java.util.List;

/** A cell of the router's grid with its two lanes, one per axis. */
class Cell extends Rect {
    final int col;
    final int row;
    /** The nodes whose boxes overlap the cell. */
    final List nodes = new ArrayList();
    /** The horizontal lane: its interval is the cell's y-range. */
    final Lane horizontal;
    final Lane vertical;

    Cell(int col, int row, double x, double y, double size) {
        super(x, y, size, size);
        this.col = col;
        this.row = row;
        horizontal = new Lane(this, true, new Interval(y, y + size));
        vertical = new Lane(this, false, new Interval(x, x + size));
    }
}

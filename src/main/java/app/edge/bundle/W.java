package app.edge.bundle;

import java.util.ArrayList;
import java.util.List;

/** A cell of the router's grid with its two lanes, one per axis. */
class W {
    final int col;
    final int row;
    final double x0;
    final double y0;
    final double x1;
    final double y1;
    /** The nodes whose boxes overlap the cell. */
    final List nodes = new ArrayList();
    /** The horizontal lane: its interval is the cell's y-range. */
    final c horizontal;
    final c vertical;

    W(int col, int row, double x0, double y0, double x1, double y1) {
        this.col = col;
        this.row = row;
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
        horizontal = new c(this, true, new n(y0, y1));
        vertical = new c(this, false, new n(x0, x1));
    }
}

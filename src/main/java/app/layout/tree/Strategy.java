package app.layout.tree;

import java.awt.geom.Rectangle2D;

/** Where a parent sits over the row of its children. */
public class Strategy {
    /** Centred over the bounds of the children's subtrees. */
    public static final Strategy DEFAULT_STRATEGY = new Strategy(false);
    /** Centred between the first and the last child. */
    public static final Strategy FALLBACK_STRATEGY = new Strategy(true);
    private final boolean betweenEnds;

    private Strategy(boolean betweenEnds) {
        this.betweenEnds = betweenEnds;
    }

    double anchor(Rectangle2D row, double firstCenter, double lastCenter) {
        return betweenEnds ? (firstCenter + lastCenter) / 2 : row.getCenterX();
    }
}

package app.edge.bundle;

import app.geom.Point2;

/**
 * An interval on a node's side: from and to run along the side (x for a horizontal side, y for
 * a vertical one), the point anchors it and fixes the coordinate across the side.
 */
public class Range {
    private final double from;
    private final double to;
    private final Point2 point;
    private final boolean horizontal;

    public Range(double from, double to, Point2 point, boolean horizontal) {
        this.from = from;
        this.to = to;
        this.point = point;
        this.horizontal = horizontal;
    }

    public Range(double value, Point2 point, boolean horizontal) {
        this(value, value, point, horizontal);
    }

    public Point2 getPoint() {
        return point;
    }

    /** True for a horizontal side. */
    public boolean getOrientation() {
        return horizontal;
    }

    public Span getSegment() {
        if (horizontal) {
            return new Span(new Point2(from, point.y), new Point2(to, point.y));
        }
        return new Span(new Point2(point.x, from), new Point2(point.x, to));
    }

    /** True when both ranges cover the same interval of the same line. */
    public boolean coincidesWith(Range other) {
        return other != null && horizontal == other.horizontal && from == other.from && to == other.to
                && (horizontal ? point.y == other.point.y : point.x == other.point.x);
    }
}

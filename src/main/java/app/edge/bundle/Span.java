package app.edge.bundle;

import app.geom.Point2;

/**
 * A straight piece between two points, horizontal or vertical (a single point counts as
 * horizontal).
 */
public class Span {
    private final Point2 from;
    private final Point2 to;

    public Span(Point2 from, Point2 to) {
        this.from = from;
        this.to = to;
    }

    public Point2 getFrom() {
        return from;
    }

    public Point2 getTo() {
        return to;
    }

    boolean isHorizontal() {
        return Math.abs(to.x - from.x) >= Math.abs(to.y - from.y);
    }

    private double low() {
        return isHorizontal() ? Math.min(from.x, to.x) : Math.min(from.y, to.y);
    }

    private double high() {
        return isHorizontal() ? Math.max(from.x, to.x) : Math.max(from.y, to.y);
    }

    /** The coordinate along the span where it begins. */
    public double getPosition() {
        return low();
    }

    /** True when this span ends before the other begins, along this span's axis. */
    public boolean precedes(Span other) {
        return isHorizontal() ? high() < Math.min(other.from.x, other.to.x) : high() < Math.min(other.from.y, other.to.y);
    }

    /** The point of this span nearest to p. */
    public Point2 project(Point2 p) {
        if (isHorizontal()) {
            return new Point2(Math.max(low(), Math.min(high(), p.x)), from.y);
        }
        return new Point2(from.x, Math.max(low(), Math.min(high(), p.y)));
    }

    /** The smallest span from the lowest to the highest corner of both. */
    public static Span enclosing(Span s1, Span s2) {
        double minX = Math.min(Math.min(s1.from.x, s1.to.x), Math.min(s2.from.x, s2.to.x));
        double minY = Math.min(Math.min(s1.from.y, s1.to.y), Math.min(s2.from.y, s2.to.y));
        double maxX = Math.max(Math.max(s1.from.x, s1.to.x), Math.max(s2.from.x, s2.to.x));
        double maxY = Math.max(Math.max(s1.from.y, s1.to.y), Math.max(s2.from.y, s2.to.y));
        return new Span(new Point2(minX, minY), new Point2(maxX, maxY));
    }

    /** The span bridging the gap from s1 to s2: from the end of s1 facing s2 to the nearest point of s2. */
    public static Span connecting(Span s1, Span s2) {
        Point2 start;
        if (s1.precedes(s2)) {
            start = s1.end(true);
        } else if (s2.precedes(s1)) {
            start = s1.end(false);
        } else {
            start = s1.project(s2.from);
        }
        return new Span(start, s2.project(start));
    }

    /** The span from the point of s nearest to p to p. */
    public static Span connecting(Span s, Point2 p) {
        return new Span(s.project(p), p);
    }

    /** The end with the higher (or the lower) coordinate along the axis. */
    private Point2 end(boolean high) {
        boolean fromIsHigh = isHorizontal() ? from.x >= to.x : from.y >= to.y;
        return fromIsHigh == high ? from : to;
    }

    public String toString() {
        return from + "-" + to;
    }
}

package app.edge.bundle;

/** The positions across a lane that a path segment may take. */
public class Interval extends AxisSpan {

    Interval(double min, double max) {
        super(min, max);
    }

    /** True when this interval covers the other one. */
    boolean covers(Interval other) {
        return other.liesInside(this);
    }

    /** True when the intervals meet. */
    boolean meets(Interval other) {
        return Math.min(getMax(), other.getMax()) >= Math.max(getMin(), other.getMin());
    }
}

package app.edge.bundle;

/** The positions across a lane that a path segment may take. */
public class n extends AxisSpan {

    n(double min, double max) {
        super(min, max);
    }

    /** True when this interval covers the other one. */
    boolean f(n other) {
        return other.liesInside(this);
    }

    /** True when the intervals meet. */
    boolean e(n other) {
        return Math.min(getMax(), other.getMax()) >= Math.max(getMin(), other.getMin());
    }
}

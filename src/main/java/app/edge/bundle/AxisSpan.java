package app.edge.bundle;

/** A span on one axis, from min to max. Spans with equal bounds are equal. */
class AxisSpan {
    private final double min;
    private final double max;

    AxisSpan(double min, double max) {
        this.min = min;
        this.max = max;
    }

    double getMin() {
        return min;
    }

    double getMax() {
        return max;
    }

    /** The width. */
    double getWidth() {
        return max - min;
    }

    /** The distance from the value to this span; 0 inside. */
    double distanceTo(double value) {
        if (value < min) {
            return min - value;
        }
        return value > max ? value - max : 0.0;
    }

    /** True when both spans have the same bounds. */
    boolean hasSameBounds(AxisSpan other) {
        return min == other.min && max == other.max;
    }

    /** True when this span lies inside the other one. */
    boolean liesInside(AxisSpan other) {
        return other.min <= min && max <= other.max;
    }

    /** True when the spans overlap by more than eps. */
    boolean overlaps(AxisSpan other, double eps) {
        return Math.min(max, other.max) - Math.max(min, other.min) > eps;
    }

    /** The intersection of two spans; a point in the middle of the gap when they do not meet. */
    static AxisSpan intersection(AxisSpan s1, AxisSpan s2) {
        double low = Math.max(s1.min, s2.min);
        double high = Math.min(s1.max, s2.max);
        if (low > high) {
            low = high = (low + high) / 2;
        }
        return new AxisSpan(low, high);
    }

    public boolean equals(Object o) {
        return o instanceof AxisSpan && hasSameBounds((AxisSpan) o);
    }

    public int hashCode() {
        return Double.hashCode(min) * 31 + Double.hashCode(max);
    }

    public String toString() {
        return "[" + min + "," + max + "]";
    }
}

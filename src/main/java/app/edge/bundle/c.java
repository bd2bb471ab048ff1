package app.edge.bundle;

/**
 * A lane: the passage of a path through one cell along one axis, with the interval of positions
 * across it. Lanes are compared by identity, so a copy is a lane of its own.
 */
public class c {
    private final W cell;
    private final boolean horizontal;
    private Interval interval;
    private c previous;

    c(W cell, boolean horizontal, Interval interval) {
        this.cell = cell;
        this.horizontal = horizontal;
        this.interval = interval;
    }

    c(c other) {
        this(other.cell, other.horizontal, other.interval);
        previous = other.previous;
    }

    Interval b() {
        return interval;
    }

    void b(Interval interval) {
        this.interval = interval;
    }

    /** Sets the lane the path came from. */
    void a(c previous) {
        this.previous = previous;
    }

    c getPrevious() {
        return previous;
    }

    W c() {
        return cell;
    }

    boolean isHorizontal() {
        return horizontal;
    }
}

package app.edge.bundle;

/**
 * A lane: the passage of a path through one cell along one axis, with the interval of positions
 * across it. Lanes are compared by identity, so a copy is a lane of its own.
 */
public class Lane {
    private final Cell cell;
    private final boolean horizontal;
    private Interval interval;
    private Lane previous;

    Lane(Cell cell, boolean horizontal, Interval interval) {
        this.cell = cell;
        this.horizontal = horizontal;
        this.interval = interval;
    }

    Lane(Lane other) {
        this(other.cell, other.horizontal, other.interval);
        previous = other.previous;
    }

    Interval getInterval() {
        return interval;
    }

    void setInterval(Interval interval) {
        this.interval = interval;
    }

    /** Sets the lane the path came from. */
    void setPrevious(Lane previous) {
        this.previous = previous;
    }

    Lane getPrevious() {
        return previous;
    }

    Cell getCell() {
        return cell;
    }

    boolean isHorizontal() {
        return horizontal;
    }
}

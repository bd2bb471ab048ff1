package app.edge.bundle;

import b.i.Direction;

/**
 * A straight segment of an edge's path at one depth: its axis, the direction it heads to, the
 * span of positions it may take and, once placed, its position.
 */
public class Segment {
    private final boolean horizontal;
    private final Direction direction;
    private final AxisSpan span;
    private final int preferredEnd;
    private final boolean leaf;
    private final int line;
    private Channel channel;
    private boolean placed;
    private double position;

    Segment(boolean horizontal, Direction direction, AxisSpan span, int preferredEnd, boolean leaf, int line) {
        this.horizontal = horizontal;
        this.direction = direction;
        this.span = span;
        this.preferredEnd = preferredEnd;
        this.leaf = leaf;
        this.line = line;
    }

    /** True for the last segment. */
    boolean isLeaf() {
        return leaf;
    }

    void setChannel(Channel channel) {
        this.channel = channel;
    }

    Channel getChannel() {
        return channel;
    }

    /** The direction the segment heads to. */
    Direction getDirection() {
        return direction;
    }

    AxisSpan getSpan() {
        return span;
    }

    /** The end of the span the segment would rather take: -1 low, 1 high, 0 none. */
    int getPreferredEnd() {
        return preferredEnd;
    }

    boolean isHorizontal() {
        return horizontal;
    }

    /** The grid row (horizontal) or column the segment runs in. */
    int getLine() {
        return line;
    }

    boolean isPlaced() {
        return placed;
    }

    double getPosition() {
        return position;
    }

    void place(double position) {
        this.position = position;
        placed = true;
    }
}

package b.i;

import app.edge.Side;

/** A direction a path segment heads to, one instance per side. */
public final class Direction {
    private static final Direction[] ALL = {new Direction(Side.TOP), new Direction(Side.RIGHT), new Direction(Side.BOTTOM), new Direction(Side.LEFT)};

    private final Side side;

    private Direction(Side side) {
        this.side = side;
    }

    public static Direction of(Side side) {
        return ALL[side.ordinal()];
    }

    public Side side() {
        return side;
    }

    public String toString() {
        return side.toString();
    }
}

package b.i;

import app.edge.Side;

/** A direction a path segment heads to, one instance per side. */
public final class aR {
    private static final aR[] ALL = {new aR(Side.TOP), new aR(Side.RIGHT), new aR(Side.BOTTOM), new aR(Side.LEFT)};

    private final Side side;

    private aR(Side side) {
        this.side = side;
    }

    public static aR of(Side side) {
        return ALL[side.ordinal()];
    }

    public Side side() {
        return side;
    }

    public String toString() {
        return side.toString();
    }
}

package app.layout;

/**
 * Where an edge end may touch its node: a side (0 any, 1 top, 2 bottom, 4 right, 8 left) and
 * whether the end point itself is fixed (strong).
 */
public class PortConstraint {
    private final byte side;
    private final boolean strong;

    protected PortConstraint(byte side, boolean strong) {
        this.side = side;
        this.strong = strong;
    }

    public byte getSide() {
        return side;
    }

    public boolean isStrong() {
        return strong;
    }
}

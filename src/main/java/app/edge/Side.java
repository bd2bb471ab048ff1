package app.edge;

/** A side of a node's box, in clockwise order. */
public enum Side {
    TOP, RIGHT, BOTTOM, LEFT;

    public Side next() {
        return values()[(ordinal() + 1) % 4];
    }

    public Side previous() {
        return values()[(ordinal() + 3) % 4];
    }

    public Side opposite() {
        return values()[(ordinal() + 2) % 4];
    }

    public boolean isHorizontal() {
        return this == TOP || this == BOTTOM;
    }
}

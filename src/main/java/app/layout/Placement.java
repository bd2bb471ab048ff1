package app.layout;

/** The port constraint the view registers for an edge end attached to a port. */
public class Placement extends PortConstraint {
    private Placement(byte side, boolean strong) {
        super(side, strong);
    }

    public static Placement create(byte side) {
        return create(side, false);
    }

    public static Placement create(byte side, boolean strong) {
        return new Placement(side, strong);
    }
}

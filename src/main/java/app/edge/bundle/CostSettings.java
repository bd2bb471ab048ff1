package app.edge.bundle;

/** Cost settings of the router. */
public class CostSettings {
    private final double offBundle;

    public CostSettings(double offBundle) {
        this.offBundle = offBundle;
    }

    /** The extra cost of a lane that is not in the bundle of the edge's group. */
    public double getOffBundleCost() {
        return offBundle;
    }
}

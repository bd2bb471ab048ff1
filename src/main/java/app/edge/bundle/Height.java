package app.edge.bundle;

/** The value an end of a sweep edge's range is collapsed to. */
public class Height {
    private final double value;

    public Height(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }
}

package app.edge.bundle;

/**
 * How the router lays out one edge: the minimum lengths of its first and last segment and the
 * spacing to other edges' segments. The plain router keeps the other length, the mode and the
 * cost settings for callers and does not read them.
 */
public class EdgeLayoutDescriptor {
    private double minFirstSegment;
    private double minLastSegment;
    private double spacing = 5;
    private double otherLength;
    private byte mode;
    private CostSettings costs;

    public EdgeLayoutDescriptor() {
    }

    public EdgeLayoutDescriptor(double minFirstSegment, double minLastSegment) {
        this.minFirstSegment = minFirstSegment;
        this.minLastSegment = minLastSegment;
    }

    public double getMinFirstSegmentLength() {
        return minFirstSegment;
    }

    public double getMinLastSegmentLength() {
        return minLastSegment;
    }

    public double getSpacing() {
        return spacing;
    }

    public double getOtherLength() {
        return otherLength;
    }

    public byte getMode() {
        return mode;
    }

    public CostSettings getCosts() {
        return costs;
    }

    public void setSpacing(double value) {
        spacing = value;
    }

    public void setMinFirstSegmentLength(double value) {
        minFirstSegment = value;
    }

    public void setMode(byte value) {
        mode = value;
    }

    public void setCosts(CostSettings value) {
        costs = value;
    }
}

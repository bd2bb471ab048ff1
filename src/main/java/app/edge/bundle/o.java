package app.edge.bundle;

/**
 * How the router lays out one edge: the minimum lengths of its first (c) and last (g) segment
 * and the spacing to other edges' segments (d). The plain router keeps b, f and the cost
 * settings a for callers and does not read them.
 */
public class o {
    private double minFirstSegment;
    private double minLastSegment;
    private double spacing = 5;
    private double otherLength;
    private byte mode;
    private CostSettings costs;

    public o() {
    }

    public o(double minFirstSegment, double minLastSegment) {
        this.minFirstSegment = minFirstSegment;
        this.minLastSegment = minLastSegment;
    }

    public double c() {
        return minFirstSegment;
    }

    public double g() {
        return minLastSegment;
    }

    public double d() {
        return spacing;
    }

    public double b() {
        return otherLength;
    }

    public byte f() {
        return mode;
    }

    public CostSettings a() {
        return costs;
    }

    public void d(double value) {
        spacing = value;
    }

    public void c(double value) {
        minFirstSegment = value;
    }

    public void a(byte value) {
        mode = value;
    }

    public void a(CostSettings value) {
        costs = value;
    }
}

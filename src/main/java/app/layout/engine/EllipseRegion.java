// Plain version of the layout engine (see LayoutEngine): an elliptical region.
package app.layout.engine;

public class EllipseRegion implements Region {

    private final double cx, cy, rx, ry;

    public EllipseRegion(double cx, double cy, double rx, double ry) {
        this.cx = cx;
        this.cy = cy;
        this.rx = rx;
        this.ry = ry;
    }

    /**
     * Moves a point outside the shrunk ellipse towards the centre onto its border.
     */
    public double[] clamp(double x, double y, double margin) {
        double a = rx - margin;
        double b = ry - margin;
        if (a <= 0 || b <= 0) return new double[] {cx, cy};
        double k = square((x-cx)/a) + square((y-cy)/b);
        if (k <= 1) return new double[] {x, y};
        double f = 1/Math.sqrt(k);
        return new double[] {cx + (x-cx)*f, cy + (y-cy)*f};
    }

    private static double square(double v) {
        return v*v;
    }
}

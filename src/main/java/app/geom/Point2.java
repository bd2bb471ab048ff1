/*
 * Holds an immutable pair of double coordinates, compared by exact value; the public fields and
 * the getters read the same values, and ORIGIN is a shared zero point.
 */
package app.geom;

/** An immutable point. */
public final class Point2 {
    public static final Point2 ORIGIN = new Point2(0, 0);

    public final double x;
    public final double y;

    public Point2(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return this.x;
    }

    public double getY() {
        return this.y;
    }

    public boolean equals(Object o) {
        if (!(o instanceof Point2)) {
            return false;
        }
        Point2 p = (Point2) o;
        // Exact comparison: points that differ by any rounding error are unequal.
        return p.x == this.x && p.y == this.y;
    }

    public int hashCode() {
        return Double.hashCode(this.x) * 31 + Double.hashCode(this.y);
    }

    public String toString() {
        return "(" + this.x + "," + this.y + ")";
    }
}

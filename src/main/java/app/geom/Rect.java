/*
 * Holds a rectangle as top-left corner and size, fixed at construction, and tests whether two
 * rectangles overlap.
 */
package app.geom;

/** An immutable rectangle: top-left corner and size. */
public class Rect {
    private final double x;
    private final double y;
    private final double width;
    private final double height;

    public Rect(double x, double y, double width, double height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public double getX() {
        return this.x;
    }

    public double getY() {
        return this.y;
    }

    public double getWidth() {
        return this.width;
    }

    public double getHeight() {
        return this.height;
    }

    /** Whether the interiors of both rectangles overlap. */
    public boolean intersects(Rect r) {
        // The comparisons are strict, so rectangles that only share an edge or a corner do not
        // intersect: [0,0 10x10] and [10,0 5x5] give 10 < 10, which is false.
        return r.x < this.x + this.width && this.x < r.x + r.width
                && r.y < this.y + this.height && this.y < r.y + r.height;
    }

    public String toString() {
        return "[" + this.x + "," + this.y + " " + this.width + "x" + this.height + "]";
    }
}

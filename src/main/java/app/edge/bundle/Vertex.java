package app.edge.bundle;

import app.geom.Point2;

/**
 * The box of the node an edge sweeps around. Its first and second corner bound it
 * horizontally (the middles of its left and right sides), its third and fourth corner
 * vertically (the middles of its top and bottom sides).
 */
public class Vertex {
    private final double x;
    private final double y;
    private final double width;
    private final double height;

    public Vertex(double x, double y, double width, double height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public Point2 getFirstCorner() {
        return new Point2(x, y + height / 2);
    }

    public Point2 getSecondCorner() {
        return new Point2(x + width, y + height / 2);
    }

    public Point2 getThirdCorner() {
        return new Point2(x + width / 2, y);
    }

    public Point2 getFourthCorner() {
        return new Point2(x + width / 2, y + height);
    }
}

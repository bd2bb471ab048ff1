package app.edge.bundle;

import app.geom.Point2;
import app.geom.Rect;

/**
 * The box of the node an edge sweeps around. Its first and second corner bound it
 * horizontally (the middles of its left and right sides), its third and fourth corner
 * vertically (the middles of its top and bottom sides).
 */
public class Vertex extends Rect {

    public Vertex(double x, double y, double width, double height) {
        super(x, y, width, height);
    }

    public Point2 getFirstCorner() {
        return new Point2(getX(), getY() + getHeight() / 2);
    }

    public Point2 getSecondCorner() {
        return new Point2(getX() + getWidth(), getY() + getHeight() / 2);
    }

    public Point2 getThirdCorner() {
        return new Point2(getX() + getWidth() / 2, getY());
    }

    public Point2 getFourthCorner() {
        return new Point2(getX() + getWidth() / 2, getY() + getHeight());
    }
}

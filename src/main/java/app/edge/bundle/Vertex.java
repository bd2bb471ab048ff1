package app.edge.bundle;

import app.geom.Point2;
import app.geom.Rect;

/**
 * The box of the node an edge sweeps around. The middles of its left and right sides bound it
 * horizontally, the middles of its top and bottom sides vertically.
 */
public class Vertex extends Rect {

    public Vertex(double x, double y, double width, double height) {
        super(x, y, width, height);
    }

    public Point2 getLeftMiddle() {
        return new Point2(getX(), getY() + getHeight() / 2);
    }

    public Point2 getRightMiddle() {
        return new Point2(getX() + getWidth(), getY() + getHeight() / 2);
    }

    public Point2 getTopMiddle() {
        return new Point2(getX() + getWidth() / 2, getY());
    }

    public Point2 getBottomMiddle() {
        return new Point2(getX() + getWidth() / 2, getY() + getHeight());
    }
}

package app.graph;

/**
 * The box of a node: top-left corner and size. getX/getY/setLocation are the corner too; they
 * map onto getLeft/getTop/setPosition, which node figures already have.
 */
public interface NodeRealizer {
    double getLeft();

    double getTop();

    void setPosition(double left, double top);

    double getWidth();

    double getHeight();

    void setSize(double width, double height);

    default double getX() {
        return getLeft();
    }

    default double getY() {
        return getTop();
    }

    default void setLocation(double x, double y) {
        setPosition(x, y);
    }
}

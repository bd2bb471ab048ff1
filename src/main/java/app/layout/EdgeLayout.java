package app.layout;

import app.geom.Point2;
import app.list.NodeList2;

/**
 * The geometry of an edge: its end points, relative to the centres of its source and target
 * nodes, and its bends (Point2 items, absolute).
 */
public interface EdgeLayout {
    Point2 getSourcePoint();

    void setSourcePoint(Point2 p);

    Point2 getTargetPoint();

    void setTargetPoint(Point2 p);

    /** A copy of the bends. */
    NodeList2 getPoints();

    void setPoints(NodeList2 points);
}

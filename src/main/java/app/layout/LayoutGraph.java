package app.layout;

import app.geom.Point2;
import app.graph.NodeRealizer;
import app.list.Config;
import app.list.Document2;
import app.list.ElementId;
import app.list.NodeIterator;
import app.list.NodeList2;

/**
 * A graph that layouters work on: each node has a box, each edge an edge layout.
 * getX/getY/setLocation(node) are the node's centre; edge ends are relative to the centres.
 */
public abstract class LayoutGraph extends Config {

    public abstract NodeRealizer getRealizer(Document2 v);

    public abstract EdgeLayout getEdgeLayout(ElementId e);

    public NodeRealizer realizerOf(Document2 v) {
        return getRealizer(v);
    }

    public NodeRealizer getNodeLayout(Document2 v) {
        return getRealizer(v);
    }

    /** All nodes; the array index is the node's index(). */
    public Document2[] getNodeArray() {
        Document2[] nodes = new Document2[nodeCount()];
        int i = 0;
        for (NodeIterator it = nodes(); it.ok(); it.next()) {
            nodes[i++] = it.node();
        }
        return nodes;
    }

    public double getX(Document2 v) {
        NodeRealizer r = getRealizer(v);
        return r.getX() + r.getWidth() / 2;
    }

    public double getY(Document2 v) {
        NodeRealizer r = getRealizer(v);
        return r.getY() + r.getHeight() / 2;
    }

    /** Moves v so that its centre is at (x, y). */
    public void setLocation(Document2 v, double x, double y) {
        NodeRealizer r = getRealizer(v);
        r.setLocation(x - r.getWidth() / 2, y - r.getHeight() / 2);
    }

    /** The centre of v. */
    public Point2 getCenter(Document2 v) {
        return new Point2(getX(v), getY(v));
    }

    public Point2 getSourcePointRel(ElementId e) {
        return getEdgeLayout(e).getSourcePoint();
    }

    public Point2 getTargetPointRel(ElementId e) {
        return getEdgeLayout(e).getTargetPoint();
    }

    public void setSourcePointRel(ElementId e, Point2 p) {
        getEdgeLayout(e).setSourcePoint(p);
    }

    public void setTargetPointRel(ElementId e, Point2 p) {
        getEdgeLayout(e).setTargetPoint(p);
    }

    /** The bends of e (Point2 items, absolute), as a list of its own. */
    public NodeList2 getPath(ElementId e) {
        return getEdgeLayout(e).getPoints();
    }

    public void setPath(ElementId e, NodeList2 points) {
        getEdgeLayout(e).setPoints(points);
    }
}

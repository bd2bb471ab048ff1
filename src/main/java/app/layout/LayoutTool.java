package app.layout;

import app.geom.Point2;
import app.graph.NodeRealizer;
import app.list.Document2;
import app.list.ElementId;
import app.list.NodeIterator;
import app.list.NodeList2;

import java.awt.geom.Rectangle2D;
import java.util.HashSet;
import java.util.Iterator;

/** Helpers on the geometry of a layout graph. */
public class LayoutTool {
    private LayoutTool() {
    }

    /** The union of the boxes of the nodes; an empty rectangle at the origin for no nodes. */
    public static Rectangle2D getBoundingBox(LayoutGraph graph, NodeIterator nodes) {
        Rectangle2D box = null;
        for (; nodes.ok(); nodes.next()) {
            NodeRealizer r = graph.getNodeLayout(nodes.node());
            Rectangle2D b = new Rectangle2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight());
            if (box == null) {
                box = b;
            } else {
                box.add(b);
            }
        }
        return box != null ? box : new Rectangle2D.Double();
    }

    /** Moves the nodes, and the bends of the edges between them, by (dx, dy). */
    public static void moveNodes(LayoutGraph graph, NodeIterator nodes, double dx, double dy) {
        HashSet moved = new HashSet();
        for (; nodes.ok(); nodes.next()) {
            Document2 v = nodes.node();
            moved.add(v);
            graph.setLocation(v, graph.getX(v) + dx, graph.getY(v) + dy);
        }
        for (Iterator it = moved.iterator(); it.hasNext(); ) {
            for (ElementId e = ((Document2) it.next()).firstOutEdge(); e != null; e = e.nextOutEdge()) {
                if (moved.contains(e.target())) {
                    NodeList2 path = new NodeList2();
                    for (Iterator p = graph.getPath(e).iterator(); p.hasNext(); ) {
                        Point2 bend = (Point2) p.next();
                        path.add(new Point2(bend.x + dx, bend.y + dy));
                    }
                    graph.setPath(e, path);
                }
            }
        }
    }

    /** Removes the bends of the edge and puts both ends at the node centres. */
    public static void resetPath(LayoutGraph graph, ElementId edge) {
        graph.setPath(edge, new NodeList2());
        graph.setSourcePointRel(edge, Point2.ORIGIN);
        graph.setTargetPointRel(edge, Point2.ORIGIN);
    }
}

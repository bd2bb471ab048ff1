package app.layout.router;

import app.geom.Point2;
import app.graph.NodeRealizer;
import app.layout.LayoutGraph;
import app.layout.Layouter;
import app.list.Cursor2;
import app.list.ElementId;
import app.list.NodeIterator;
import app.list.NodeList2;
import app.list.Predicate;

import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * Plain version of the edge router. It keeps the end points of each routed edge and gives it a
 * straight path (polyline routing, when no node box lies in the way) or one bend: a corner of
 * the two ends, or a point beside the middle of the straight line, whose two legs pass every
 * other node by the minimum distance. Grid routing snaps the bend to the grid spacing. The spacing ratio is kept for callers; the plain version does not use it.
 */
public class EdgeRouter implements Layouter {
    /** Scope: route only the edges marked under the selection key. */
    public static final byte ROUTE_SELECTED_EDGES = 2;
    private Object selectionKey;
    private byte scope;
    private boolean polylineRouting;
    private double minimumDistance;
    private double gridSpacing;
    private double spacingRatio;
    private boolean gridRouting;

    public void setSelectionKey(Object selectionKey) {
        this.selectionKey = selectionKey;
    }

    public void setScope(byte scope) {
        this.scope = scope;
    }

    public void setPolylineRouting(boolean polylineRouting) {
        this.polylineRouting = polylineRouting;
    }

    public void setMinimumDistance(double minimumDistance) {
        this.minimumDistance = minimumDistance;
    }

    public void setGridSpacing(double gridSpacing) {
        this.gridSpacing = gridSpacing;
    }

    public void setSpacingRatio(double spacingRatio) {
        this.spacingRatio = spacingRatio;
    }

    public void setGridRouting(boolean gridRouting) {
        this.gridRouting = gridRouting;
    }

    public boolean canLayout(LayoutGraph graph) {
        return true;
    }

    public void doLayout(LayoutGraph graph) {
        Predicate selected = graph.getDataProvider(selectionKey);
        for (Cursor2 c = graph.edges(); c.ok(); c.next()) {
            ElementId e = c.edge();
            if (scope != ROUTE_SELECTED_EDGES || (selected != null && selected.getBool(e))) {
                route(graph, e);
            }
        }
    }

    private void route(LayoutGraph graph, ElementId e) {
        Point2 sRel = graph.getSourcePointRel(e);
        Point2 tRel = graph.getTargetPointRel(e);
        Point2 s = new Point2(graph.getX(e.source()) + sRel.x, graph.getY(e.source()) + sRel.y);
        Point2 t = new Point2(graph.getX(e.target()) + tRel.x, graph.getY(e.target()) + tRel.y);
        NodeList2 path = new NodeList2();
        boolean straightBlocked = blocked(graph, s, t, s, t);
        if (!polylineRouting || straightBlocked) {
            // a corner of the two ends, else a point beside the middle of the straight line
            Point2[] corners = {new Point2(t.x, s.y), new Point2(s.x, t.y)};
            Point2 bend = null;
            for (int i = 0; i < corners.length && bend == null; i++) {
                bend = free(graph, snap(corners[i]), s, t);
            }
            double length = Math.hypot(t.x - s.x, t.y - s.y);
            for (int k = 1; k <= 40 && bend == null && straightBlocked && length > 0; k++) {
                double d = (k % 2 == 0 ? -10 : 10) * ((k + 1) / 2);
                bend = free(graph, snap(new Point2((s.x + t.x) / 2 - d * (t.y - s.y) / length,
                        (s.y + t.y) / 2 + d * (t.x - s.x) / length)), s, t);
            }
            if (bend != null) {
                path.add(bend);
            }
        }
        graph.setPath(e, path);
    }

    // The bend if the route s-bend-t passes every node, else null.
    private Point2 free(LayoutGraph graph, Point2 bend, Point2 s, Point2 t) {
        if (bend.equals(s) || bend.equals(t) || blocked(graph, s, bend, s, t) || blocked(graph, bend, t, s, t)) {
            return null;
        }
        return bend;
    }

    private Point2 snap(Point2 p) {
        if (!gridRouting || gridSpacing <= 0) {
            return p;
        }
        return new Point2(Math.round(p.x / gridSpacing) * gridSpacing, Math.round(p.y / gridSpacing) * gridSpacing);
    }

    // True if the segment a-b passes closer than the minimum distance to a node that holds
    // neither end point s nor t of the edge.
    private boolean blocked(LayoutGraph graph, Point2 a, Point2 b, Point2 s, Point2 t) {
        Line2D segment = new Line2D.Double(a.x, a.y, b.x, b.y);
        double d = minimumDistance;
        for (NodeIterator it = graph.nodes(); it.ok(); it.next()) {
            NodeRealizer r = graph.getNodeLayout(it.node());
            Rectangle2D box = new Rectangle2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight());
            if (!box.contains(s.x, s.y) && !box.contains(t.x, t.y)) {
                box.setRect(r.getX() - d, r.getY() - d, r.getWidth() + 2 * d, r.getHeight() + 2 * d);
                if (box.intersectsLine(segment)) {
                    return true;
                }
            }
        }
        return false;
    }
}

package b.i;

import app.geom.Point2;
import app.layout.EdgeLayout;
import app.list.NodeList2;

/** Edge layout helpers. */
public class EdgeLayouts {

    /** Reverses the geometry of an edge: swaps its end points and reverses its bends. */
    public static void reverse(EdgeLayout layout) {
        Point2 source = layout.getSourcePoint();
        layout.setSourcePoint(layout.getTargetPoint());
        layout.setTargetPoint(source);
        NodeList2 points = layout.getPoints();
        points.reverse();
        layout.setPoints(points);
    }
}

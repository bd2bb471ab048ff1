/*
 * Checks EdgeRouter in polyline mode with minimum distance 4 and scope 2, using the edges flagged
 * in the "selected" edge map. The selected edge whose straight line runs through a node must get
 * one bend off that line. A selected edge with a clear line loses its old bend. An unselected edge
 * keeps its path unchanged.
 */
package app.layout.router;

import app.dragdrop.Graph;
import app.geom.Point2;
import app.list.Document2;
import app.list.EdgeMap;
import app.list.ElementId;
import app.list.NodeList2;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class EdgeRouterTest {
    @Test
    void routesSelectedEdgesStraightOrAroundANodeWithOneBend() {
        Graph g = new Graph();
        Document2[] n = new Document2[4];
        // Node 2 at 100,0 lies on the straight line from node 0 at 0,0 to node 1 at 200,0. Node 3
        // at 0,100 has a clear line to node 0.
        double[][] at = {{0, 0}, {200, 0}, {100, 0}, {0, 100}};
        for (int i = 0; i < n.length; i++) {
            n[i] = g.createNode();
            g.setLocation(n[i], at[i][0], at[i][1]);
        }
        ElementId blocked = g.createEdge(n[0], n[1]), free = g.createEdge(n[3], n[0]), other = g.createEdge(n[3], n[1]);
        NodeList2 old = new NodeList2();
        old.add(new Point2(7, 7));
        // Both edges from node 3 start with the same single bend at 7,7, so only the routing
        // decides which one changes.
        g.setPath(free, old);
        g.setPath(other, old);
        EdgeMap selected = g.createEdgeMap();
        selected.setBool(blocked, true);
        selected.setBool(free, true);
        g.addDataProvider("selected", selected);
        EdgeRouter router = new EdgeRouter();
        router.setSelectionKey("selected");
        router.setScope((byte) 2);
        router.setPolylineRouting(true);
        router.setMinimumDistance(4);
        router.doLayout(g);

        assertEquals(1, g.getPath(blocked).size());
        Point2 bend = (Point2) g.getPath(blocked).get(0);
        // The test only requires the one bend to leave the line y = 0 by more than 19.
        assertTrue(Math.abs(bend.y) > 19, "bend passes the node in between: " + bend);
        assertTrue(g.getPath(free).isEmpty());
        assertEquals(old, g.getPath(other));
    }
}

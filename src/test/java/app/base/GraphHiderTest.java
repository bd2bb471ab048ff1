/*
 * Checks that hiding nodes while walking the node list and then unhiding all of them restores the
 * same node and edge objects, with their links and edge order.
 */
package app.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import app.list.Config;
import app.list.Document2;
import app.list.ElementId;
import app.list.NodeIterator;

import org.junit.jupiter.api.Test;

class GraphHiderTest {

    @Test
    void unhideAllReinsertsNodesAndEdgesWithTheirIdentity() {
        Config g = new Config();
        Document2 a = g.createNode();
        Document2 b = g.createNode();
        Document2 c = g.createNode();
        ElementId ab = g.createEdge(a, b);
        ElementId ac = g.createEdge(a, c);
        ElementId bc = g.createEdge(b, c);
        GraphHider hider = new GraphHider(g);

        // hide while walking the nodes, as the layout stages do
        for (NodeIterator it = g.nodes(); it.ok(); it.next()) {
            // a and b are hidden, which also removes all three edges, since each edge touches one
            // of them; only c stays.
            if (it.node() != c) {
                hider.hide(it.node());
            }
        }
        assertEquals(1, g.nodeCount());
        assertEquals(0, g.edgeCount());

        hider.unhideAll();
        assertEquals(3, g.nodeCount());
        assertEquals(3, g.edgeCount());
        // ab is again a's first outgoing edge and ac follows it, so reinsertion keeps the creation
        // order; c's in-degree of 2 counts ac and bc, and b's degree of 2 counts ab and bc.
        assertSame(ab, a.firstOutEdge());
        assertSame(ac, ab.nextOutEdge());
        assertSame(a, ac.source());
        assertSame(c, bc.target());
        assertEquals(2, c.inDegree());
        assertEquals(2, b.degree());
    }
}

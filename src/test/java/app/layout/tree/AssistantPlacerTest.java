/*
 * Checks AssistantPlacer as PlacementData's default node placer on a root with four children, two
 * of them flagged under ASSISTANT_KEY. Assistants must sit left and right of the root on one row
 * below it, and the other children on a lower row, also one on each side. Afterwards no extra node
 * remains, edges to ordinary children carry one bend, and edges to assistants are straight.
 * Further tests check that the combined comparator sorts assistant edges first and that a node
 * with two parents makes canLayout fail.
 */
package app.layout.tree;

import app.dragdrop.Graph;
import app.list.DistanceMap;
import app.list.Document2;
import app.list.EdgeList;
import app.list.ElementId;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class AssistantPlacerTest {
    Graph g = new Graph();
    DistanceMap assistants = g.createNodeMap();
    Document2 root = g.createNode();

    /**
     * Adds a child with an edge from the root and records its assistant flag.
     */
    Document2 child(boolean assistant) {
        Document2 v = g.createNode();
        g.createEdge(root, v);
        assistants.setBool(v, assistant);
        return v;
    }

    @Test
    void placesAssistantsBesideTheParentAndOtherChildrenInARowBelow() {
        // The alternating order c1, a1, c2, a2 leads to a1 left and a2 right of the root, and
        // likewise c1 left and c2 right.
        Document2 c1 = child(false), a1 = child(true), c2 = child(false), a2 = child(true);
        g.addDataProvider(AssistantPlacer.ASSISTANT_KEY, assistants);
        PlacementData layout = new PlacementData();
        layout.setDefaultNodePlacer(new AssistantPlacer());
        assertTrue(layout.canLayout(g));
        layout.doLayout(g);

        double x = g.getX(root), y = g.getY(root);
        assertTrue(g.getX(a1) < x && g.getX(a2) > x);
        assertEquals(g.getY(a1), g.getY(a2));
        assertTrue(g.getY(a1) > y);
        assertEquals(g.getY(c1), g.getY(c2));
        // The ordinary children's row must lie more than 30 below the assistants' row.
        assertTrue(g.getY(c1) > g.getY(a1) + 30);
        assertTrue(g.getX(c1) < x && g.getX(c2) > x);
        // the helper node is gone; ordinary children hang from a shared bend below the assistants
        assertEquals(5, g.nodeCount());
        assertEquals(4, g.edgeCount());
        for (ElementId e = root.firstEdge(); e != null; e = e.next()) {
            assertSame(root, e.source());
            boolean assistant = e.target() == a1 || e.target() == a2;
            assertEquals(assistant ? 0 : 1, g.getPath(e).size());
        }
    }

    @Test
    void combinedComparatorPutsAssistantEdgesFirst() {
        child(false);
        Document2 a = child(true);
        child(false);
        g.addDataProvider(AssistantPlacer.ASSISTANT_KEY, assistants);
        EdgeList edges = new EdgeList();
        for (ElementId e = root.firstEdge(); e != null; e = e.next()) {
            edges.add(e);
        }
        // Even with both arguments null, the comparator orders by the assistant flag, so the
        // second child a comes first.
        edges.sort(AssistantPlacer.combineComparators(null, null));
        assertSame(a, ((ElementId) edges.get(0)).target());
    }

    @Test
    void rejectsNodesWithTwoParents() {
        Document2 c = child(false), d = child(false);
        // This edge gives d a second parent, c, besides the root.
        g.createEdge(c, d);
        assertFalse(new PlacementData().canLayout(g));
    }
}

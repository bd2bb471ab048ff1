package app.layout.grouping;

import app.dragdrop.Graph;
import app.graph.NodeRealizer;
import app.layout.LayoutGraph;
import app.layout.SpringLayout;
import app.list.DistanceMap;
import app.list.Document2;
import org.junit.jupiter.api.Test;

import java.awt.geom.Rectangle2D;

import static org.junit.jupiter.api.Assertions.*;

class InnerLayoutStageTest {
    Graph g = new Graph();
    DistanceMap ids = g.createNodeMap(), parents = g.createNodeMap(), groups = g.createNodeMap();

    Document2 node(String id, String parent, double cx, double cy, boolean group) {
        Document2 v = g.createNode();
        g.setLocation(v, cx, cy);
        ids.put(v, id);
        parents.put(v, parent);
        groups.setBool(v, group);
        return v;
    }

    /**
     * Builds a rectangle from the realizer's position and size, so the assertions compare whole
     * bounds and not just centres.
     */
    Rectangle2D box(Document2 v) {
        NodeRealizer r = g.getRealizer(v);
        return new Rectangle2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }

    @Test
    void hidesGroupsForTheCoreThenFitsThemAroundTheirChildren() {
        Document2 outer = node("G", null, 500, 500, true);
        Document2 a = node("a", "G", 0, 0, false), b = node("b", "G", 5, 5, false);
        Document2 inner = node("I", "G", 300, 0, true);
        Document2 x = node("x", "I", 10, 0, false);
        Document2 top = node("t", null, 0, 10, false);
        g.createEdge(top, a);
        g.createEdge(outer, top);
        g.addDataProvider(GroupingKeys.NODE_ID_KEY, ids);
        g.addDataProvider(GroupingKeys.PARENT_KEY, parents);
        g.addDataProvider(GroupingKeys.GROUP_KEY, groups);
        final int[] seen = new int[2];
        // The subclass notes the node count and whether GROUP_KEY is present, then runs the
        // ordinary spring layout.
        InnerLayoutStage stage = new InnerLayoutStage(new SpringLayout(20) {
            public void doLayout(LayoutGraph graph) {
                seen[0] = graph.nodeCount();
                seen[1] = graph.getDataProvider(GroupingKeys.GROUP_KEY) == null ? 0 : 1;
                super.doLayout(graph);
            }
        });
        stage.doLayout(g);

        // The core saw 4 nodes, that is, the 6 nodes minus the two groups G and I. Afterwards all
        // 6 nodes and both edges are present again.
        assertEquals(4, seen[0]);
        assertEquals(0, seen[1]);
        assertEquals(6, g.nodeCount());
        assertEquals(2, g.edgeCount());
        assertSame(parents, g.getDataProvider(GroupingKeys.PARENT_KEY));
        assertFalse(box(a).intersects(box(b)));
        // I fits x, G fits a, b and I, each with the inset around them
        Rectangle2D fit = box(x);
        // Grows x's box by the inset of 10 on every side: x and y shift by -10, width and height
        // by +20.
        fit.setRect(fit.getX() - 10, fit.getY() - 10, fit.getWidth() + 20, fit.getHeight() + 20);
        assertEquals(fit, box(inner));
        fit = box(a);
        fit.add(box(b));
        // G's expected box is the union of a, b and the already fitted I, grown by the same inset
        // of 10.
        fit.add(box(inner));
        fit.setRect(fit.getX() - 10, fit.getY() - 10, fit.getWidth() + 20, fit.getHeight() + 20);
        assertEquals(fit, box(outer));
        // t is not a member of G, so fitting G must not swallow it.
        assertFalse(box(outer).contains(box(top)));

        // begin and finish do the same around a core run of the caller's own
        stage.beginLayout(g);
        assertEquals(4, g.nodeCount());
        assertNull(g.getDataProvider(GroupingKeys.GROUP_KEY));
        stage.finishLayout(g);
        assertEquals(6, g.nodeCount());
        assertSame(groups, g.getDataProvider(GroupingKeys.GROUP_KEY));
        assertTrue(box(outer).contains(box(a)));
    }

    @Test
    void nodeLayouterArrangesEachGroupAndMovesNestedContentsAlong() {
        // Every node starts at the origin, so any separation comes from the layout.
        Document2 outer = node("G", null, 0, 0, true);
        Document2 a = node("a", "G", 0, 0, false);
        Document2 inner = node("I", "G", 0, 0, true);
        Document2 x = node("x", "I", 0, 0, false), y = node("y", "I", 0, 0, false);
        g.addDataProvider(GroupingKeys.NODE_ID_KEY, ids);
        g.addDataProvider(GroupingKeys.PARENT_KEY, parents);
        g.addDataProvider(GroupingKeys.GROUP_KEY, groups);
        RecursiveGroupLayouter layouter = new RecursiveGroupLayouter();
        layouter.setNodeLayouter(new SpringLayout(20));
        layouter.doLayout(g);

        assertFalse(box(x).intersects(box(y)));
        assertTrue(box(inner).contains(box(x)) && box(inner).contains(box(y)));
        assertFalse(box(a).intersects(box(inner)));
        assertTrue(box(outer).contains(box(inner)) && box(outer).contains(box(a)));
    }
}

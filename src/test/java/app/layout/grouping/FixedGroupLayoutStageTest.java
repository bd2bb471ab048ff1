/*
 * Checks FixedGroupLayoutStage wrapped around a SpringLayout, on graphs whose hierarchy comes from
 * id, parent and group node maps registered under GroupingKeys. The first test runs once per
 * layout state. It expects the group to move as one node with its children keeping their offsets,
 * the edge into a child to keep its target, and the node count and GROUP_KEY map to be restored.
 * Each state then treats the edge's port offset and bends differently. The second test has the
 * core record its view: the outer group stays a group, while the fixed inner group appears as a
 * plain node with its contents hidden.
 */
package app.layout.grouping;

import app.dragdrop.Graph;
import app.geom.Point2;
import app.layout.SpringLayout;
import app.list.DistanceMap;
import app.list.Document2;
import app.list.ElementId;
import app.list.NodeList2;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class FixedGroupLayoutStageTest {
    Graph g = new Graph();
    DistanceMap ids = g.createNodeMap(), parents = g.createNodeMap(), groups = g.createNodeMap();

    /**
     * Creates a square node of side size at (cx, cy) and records its id and parent id in the maps
     * that register publishes. A null parent marks a top-level node.
     */
    Document2 node(String id, String parent, double cx, double cy, double size) {
        Document2 v = g.createNode();
        g.getRealizer(v).setSize(size, size);
        g.setLocation(v, cx, cy);
        ids.put(v, id);
        parents.put(v, parent);
        return v;
    }

    /**
     * The tests call this after all nodes and group flags are set, just before running the stage.
     */
    void register() {
        g.addDataProvider(GroupingKeys.NODE_ID_KEY, ids);
        g.addDataProvider(GroupingKeys.PARENT_KEY, parents);
        g.addDataProvider(GroupingKeys.GROUP_KEY, groups);
    }

    @Test
    void movesFixedGroupWholeAndTreatsChangedEdgesByState() {
        byte[] states = {FixedGroupLayoutStage.STATE_NONE, FixedGroupLayoutStage.STATE_FIXED, FixedGroupLayoutStage.STATE_ROUTED};
        // Each state starts from a fresh graph and fresh maps, because node and register work on
        // the fields and the previous run has moved nodes and rerouted the edge.
        for (int i = 0; i < states.length; i++) {
            g = new Graph();
            ids = g.createNodeMap(); parents = g.createNodeMap(); groups = g.createNodeMap();
            // G is centred at 50,50 with side 100. It holds a at 25,25 and b at 75,75, which gives
            // offsets of -25 in x and +25 in y that the assertions expect to survive. Node o at
            // 90,60 lies inside G's area.
            Document2 group = node("G", null, 50, 50, 100);
            groups.setBool(group, true);
            Document2 a = node("a", "G", 25, 25, 30), b = node("b", "G", 75, 75, 30);
            Document2 outside = node("o", null, 90, 60, 30);
            ElementId e = g.createEdge(outside, a);
            // A port offset of (3,4) and one bend at (200,200) give each state something to reset
            // or keep.
            g.setTargetPointRel(e, new Point2(3, 4));
            NodeList2 bends = new NodeList2();
            bends.add(new Point2(200, 200));
            g.setPath(e, bends);
            register();

            FixedGroupLayoutStage stage = new FixedGroupLayoutStage(new SpringLayout(20));
            stage.setLayoutState(states[i]);
            // In the check below, 65 is half of G's side 100 plus half of o's side 30, so a gap of
            // 65 on one axis means the two boxes no longer overlap.
            stage.doLayout(g);

            // the group was laid out as one node: it no longer overlaps the outside node ...
            assertTrue(Math.abs(g.getX(group) - g.getX(outside)) >= 65 || Math.abs(g.getY(group) - g.getY(outside)) >= 65);
            // ... and its contents kept their place inside it
            assertEquals(-25, g.getX(a) - g.getX(group), 1e-9);
            // b sat 25 below G's centre at the start (75 against 50), and the fixed group must
            // keep that offset.
            assertEquals(25, g.getY(b) - g.getY(group), 1e-9);
            assertSame(a, e.target());
            // The stage must leave exactly the four original nodes in place and put the caller's
            // own GROUP_KEY map back.
            assertEquals(4, g.nodeCount());
            assertSame(groups, g.getDataProvider(GroupingKeys.GROUP_KEY));
            if (states[i] == FixedGroupLayoutStage.STATE_NONE) {
                // port offset reset, path kept
                assertEquals(Point2.ORIGIN, g.getTargetPointRel(e));
                assertEquals(1, g.getPath(e).size());
            } else if (states[i] == FixedGroupLayoutStage.STATE_FIXED) {
                // rerouted from its kept end points: straight or with one bend of its own
                assertEquals(new Point2(3, 4), g.getTargetPointRel(e));
                assertFalse(g.getPath(e).contains(new Point2(200, 200)));
                assertTrue(g.getPath(e).size() <= 1);
            } else {
                assertEquals(Point2.ORIGIN, g.getTargetPointRel(e));
                assertTrue(g.getPath(e).isEmpty());
            }
        }
    }

    @Test
    void groupWithNonFixedContentsKeepsGroupDataForTheCore() {
        Document2 group = node("G", null, 50, 50, 100);
        Document2 inner = node("I", "G", 50, 50, 60);
        node("x", "I", 50, 50, 30);
        groups.setBool(group, true);
        groups.setBool(inner, true);
        DistanceMap fixed = g.createNodeMap();
        fixed.setBool(inner, true);
        g.addDataProvider(FixedGroupLayoutStage.fixedGroupNodesKey, fixed);
        register();
        final boolean[] seen = new boolean[2];
        new FixedGroupLayoutStage(new SpringLayout(20) {
            public void doLayout(app.layout.LayoutGraph graph) {
                // G stays a group, the fixed group I is a plain node with its contents hidden
                seen[0] = graph.getDataProvider(GroupingKeys.GROUP_KEY).getBool(group);
                seen[1] = graph.getDataProvider(GroupingKeys.GROUP_KEY).getBool(inner) || graph.nodeCount() != 2;
            }
        }).doLayout(g);
        assertTrue(seen[0]);
        assertFalse(seen[1]);
        // After the run, the hidden node x is back, giving three nodes again.
        assertEquals(3, g.nodeCount());
        assertSame(groups, g.getDataProvider(GroupingKeys.GROUP_KEY));
    }
}

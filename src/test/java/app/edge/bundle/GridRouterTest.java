/*
 * Checks orthogonal routing by GridRouter on a Graph of 30 by 30 nodes, and the temporary
 * rewriting BundleRouter applies to a CopiedLayoutGraph. Group providers under SOURCE_GROUP or
 * TARGET_GROUP make grouped edges share their first or last segment. Between start and finish
 * BundleRouter reverses target-grouped edges, swaps their source and target data and gives group
 * members their group's largest first segment length; finish undoes these and removes the
 * providers it added. Absolute end points are rebuilt from node centres plus relative offsets.
 */
package app.edge.bundle;

import app.dragdrop.Graph;
import app.geom.Point2;
import app.graph.CopiedLayoutGraph;
import app.layout.PortConstraintKeys;
import app.list.Document2;
import app.list.EdgeMap;
import app.list.ElementId;
import app.list.NodeList2;
import app.list.Predicate;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class GridRouterTest {
    Graph g = new Graph();
    /**
     * Group name per edge; a test fills it and then registers it under SOURCE_GROUP or
     * TARGET_GROUP.
     */
    EdgeMap groups = g.createEdgeMap();

    /**
     * Takes the top-left corner; with size 30 the centre lies 15 further right and down, so
     * node(0, 100) is centred at (15, 115).
     */
    Document2 node(double left, double top) {
        Document2 v = g.createNode();
        g.getRealizer(v).setSize(30, 30);
        g.getRealizer(v).setPosition(left, top);
        return v;
    }

    /** a at the left, x above-right, y below-right, z below; w below a. Returns a->x, a->y, a->z, w->x. */
    ElementId[] fan() {
        Document2 a = node(0, 100), x = node(300, 0), y = node(300, 200), z = node(200, 300), w = node(0, 400);
        return new ElementId[] {g.createEdge(a, x), g.createEdge(a, y), g.createEdge(a, z), g.createEdge(w, x)};
    }

    Point2 sourcePoint(ElementId e) {
        Point2 rel = g.getSourcePointRel(e);
        // The absolute point is the source centre plus the stored offset from it.
        return new Point2(g.getX(e.source()) + rel.x, g.getY(e.source()) + rel.y);
    }

    Point2 targetPoint(ElementId e) {
        Point2 rel = g.getTargetPointRel(e);
        return new Point2(g.getX(e.target()) + rel.x, g.getY(e.target()) + rel.y);
    }

    /** The path runs in horizontal and vertical pieces from the source point to the target point. */
    void assertOrthogonal(ElementId e) {
        NodeList2 points = g.getPath(e);
        // Adding both end points to the bends checks the first and last segment as well as those
        // between bends.
        points.addFirst(sourcePoint(e));
        points.add(targetPoint(e));
        for (int i = 1; i < points.size(); i++) {
            Point2 p = (Point2) points.get(i - 1), q = (Point2) points.get(i);
            assertTrue(p.x == q.x || p.y == q.y, e + " " + points);
        }
    }

    @Test
    void edgesOfOneSourceGroupShareTheirFirstSegmentAndUngroupedOnesDoNot() {
        ElementId[] e = fan();
        // Without groups the three edges from a leave it at three different heights.
        new GridRouter().doLayout(g);
        double y0 = sourcePoint(e[0]).y;
        assertNotEquals(y0, sourcePoint(e[1]).y);
        assertNotEquals(y0, sourcePoint(e[2]).y);
        for (int i = 0; i < 3; i++) {
            groups.set(e[i], "g");
        }
        g.addDataProvider(PortConstraintKeys.SOURCE_GROUP, groups);
        new GridRouter().doLayout(g);
        for (int i = 0; i < 4; i++) {
            assertOrthogonal(e[i]);
        }
        // With the group set, all three edges from a leave at one height and their first bend
        // stays on it, so they share one horizontal first segment.
        y0 = sourcePoint(e[0]).y;
        for (int i = 1; i < 3; i++) {
            assertEquals(y0, sourcePoint(e[i]).y);
            assertEquals(y0, ((Point2) g.getPath(e[i]).get(0)).y);
        }
        // a->x turns up and a->y turns down on one shared vertical line.
        assertEquals(((Point2) g.getPath(e[0]).get(0)).x, ((Point2) g.getPath(e[1]).get(0)).x);
        // w->x has no group and keeps its own exit height.
        assertNotEquals(y0, sourcePoint(e[3]).y);
        // The router leaves the caller's provider in place.
        assertSame(groups, g.getDataProvider(PortConstraintKeys.SOURCE_GROUP));
    }

    @Test
    void edgesOfOneTargetGroupShareTheirLastSegmentAndKeepTheirDirection() {
        Document2 a = node(300, 100), x = node(0, 0), y = node(0, 200), z = node(100, 300);
        ElementId[] e = {g.createEdge(x, a), g.createEdge(y, a), g.createEdge(z, a)};
        for (int i = 0; i < 3; i++) {
            groups.set(e[i], "in");
        }
        g.addDataProvider(PortConstraintKeys.TARGET_GROUP, groups);
        new GridRouter().doLayout(g);
        for (int i = 0; i < 3; i++) {
            // Target grouping in GridRouter alone does not reverse edges, and each source end
            // stays within 15 of its node's centre height.
            assertSame(a, e[i].target());
            assertOrthogonal(e[i]);
            assertEquals(targetPoint(e[0]).y, targetPoint(e[i]).y);
            assertEquals(g.getY(e[i].source()), sourcePoint(e[i]).y, 15);
        }
        assertNull(g.getDataProvider(PortConstraintKeys.SOURCE_GROUP));
    }

    @Test
    void bundleRouterReversesTargetGroupedEdgesWhileRoutingAndRestoresThem() {
        Document2 s = node(0, 0), t = node(200, 0), u = node(0, 200);
        ElementId st = g.createEdge(s, t), ut = g.createEdge(u, t), su = g.createEdge(s, u);
        groups.set(st, "in");
        groups.set(ut, "in");
        EdgeMap ports = g.createEdgeMap();
        ports.set(st, "source port");
        g.addDataProvider(PortConstraintKeys.TARGET_GROUP, groups);
        g.addDataProvider(PortConstraintKeys.SOURCE_PORT, ports);
        // The copy exposes the data providers of g, and getCopy maps each original node or edge to
        // its counterpart.
        CopiedLayoutGraph copy = new CopiedLayoutGraph(g);
        ElementId cst = (ElementId) copy.getCopy(st), csu = (ElementId) copy.getCopy(su);
        // A known source offset shows up at the other end once the edge is reversed.
        copy.setSourcePointRel(cst, new Point2(15, 0));
        Predicate targetGroups = copy.getDataProvider(PortConstraintKeys.TARGET_GROUP);
        // Registering the same provider again lets the test check after finish that this very
        // object is back.
        copy.addDataProvider(PortConstraintKeys.TARGET_GROUP, targetGroups);

        BundleRouter router = new BundleRouter();
        router.start(new RoutingContext(copy, new GridRouter()));
        // st is target-grouped, so start reverses it; su has no group and keeps its direction.
        assertSame(copy.getCopy(t), cst.source());
        assertSame(copy.getCopy(s), cst.target());
        assertEquals(new Point2(15, 0), copy.getTargetPointRel(cst));
        assertSame(copy.getCopy(s), csu.source());
        // While reversed, the edge reads its old target values as source values, and the reverse.
        assertEquals("in", copy.getDataProvider(PortConstraintKeys.SOURCE_GROUP).get(cst));
        assertNull(copy.getDataProvider(PortConstraintKeys.TARGET_GROUP).get(cst));
        assertEquals("source port", copy.getDataProvider(PortConstraintKeys.TARGET_PORT).get(cst));
        assertNull(copy.getDataProvider(PortConstraintKeys.SOURCE_PORT).get(cst));
        // Both grouped edges get the same GROUP_KEY value, and su gets none.
        assertEquals(copy.getDataProvider(BundleKeys.GROUP_KEY).get(cst), copy.getDataProvider(BundleKeys.GROUP_KEY).get(copy.getCopy(ut)));
        assertNull(copy.getDataProvider(BundleKeys.GROUP_KEY).get(csu));

        // finish restores direction, end offset and the original TARGET_GROUP provider, and
        // removes the TARGET_PORT, SOURCE_GROUP and GROUP_KEY providers present during routing.
        router.finish();
        assertSame(copy.getCopy(s), cst.source());
        assertEquals(new Point2(15, 0), copy.getSourcePointRel(cst));
        assertSame(targetGroups, copy.getDataProvider(PortConstraintKeys.TARGET_GROUP));
        assertEquals("source port", copy.getDataProvider(PortConstraintKeys.SOURCE_PORT).get(cst));
        assertNull(copy.getDataProvider(PortConstraintKeys.TARGET_PORT));
        assertNull(copy.getDataProvider(PortConstraintKeys.SOURCE_GROUP));
        assertNull(copy.getDataProvider(BundleKeys.GROUP_KEY));
    }

    @Test
    void groupMembersReadTheLargestFirstSegmentLengthOfTheirGroup() {
        Document2 s = node(0, 0), t = node(200, 0), u = node(200, 200);
        ElementId st = g.createEdge(s, t), su = g.createEdge(s, u), tu = g.createEdge(t, u);
        groups.set(st, "out");
        groups.set(su, "out");
        EdgeMap descriptors = g.createEdgeMap();
        descriptors.set(st, new EdgeLayoutDescriptor(3, 1));
        descriptors.set(su, new EdgeLayoutDescriptor(7, 2));
        descriptors.set(tu, new EdgeLayoutDescriptor(9, 4));
        g.addDataProvider(PortConstraintKeys.SOURCE_GROUP, groups);
        g.addDataProvider(GridRouter.DESCRIPTORS, descriptors);
        CopiedLayoutGraph copy = new CopiedLayoutGraph(g);
        GridRouter gridRouter = new GridRouter();
        BundleRouter router = new BundleRouter();
        router.start(new RoutingContext(copy, gridRouter));
        // After startBatch the copy's descriptors give both members of group out the larger first
        // length, 7 from su over 3 from st, while st keeps its own last length 1 and the ungrouped
        // tu keeps 9.
        router.startBatch(new RoutingRequest(copy, gridRouter, new Routes()));
        Predicate seen = copy.getDataProvider(GridRouter.DESCRIPTORS);
        assertEquals(7.0, ((EdgeLayoutDescriptor) seen.get(copy.getCopy(st))).getMinFirstSegmentLength());
        assertEquals(1.0, ((EdgeLayoutDescriptor) seen.get(copy.getCopy(st))).getMinLastSegmentLength());
        assertEquals(7.0, ((EdgeLayoutDescriptor) seen.get(copy.getCopy(su))).getMinFirstSegmentLength());
        assertEquals(9.0, ((EdgeLayoutDescriptor) seen.get(copy.getCopy(tu))).getMinFirstSegmentLength());
        router.finish();
        // After finish the copy again gives st its own first length 3.
        assertNotNull(copy.getDataProvider(GridRouter.DESCRIPTORS));
        assertEquals(3.0, ((EdgeLayoutDescriptor) copy.getDataProvider(GridRouter.DESCRIPTORS).get(copy.getCopy(st))).getMinFirstSegmentLength());
    }

    @Test
    void theLastSegmentKeepsTheMinimumLengthOfTheDescriptor() {
        // Source centred at (15, 115), target at (215, 15); by default the first bend sits near
        // the source height, about 100 from the target's.
        ElementId e = g.createEdge(node(0, 100), node(200, 0));
        new GridRouter().doLayout(g);
        Point2 last = (Point2) g.getPath(e).get(0);
        assertEquals(100, Math.abs(last.y - targetPoint(e).y), 10);
        EdgeMap descriptors = g.createEdgeMap();
        // A minimum last segment of 120 must keep the final bend at least 110 from the target
        // point in summed x and y distance.
        descriptors.set(e, new EdgeLayoutDescriptor(0, 120));
        g.addDataProvider(GridRouter.DESCRIPTORS, descriptors);
        new GridRouter().doLayout(g);
        assertOrthogonal(e);
        last = (Point2) g.getPath(e).get(g.getPath(e).size() - 1);
        Point2 target = targetPoint(e);
        assertTrue(Math.abs(last.x - target.x) + Math.abs(last.y - target.y) >= 110, g.getPath(e).toString());
    }
}

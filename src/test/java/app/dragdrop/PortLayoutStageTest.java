/*
 * Runs a PortLayoutStage around a SpringLayout and checks where edge ends bound to ports finish.
 * The run helper fixes the order: applyPorts, then the stage with the spring layout as its core,
 * then layout to write results back. Tests check the constraint the core sees, that ends return to
 * their ports or the ports follow the ends, and that the stage's data providers are gone
 * afterwards.
 */
package app.dragdrop;

import app.geom.Point2;
import app.layout.LayoutGraph;
import app.layout.LayoutStage;
import app.layout.Placement;
import app.layout.PortConstraintKeys;
import app.layout.SpringLayout;
import app.layout.ports.routing.PortRegion;
import app.list.Document2;
import app.list.ElementId;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class PortLayoutStageTest {
    Graph g = new Graph();

    /**
     * Places a default-sized node with its centre at (cx, 0).
     */
    Document2 node(double cx) {
        Document2 v = g.createNode();
        g.setLocation(v, cx, 0);
        return v;
    }

    /**
     * The parameter rx scales with the node's half width: on a 30-wide node, 1 gives (15, 0) and
     * -1 gives (-15, 0), as the end point asserts show.
     */
    PortCandidate port(Document2 v, double rx) {
        PortCandidate p = new PortCandidate();
        p.setModelParameter(PortCandidate.Model.DEFAULT.createParameter(rx, 0));
        g.getRealizer(v).addItem(p);
        return p;
    }

    void run(PortLayoutStage ports, SpringLayout core) {
        ports.applyPorts(g);
        LayoutStage stage = ports.createStage();
        stage.setCoreLayouter(core);
        stage.doLayout(g);
        ports.layout(g);
    }

    @Test
    void sideRestrictedEndsStayOnTheirPortsThroughASpringLayout() {
        Document2 a = node(0), b = node(10);
        PortCandidate pa = port(a, 1), pb = port(b, -1);
        final ElementId e = g.createEdge(a, b);
        g.getEdgeRealizer(e).setSourcePort(pa);
        g.getEdgeRealizer(e).setTargetPort(pb);
        final Placement[] seen = new Placement[1];
        PortLayoutStage ports = new PortLayoutStage();
        ports.setSideRestricted(true);
        // The overriding core records the source constraint it receives and then moves the source
        // end to the origin, so the test can see the stage restore it.
        run(ports, new SpringLayout(20) {
            public void doLayout(LayoutGraph graph) {
                seen[0] = (Placement) graph.getDataProvider(PortConstraintKeys.SOURCE_PORT).get(e);
                super.doLayout(graph);
                // the core moves the ends off the ports; the stage puts them back
                graph.setSourcePointRel(e, Point2.ORIGIN);
            }
        });

        assertTrue(seen[0].isStrong());
        assertEquals(4, seen[0].getSide());
        // Centres start 10 apart, so the 30-wide nodes overlap until the spring layout pushes them
        // apart.
        assertTrue(Math.abs(g.getX(a) - g.getX(b)) >= 30);
        assertEquals(new Point2(15, 0), g.getEdgeRealizer(e).getSourcePoint());
        assertEquals(new Point2(-15, 0), g.getEdgeRealizer(e).getTargetPoint());
        // After layout the stage has removed the providers it added.
        assertNull(g.getDataProvider(PortConstraintKeys.SOURCE_PORT));
        assertNull(g.getDataProvider(PortLayoutStage.edgeKey));
    }

    @Test
    void withMirroredOffEndsInThePortRegionAreWeakAndTheirPortFollows() {
        Document2 a = node(0), b = node(100);
        PortCandidate pa = port(a, 1);
        ElementId e = g.createEdge(a, b);
        g.getEdgeRealizer(e).setSourcePort(pa);
        // The end sits at (0, 15), away from its port at (15, 0); with mirroring off and a port
        // region set, the end keeps its place and the port moves to it.
        g.getEdgeRealizer(e).setSourcePoint(new Point2(0, 15));
        g.setPortRegion(new PortRegion(g));
        PortLayoutStage ports = new PortLayoutStage();
        ports.setSideRestricted(true);
        ports.setMirrored(false);
        run(ports, new SpringLayout(20));

        assertEquals(new Point2(0, 15), g.getEdgeRealizer(e).getSourcePoint());
        assertEquals(new Point2(0, 15), PortCandidate.getLocation(pa));
    }

    @Test
    void endsSharingAPortGetOnePointAndThePortFollowsThem() {
        Document2 a = node(0), b = node(100), c = node(-100);
        PortCandidate pa = port(a, 1);
        ElementId e1 = g.createEdge(a, b), e2 = g.createEdge(a, c);
        g.getEdgeRealizer(e1).setSourcePort(pa);
        g.getEdgeRealizer(e2).setSourcePort(pa);
        g.getEdgeRealizer(e1).setSourcePoint(new Point2(15, 5));
        g.getEdgeRealizer(e2).setSourcePoint(new Point2(15, -5));
        run(new PortLayoutStage(), new SpringLayout(20));

        // Both ends on the shared port take e1's point (15, 5), and the port moves there too.
        assertEquals(new Point2(15, 5), g.getEdgeRealizer(e2).getSourcePoint());
        assertEquals(new Point2(15, 5), g.getEdgeRealizer(e1).getSourcePoint());
        assertEquals(new Point2(15, 5), PortCandidate.getLocation(pa));
        assertNull(g.getDataProvider(PortConstraintKeys.SOURCE_GROUP));
    }
}

/*
 * Checks how a Graph gives nodes their figures, places nodes and clips edge paths, batches view
 * refreshes, and ties edges to the ports of a node figure. Each test builds its own Graph, changes
 * it only through public calls, and asserts on figures, realizers, path bounds, refresh counts or
 * port edge lists.
 */
package app.dragdrop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.geom.Point2;
import app.list.Cursor2;
import app.list.Document2;
import app.list.ElementId;
import app.list.GraphEvent;
import app.list.GraphListener;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class GraphTest {

    @Test
    void nodesGetTheirFigureBeforeListenersHearOfThem() {
        final Graph graph = new Graph();
        // Records the figure each notified node has at the moment of the event, so the list shows
        // whether the figure existed before listeners ran.
        final ArrayList seen = new ArrayList();
        graph.addListener(new GraphListener() {
            public void onGraphEvent(GraphEvent event) {
                seen.add(graph.getFigureFor((Document2) event.getElement()));
            }
        });
        Document2 plain = graph.createNode();
        Label label = new Label();
        Document2 labelled = graph.createNode(label);

        // A node made without a figure gets a GraphBuilder whose realizer points back at the node;
        // a node made with a Label uses that label itself.
        assertTrue(graph.getFigureFor(plain) instanceof GraphBuilder);
        assertSame(plain, graph.getRealizer(plain).getDocument());
        assertSame(label, graph.getFigure(labelled));
        assertEquals(graph.getFigureFor(plain), seen.get(0));
        assertSame(label, seen.get(1));
    }

    @Test
    void layoutCoordinatesAreCentresAndMovesRecomputeClippedPaths() {
        Graph graph = new Graph();
        Document2 a = graph.createNode();
        Document2 b = graph.createNode();
        ElementId e = graph.createEdge(a, b);
        // Locations are centres: b at centre 100 has left 85, so a default node is 30 wide.
        graph.setLocation(b, 100, 0);

        assertEquals(85, graph.getFigureFor(b).getLeft());
        assertEquals(100, graph.getX(b));
        // With a at centre 0, the path runs from a's right border at 15 to b's left border at 85,
        // so its bounds are 70 wide and flat.
        assertEquals(new Rectangle2D.Float(15, 0, 70, 0), graph.getEdgeRealizer(e).getPath().getBounds2D());
        // Moving b's figure to centre (100, 100) clips the diagonal at (15, 15) and (85, 85),
        // which shows the path is recomputed from the moved figure.
        graph.getFigureFor(b).translate(0, 100);
        assertEquals(new Rectangle2D.Float(15, 15, 70, 70), graph.getEdgeRealizer(e).getPath().getBounds2D());
        assertSame(graph.getEdgeRealizer(e), graph.getEdgeLayout(e));
    }

    @Test
    void lockedViewRefreshesOnlyAtTheOutermostEnd() {
        Graph graph = new Graph();
        final int[] runs = new int[1];
        graph.setCurrent(new Resource() {
            public void run() {
                runs[0]++;
            }
        });
        Document2 node = graph.createNode();
        // Three nested openings; the refresh counted in runs waits for the outermost end, not the
        // inner endUpdate.
        graph.begin();
        graph.lock();
        graph.beginUpdate();
        graph.setHandle(node, true);
        graph.endUpdate();
        assertEquals(0, runs[0]);
        assertTrue(graph.canAccept(node));
        graph.end();
        assertEquals(1, runs[0]);
        // With no lock open, a change to a figure refreshes at once.
        graph.getFigureFor(node).setSelected(false);
        assertEquals(2, runs[0]);
    }

    @Test
    void portsKnowTheEdgesBoundToThem() {
        Graph graph = new Graph();
        GraphBuilder figure = new GraphBuilder();
        PortCandidate port = new PortCandidate();
        figure.addPort(port);
        Document2 a = graph.createNode(figure);
        ElementId out = graph.createEdge(a, graph.createNode());
        // A self-loop lets one port be both source and target of the same edge, and edges() still
        // counts it once.
        ElementId loop = graph.createEdge(a, a);
        graph.getEdgeRealizer(out).setSourcePort(port);
        graph.getEdgeRealizer(loop).setSourcePort(port);
        graph.getEdgeRealizer(loop).setTargetPort(port);

        assertEquals(2, port.sourceEdges().size());
        Cursor2 in = port.targetEdges();
        assertSame(loop, in.edge());
        assertEquals(2, port.edges().size());
        assertSame(port, PortCandidate.forEdge(graph, loop, false));
        assertNull(PortCandidate.forEdge(graph, graph.createEdge(a, a), true));

        PortCandidate.setLocation(port, new Point2(15, 0));
        assertEquals(new Point2(15, 0), PortCandidate.getLocation(port));
        // Removing the port from its figure also clears it as the source port of edges bound to
        // it.
        figure.removeItem(port);
        assertNull(PortCandidate.sourcePortOf(graph.getEdgeRealizer(out)));
    }
}

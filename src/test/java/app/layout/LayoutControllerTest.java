/*
 * Checks LayoutController on small graphs three ways: a synchronous doLayout, a run on its own
 * layout thread that pauses when the layout settles and runs queued commands, and a stepwise run
 * driven through a StepListener. The fixtures build two triangles plus a separate edge as a
 * CopiedLayoutGraph, or read a view graph from TGF, and the checks measure node distances, cage
 * bounds and aspect ratio. waitFor polls isPaused because the threaded run changes that state on
 * another thread.
 */
package app.layout;

import app.dragdrop.Graph;
import app.graph.CopiedLayoutGraph;
import app.io.tgf.TgfFormat;
import app.list.Config;
import app.list.Document2;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;

import static org.junit.jupiter.api.Assertions.*;

class LayoutControllerTest {

    /** Two triangles and an edge, as a layout copy of a plain graph. */
    static CopiedLayoutGraph components(Config source) {
        // Nodes 0-2 and 3-5 form triangles and 6-7 an edge, so i / 3 below names the component of
        // node i.
        Document2[] n = new Document2[8];
        for (int i = 0; i < n.length; i++) n[i] = source.createNode();
        for (int i = 0; i < 6; i += 3) {
            source.createEdge(n[i], n[i+1]);
            source.createEdge(n[i+1], n[i+2]);
            source.createEdge(n[i+2], n[i]);
        }
        source.createEdge(n[6], n[7]);
        return new CopiedLayoutGraph(source);
    }

    static double distance(LayoutGraph g, Document2 a, Document2 b) {
        return Math.hypot(g.getX(a) - g.getX(b), g.getY(a) - g.getY(b));
    }

    static boolean waitFor(LayoutController lc, boolean paused) throws InterruptedException {
        // Polls every 10 ms for up to 3000 rounds, about 30 seconds, and reports whether the
        // wanted pause state was reached.
        for (int i = 0; i < 3000 && lc.isPaused() != paused; i++) Thread.sleep(10);
        return lc.isPaused() == paused;
    }

    @Test
    void synchronousLayoutKeepsComponentsApartAndNodesInTheCage() {
        OutputRestriction[] cages = {OutputRestriction.rectangularCage(0, 0, 400, 300),
                                     OutputRestriction.circularCage(0, 0, 150)};
        for (int c = 0; c < cages.length; c++) {
            CopiedLayoutGraph g = components(new Config());
            LayoutController lc = new LayoutController();
            lc.setRestriction(cages[c]);
            assertTrue(lc.canLayout(g));
            lc.doLayout(g);
            assertTrue(lc.isDone());
            assertFalse(lc.isBusy());
            assertTrue(lc.getClockTime() > 0);
            Document2[] n = g.getNodeArray();
            double longestEdge = 0;
            for (app.list.Cursor2 e = g.edges(); e.ok(); e.next()) {
                longestEdge = Math.max(longestEdge, distance(g, e.edge().source(), e.edge().target()));
            }
            for (int i = 0; i < n.length; i++) {
                for (int j = i+1; j < n.length; j++) {
                    // Nodes in different components must be farther apart than the longest edge
                    // anywhere in the graph.
                    if (i/3 != j/3) assertTrue(distance(g, n[i], n[j]) > longestEdge, cages[c] + " " + i + "," + j);
                }
                double x = g.getX(n[i]), y = g.getY(n[i]);
                if (c == 0) assertTrue(x >= 0 && x <= 400 && y >= 0 && y <= 300, x + "," + y);
                else assertTrue(Math.hypot(x, y) <= 150, x + "," + y);
                // The controller reports the same x as the graph once the layout is done.
                assertEquals(x, lc.getX(n[i]), 1e-9);
            }
        }
    }

    @Test
    void aspectRatioStretchesTheLayout() {
        CopiedLayoutGraph g = components(new Config());
        LayoutController lc = new LayoutController();
        lc.setRestriction(OutputRestriction.aspectRatio(3));
        lc.doLayout(g);
        // Bounds start at opposite extremes so the first node sets all four.
        double minX = 1e9, maxX = -1e9, minY = 1e9, maxY = -1e9;
        Document2[] n = g.getNodeArray();
        for (int i = 0; i < n.length; i++) {
            minX = Math.min(minX, g.getX(n[i]));
            maxX = Math.max(maxX, g.getX(n[i]));
            minY = Math.min(minY, g.getY(n[i]));
            maxY = Math.max(maxY, g.getY(n[i]));
        }
        // Width over height of the node bounds must be 3 within 0.01.
        assertEquals(3, (maxX - minX)/(maxY - minY), 0.01);
    }

    @Test
    void threadedRunPausesWhenCoolWakesForCommandsAndStopsOnHalt() throws Exception {
        CopiedLayoutGraph g = components(new Config());
        final Document2 first = g.getNodeArray()[0];
        LayoutController lc = new LayoutController();
        Thread t = lc.runOnLayoutThread(g);
        // The thread is expected to pause once the layout settles, while the controller still
        // counts as busy.
        assertTrue(waitFor(lc, true));
        assertTrue(lc.isBusy());
        // The move is applied on the layout thread, so x is checked only after the next pause.
        lc.setPosition(first, 900, 900);
        final Thread[] ranOn = new Thread[1];
        lc.invokeOnLayoutThread(new Runnable() {
            public void run() { ranOn[0] = Thread.currentThread(); }
        });
        for (int i = 0; i < 3000 && ranOn[0] == null; i++) Thread.sleep(10);
        assertTrue(waitFor(lc, true));
        // The queued runnable must run on the layout thread itself.
        assertSame(t, ranOn[0]);
        // Moved to 900,900, the node is still past x 300 after the layout resumes.
        assertTrue(lc.getX(first) > 300);
        lc.halt();
        t.join(30000);
        assertFalse(t.isAlive());
        assertFalse(lc.isBusy());
        // A halted run counts as neither busy nor done.
        assertFalse(lc.isDone());
        // a later layout on the caller's thread ends by itself
        lc.doLayout(g);
        assertTrue(lc.isDone());
    }

    @Test
    void stepwiseRunMovesNodesOnEachStepAndAppliesCommandsBetweenSteps() {
        CopiedLayoutGraph g = components(new Config());
        Document2[] n = g.getNodeArray();
        LayoutController lc = new LayoutController();
        lc.setRestriction(OutputRestriction.rectangularCage(0, 0, 400, 300));
        LayoutController.StepListener steps = lc.layoutSteps(g);
        assertTrue(lc.isBusy());
        // A point at x 500 lies 100 past the right edge of the 400-wide cage, and one at x 200
        // lies inside it, giving 0.
        assertEquals(100, lc.measureCage(500, 150), 1e-9);
        assertEquals(0, lc.measureCage(200, 150), 1e-9);
        for (int s = 0; s < 5; s++) {
            double before = g.getX(n[1]) + g.getY(n[1]);
            steps.onStep(s);
            // Each step must move node 1.
            assertNotEquals(before, g.getX(n[1]) + g.getY(n[1]));
        }
        lc.setPosition(n[0], 390, 10);
        // setPosition is not applied at once; the next step applies it, leaving the node within 60
        // of x 390.
        assertNotEquals(390, lc.getX(n[0]));
        steps.onStep(5);
        assertEquals(390, lc.getX(n[0]), 60);
        steps.onDone();
        assertFalse(lc.isBusy());
        // After onDone the cage measure gives 0 even for the point that measured 100 before.
        assertEquals(0, lc.measureCage(500, 150));

        // the cages of a later graph are its own
        lc.setRestriction(OutputRestriction.rectangularCage(1000, 0, 400, 300));
        steps = lc.layoutSteps(components(new Config()));
        // The cage moved to start at x 1000 spans 1000 to 1400 and contains x 1200, so it measures
        // 0.
        assertEquals(0, lc.measureCage(1200, 150), 1e-9);
        steps.onDone();
    }

    /** The view graph read from TGF: two triangles joined by an edge, and a node on its own. */
    static Graph view() throws Exception {
        Graph view = new Graph();
        // The TGF text gives triangles a-b-c and d-e-f joined by the edge c-d, with g on its own.
        String tgf = "1 a\n2 b\n3 c\n4 d\n5 e\n6 f\n7 g\n#\n1 2\n2 3\n3 1\n4 5\n5 6\n6 4\n3 4\n";
        new TgfFormat().readGraph(view, new ByteArrayInputStream(tgf.getBytes("UTF-8")));
        return view;
    }

    @Test
    void viewGraphIsSpreadInsideTheCageThenFreeOfOverlaps() throws Exception {
        Graph view = view();
        LayoutController lc = new LayoutController();
        lc.setRestriction(OutputRestriction.ellipticalCage(0, 0, 500, 300));
        lc.doLayout(view);
        // A SpringLayout pass follows; nodes must then lie in the ellipse centred at 250,150 with
        // radii 250 and 150, and each pair must differ by at least 30 in x or in y.
        new SpringLayout(10).doLayout(view);
        Document2[] n = view.getNodeArray();
        for (int i = 0; i < n.length; i++) {
            double x = (view.getX(n[i]) - 250)/250, y = (view.getY(n[i]) - 150)/150;
            assertTrue(x*x + y*y <= 1, i + ": " + view.getX(n[i]) + "," + view.getY(n[i]));
            for (int j = i+1; j < n.length; j++) {
                boolean apart = Math.abs(view.getX(n[i]) - view.getX(n[j])) >= 30
                    || Math.abs(view.getY(n[i]) - view.getY(n[j])) >= 30;
                assertTrue(apart, i + " overlaps " + j);
            }
        }
    }

    @Test
    void copiedViewGraphIsWrittenBackAndFollowsItsSource() throws Exception {
        final Graph view = view();
        CopiedLayoutGraph copy = new CopiedLayoutGraph(view);
        LayoutController lc = new LayoutController();
        lc.doLayout(copy);
        final Document2[] n = view.getNodeArray();
        // Nodes a and g must end up more than 30 apart.
        assertTrue(distance(view, n[0], n[6]) > 30);
        for (int i = 0; i < n.length; i++) {
            Document2 c = (Document2)copy.getCopy(n[i]);
            // doLayout on the copy writes each position back to the matching view node.
            assertEquals(copy.getX(c), view.getX(n[i]), 1e-9);
            assertEquals(copy.getY(c), view.getY(n[i]), 1e-9);
        }

        lc.setRunning(true);
        Thread t = lc.runOnLayoutThread(copy);
        assertTrue(waitFor(lc, true));
        // The source is edited on the layout thread, between two refreshes of the copy.
        final Document2[] added = new Document2[1];
        lc.invokeOnLayoutThread(new Runnable() {
            public void run() {
                added[0] = view.createNode();
                view.createEdge(n[0], added[0]);
            }
        });
        // Waits until the copy has a node for the new source node, which shows the copy was
        // refreshed.
        for (int i = 0; i < 3000 && (added[0] == null || copy.getCopy(added[0]) == null); i++) Thread.sleep(10);
        assertTrue(waitFor(lc, true));
        // The controller's position for the new node's copy matches the view node's position.
        assertEquals(lc.getX((Document2)copy.getCopy(added[0])), view.getX(added[0]), 1e-9);
        lc.halt();
        t.join(30000);
        assertFalse(t.isAlive());
    }
}

/*
 * Checks SpringLayout on a seven-node graph whose nodes start overlapping. One test runs two fresh
 * layouts and expects identical coordinates, with every pair of nodes at least 30 apart on some
 * axis. The other sets a delegate Layouter and checks that the layout's canLayout answer follows
 * the delegate and that doLayout runs the delegate exactly once.
 */
package app.layout;

import app.graph.CopiedLayoutGraph;
import app.list.Config;
import app.list.Document2;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SpringLayoutTest {

    /**
     * Row i gives the start position of node i. Nodes 0 and 1 coincide and nodes 4 and 5 are only
     * 5 apart, so the layout always has overlaps to remove.
     */
    static final double[][] START = {{0, 0}, {0, 0}, {10, 5}, {20, 0}, {100, 100}, {105, 100}, {40, 10}};

    static CopiedLayoutGraph overlapping() {
        Config source = new Config();
        for (int i = 0; i < START.length; i++) source.createNode();
        CopiedLayoutGraph g = new CopiedLayoutGraph(source);
        Document2[] n = g.getNodeArray();
        for (int i = 0; i < n.length; i++) g.setLocation(n[i], START[i][0], START[i][1]);
        return g;
    }

    @Test
    void removesOverlapsTheSameWayTwice() {
        CopiedLayoutGraph a = overlapping(), b = overlapping();
        // The argument 20 is passed as it stands; the assertions below only require a gap of 30 on
        // one axis.
        SpringLayout layout = new SpringLayout(20);
        assertTrue(layout.canLayout(a));
        layout.doLayout(a);
        new SpringLayout(20).doLayout(b);
        Document2[] n = a.getNodeArray(), m = b.getNodeArray();
        for (int i = 0; i < n.length; i++) {
            assertEquals(a.getX(n[i]), b.getX(m[i]));
            assertEquals(a.getY(n[i]), b.getY(m[i]));
            for (int j = i+1; j < n.length; j++) {
                // A pair counts as apart when either the x gap or the y gap reaches 30, so two
                // nodes may still be close on a diagonal.
                boolean apart = Math.abs(a.getX(n[i]) - a.getX(n[j])) >= 30 || Math.abs(a.getY(n[i]) - a.getY(n[j])) >= 30;
                assertTrue(apart, i + " overlaps " + j);
            }
        }
    }

    @Test
    void runsTheDelegateFirst() {
        CopiedLayoutGraph g = overlapping();
        final int[] runs = new int[1];
        SpringLayout layout = new SpringLayout(20);
        layout.setDelegate(new Layouter() {
            // The delegate refuses every graph, so the false result at the assertion below shows
            // that canLayout is decided by the delegate and not by the spring layout's own check.
            public boolean canLayout(LayoutGraph graph) { return false; }
            public void doLayout(LayoutGraph graph) { runs[0]++; }
        });
        assertFalse(layout.canLayout(g));
        layout.doLayout(g);
        assertEquals(1, runs[0]);
    }
}

/*
 * Checks that a CopiedLayoutGraph maps copied edges and nodes back to the source Config, so a data
 * provider keyed by source edges answers for the copies, and that refresh rebuilds the copy after
 * the source is edited. It also checks that layout coordinates on the copy are node centres while
 * the realizer keeps the top-left corner.
 */
package app.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.list.Config;
import app.list.Document2;
import app.list.EdgeMap;
import app.list.ElementId;
import app.list.Predicate;

import org.junit.jupiter.api.Test;

class CopiedLayoutGraphTest {

    @Test
    void providerLookupsUseTheOriginalElements() {
        Config source = new Config();
        Document2 a = source.createNode();
        Document2 b = source.createNode();
        ElementId ab = source.createEdge(a, b);
        EdgeMap marks = source.createEdgeMap();
        marks.setBool(ab, true);
        marks.set(ab, ab);
        source.addDataProvider("mark", marks);

        CopiedLayoutGraph copy = new CopiedLayoutGraph(source);
        ElementId copied = copy.firstEdge();
        assertNotSame(ab, copied);
        Predicate p = copy.getDataProvider("mark");
        // The provider is asked with the copied edge, yet returns the value stored under the
        // original edge ab.
        assertSame(ab, p.get(copied));
        assertSame(ab, copy.getOriginal(copied));

        source.removeEdge(ab);
        source.createEdge(b, a);
        // After refresh the only edge is the new b-to-a edge, so its source is the copy of b.
        copy.refresh();
        assertEquals(1, copy.edgeCount());
        assertSame(copy.getCopy(b), copy.firstEdge().source());
    }

    @Test
    void layoutCoordinatesAreNodeCentres() {
        Config source = new Config();
        Document2 a = source.createNode();
        CopiedLayoutGraph copy = new CopiedLayoutGraph(source);
        Document2 v = (Document2) copy.getCopy(a);
        NodeRealizer box = copy.getRealizer(v);
        box.setSize(20, 10);
        copy.setLocation(v, 100, 50);
        // A 20x10 box centred at 100,50 has its corner at 100 - 10 = 90 and 50 - 5 = 45.
        assertEquals(90, box.getX());
        assertEquals(45, box.getY());
        assertEquals(100, copy.getX(v));
        assertTrue(copy.getY(v) == 50 && copy.getCenter(v).y == 50);
    }
}

/*
 * Checks Config graph behaviour. Node iterators and edge cursors stay usable after the element
 * under them is removed, and indices close up. A second data provider under a key replaces the
 * first, and removing a key twice leaves it empty. changeEdge moves an edge to the end of its new
 * ends' edge lists.
 */
package app.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import app.base.PredicateAdapter;

import org.junit.jupiter.api.Test;

class ConfigTest {

    @Test
    void cursorsSurviveRemovalOfTheirElement() {
        Config g = new Config();
        Document2 a = g.createNode();
        Document2 b = g.createNode();
        Document2 c = g.createNode();
        g.createEdge(a, b);
        g.createEdge(b, c);
        g.createEdge(c, a);

        // The first next moves to b, which is then removed along with its edges a-b and b-c. The
        // iterator's next then reaches c, now at index 1, and only c-a is left.
        NodeIterator nodes = g.nodes();
        nodes.next();
        g.removeNode(nodes.node());
        nodes.next();
        assertSame(c, nodes.node());
        assertEquals(1, c.index());
        assertEquals(1, g.edgeCount());

        // Removing the node under the iterator still lets prev step back to a.
        g.removeNode(c);
        nodes.prev();
        assertSame(a, nodes.node());

        Config h = new Config();
        Document2 x = h.createNode();
        // Two self-loops on x. The cursor starts on the first, removes it, and its next reaches
        // e2.
        h.createEdge(x, x);
        ElementId e2 = h.createEdge(x, x);
        Cursor2 edges = h.edges();
        h.removeEdge(edges.edge());
        edges.next();
        assertSame(e2, edges.edge());
    }

    @Test
    void addDataProviderReplacesTheEarlierOne() {
        Config g = new Config();
        Predicate first = g.createNodeMap();
        Predicate second = new PredicateAdapter() {
            public Object get(Object key) {
                return key;
            }
        };
        g.addDataProvider("k", first);
        g.addDataProvider("k", second);
        assertSame(second, g.getDataProvider("k"));
        g.removeDataProvider("k");
        g.removeDataProvider("k");
        assertNull(g.getDataProvider("k"));
    }

    @Test
    void changeEdgeAppendsToTheNewEnds() {
        Config g = new Config();
        Document2 a = g.createNode();
        Document2 b = g.createNode();
        ElementId first = g.createEdge(a, b);
        ElementId second = g.createEdge(a, b);
        // Even with unchanged ends, changeEdge appends first after second, both in a's out-edges
        // and in b's in-edges.
        g.changeEdge(first, a, b);
        assertSame(second, a.firstEdge());
        assertSame(first, a.lastEdge());
        assertSame(second, b.inEdges().current());
        assertSame(first, second.nextInEdge());
    }
}

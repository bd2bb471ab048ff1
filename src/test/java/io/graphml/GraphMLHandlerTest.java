/*
 * Exercises GraphMLHandler in both directions. It writes a Graph whose attribute maps are
 * registered as keys, reads that output back, reads hand-written GraphML, and checks that broken
 * input is rejected. When writing, the handler reports its progress to WriterEventListener
 * objects. When reading, it fills data acceptors created by addDataAcceptor, whose values are
 * later fetched from the graph by the returned key, and it reports elements to ElementHandler
 * listeners. The tests compare by position, so they rely on nodes and edges coming back in
 * document order.
 */
package io.graphml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.dragdrop.Graph;
import app.io.graphml.reader.ElementHandler;
import app.io.graphml.reader.ReadEvent;
import app.io.graphml.reader.ReadException;
import app.io.graphml.writer.WriterEvent;
import app.io.graphml.writer.WriterEventListener;
import app.list.Cursor2;
import app.list.DataAcceptor;
import app.list.Document2;
import app.list.ElementId;
import app.list.NodeIterator;
import app.list.Predicate;
import app.util.Maps;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

class GraphMLHandlerTest {
    private static ByteArrayInputStream in(String xml) throws Exception {
        return new ByteArrayInputStream(xml.getBytes("UTF-8"));
    }

    /** A writer event listener that records the events it gets. */
    private static WriterEventListener recorder(final List events) {
        // A dynamic proxy answers every interface method by appending that method's name. The list
        // therefore shows the exact order of callbacks without each method being written out.
        return (WriterEventListener) Proxy.newProxyInstance(WriterEventListener.class.getClassLoader(),
            new Class[] {WriterEventListener.class}, new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) {
                    events.add(method.getName());
                    return null;
                }
            });
    }

    @Test
    void writesKeysAndReadsThemBackIntoANewGraph() throws Exception {
        Graph graph = new Graph();
        Document2 a = graph.createNode();
        Document2 b = graph.createNode();
        Document2 c = graph.createNode();
        ElementId ab = graph.createEdge(a, b);
        ElementId cb = graph.createEdge(c, b);
        // Each wrapped HashMap is filled through DataAcceptor, then cast to Predicate and handed
        // to the writer as the value source for its key.
        DataAcceptor weights = Maps.wrap(new HashMap());
        weights.setDouble(a, 1.5);
        weights.setDouble(b, -2);
        // The read-back compares these values exactly. Each one must survive being written as text
        // and parsed again, including the exponent-sized 1e21.
        weights.setDouble(c, 1e21);
        DataAcceptor names = Maps.wrap(new HashMap());
        names.set(ab, "a to b");
        // The markup characters in this name must be escaped on writing and restored on reading,
        // as the later comparison shows.
        names.set(cb, "c <&> b");
        DataAcceptor titles = Maps.wrap(new HashMap());
        titles.set(graph, "title");

        GraphMLHandler writer = new GraphMLHandler();
        writer.addGraphmlListener("weight", (Predicate) weights, KeyTarget.NODE, AttributeType.DOUBLE);
        writer.addGraphmlListener("name", (Predicate) names, KeyTarget.EDGE, AttributeType.STRING);
        writer.addGraphmlListener("title", (Predicate) titles, KeyTarget.GRAPH, AttributeType.STRING);
        List events = new ArrayList();
        writer.addWriterEventListener(recorder(events));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writer.write(graph, out);
        // The graph's title data is written before the first node starts.
        assertEquals("[onDocumentStarting, onGraphStarting, onDataStarting, onDataFinished, onNodeStarting]",
            events.subList(0, 5).toString());
        // The total is 26 events: 6 + 3·4 + 2·4. That works out as four per node and four per
        // edge, plus six for the document, the graph and the graph-level data.
        assertEquals(6 + 3 * 4 + 2 * 4, events.size());
        assertEquals("onDocumentFinished", events.get(events.size() - 1));

        GraphMLHandler reader = new GraphMLHandler();
        // The weight acceptor gets no target, and the other two get theirs. Each returned key is
        // later used to fetch the filled values from the target graph.
        GraphDataAcceptorKey weightKey = reader.addDataAcceptor("weight", AttributeType.DOUBLE);
        GraphDataAcceptorKey nameKey = reader.addDataAcceptor("name", KeyTarget.EDGE, AttributeType.STRING);
        GraphDataAcceptorKey titleKey = reader.addDataAcceptor("title", KeyTarget.GRAPH, AttributeType.STRING);
        final List ends = new ArrayList();
        reader.addReadListener(new ElementHandler() {
            public void onEdgeFinished(ReadEvent event) {
                ends.add(event.getItem());
            }
        });
        // The copy starts with one node, but it must hold exactly three after reading. Reading
        // therefore replaces the target graph's content instead of adding to it.
        Graph copy = new Graph();
        copy.createNode();
        reader.read(copy, new ByteArrayInputStream(out.toByteArray()));

        assertEquals(3, copy.nodeCount());
        assertEquals(2, copy.edgeCount());
        assertEquals(2, ends.size());
        Predicate readWeights = copy.getDataProvider(weightKey);
        double[] expected = {1.5, -2, 1e21};
        int i = 0;
        // Nodes come back in document order, so the i-th node must carry the i-th written weight.
        for (NodeIterator nodes = copy.nodes(); nodes.ok(); nodes.next()) {
            assertEquals(expected[i++], readWeights.getDouble(nodes.node()));
        }
        Cursor2 edges = copy.edges();
        assertEquals("a to b", copy.getDataProvider(nameKey).get(edges.edge()));
        // The indices show that each edge is reconnected to the node at its written position: a is
        // 0, b is 1 and c is 2.
        assertEquals(0, edges.edge().source().index());
        assertEquals(1, edges.edge().target().index());
        edges.next();
        assertEquals("c <&> b", copy.getDataProvider(nameKey).get(edges.edge()));
        assertEquals(2, edges.edge().source().index());
        // Graph-level data is keyed by the graph object itself.
        assertEquals("title", copy.getDataProvider(titleKey).get(copy));
    }

    @Test
    void writesAPrefixedRootWithoutSchemaLocations() throws Exception {
        Graph graph = new Graph();
        graph.createEdge(graph.createNode(), graph.createNode());
        GraphMLHandler handler = new GraphMLHandler();
        // With schema locations turned off and the GraphML namespace bound to prefix g, elements
        // come out as g:graphml, g:edge and so on. The same handler then has to read its own
        // prefixed output back.
        handler.setWriteSchemaLocations(false);
        handler.addDocumentProperty("http://graphml.graphdrawing.org/xmlns", "g");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        handler.write(graph, out);
        String xml = out.toString("UTF-8");
        assertTrue(xml.contains("<g:graphml xmlns:g=") && xml.contains("<g:edge ") && !xml.contains("schemaLocation"), xml);

        Graph copy = new Graph();
        handler.read(copy, new ByteArrayInputStream(out.toByteArray()));
        assertEquals(2, copy.nodeCount());
        assertEquals(1, copy.edgeCount());
    }

    @Test
    void readsDefaultsAndMatchesKeysByTargetAndType() throws Exception {
        // All three keys share the name w. k1 differs from k0 in target, and k2 differs from k0 in
        // type. Only k0 has a default, which is 7.
        String xml = "<graphml xmlns='http://graphml.graphdrawing.org/xmlns'>"
            + "<key id='k0' for='node' attr.name='w' attr.type='int'><default>7</default></key>"
            + "<key id='k1' for='edge' attr.name='w' attr.type='int'/>"
            + "<key id='k2' for='node' attr.name='w' attr.type='string'/>"
            + "<graph><node id='x'><data key='k0'>3</data><data key='k2'>s</data></node><node id='y'/>"
            + "<edge source='y' target='x'><data key='k1'>9</data></edge></graph></graphml>";
        GraphMLHandler handler = new GraphMLHandler();
        // Matched by name, target and type, this acceptor takes only k0. Node x gets 3 from its
        // data. Node y, which has no data, gets the default 7. The edge's k1 value never reaches
        // this acceptor, so the edge reads as null.
        GraphDataAcceptorKey nodeKey = handler.addDataAcceptor("w", KeyTarget.NODE, AttributeType.INT);
        DataAcceptor all = Maps.wrap(new HashMap());
        // Target ALL lets this acceptor also match k1 on the edge, so the edge's value 9 lands
        // here.
        handler.addDataAcceptor("w", all, KeyTarget.ALL, AttributeType.INT);
        Graph graph = new Graph();
        handler.read(graph, in(xml));

        // x comes first and y second because nodes keep document order. The edge was written with
        // source y and target x, so y must stay its source.
        NodeIterator nodes = graph.nodes();
        Document2 x = nodes.node();
        nodes.next();
        Document2 y = nodes.node();
        Predicate values = graph.getDataProvider(nodeKey);
        assertEquals(3, values.getInt(x));
        assertEquals(7, values.getInt(y));
        assertNull(values.get(graph.firstEdge()));
        assertEquals(9, ((Predicate) all).getInt(graph.firstEdge()));
        assertEquals(y, graph.firstEdge().source());

        // an acceptor registered by name gets the key's default, also in a graph with no edges
        DataAcceptor named = Maps.wrap(new HashMap());
        handler = new GraphMLHandler();
        handler.addDataAcceptor("w", named, AttributeType.INT);
        graph = new Graph();
        // Cutting the text at k1 keeps only the root start tag and key k0, since k2 comes after
        // k1. The new graph holds the single node z, with no data, and z must still get k0's
        // default of 7.
        handler.read(graph, in(xml.substring(0, xml.indexOf("<key id='k1'")) + "<graph><node id='z'/></graph></graphml>"));
        assertEquals(7, ((Predicate) named).getInt(graph.firstNode()));
    }

    @Test
    void reportsBrokenInputAsReadException() {
        String head = "<graphml xmlns='http://graphml.graphdrawing.org/xmlns'>"
            + "<key id='k' for='node' attr.name='b' attr.type='boolean'/><graph>";
        final GraphMLHandler handler = new GraphMLHandler();
        handler.addDataAcceptor("b", AttributeType.BOOLEAN);
        // The three broken documents are: one cut off inside an open node, one with an element
        // inside boolean data, and one whose edge targets the id m, which no node has. Each must
        // surface as a ReadException.
        String[] broken = {head + "<node id='n'>",
            head + "<node id='n'><data key='k'><x/></data></node></graph></graphml>",
            head + "<node id='n'/><edge source='n' target='m'/></graph></graphml>"};
        for (int i = 0; i < broken.length; i++) {
            final String xml = broken[i];
            assertThrows(ReadException.class, new org.junit.jupiter.api.function.Executable() {
                public void execute() throws Throwable {
                    handler.read(new Graph(), in(xml));
                }
            });
        }
    }
}

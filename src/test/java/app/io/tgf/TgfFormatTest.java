/*
 * Checks TgfFormat reading and writing of Trivial Graph Format text: node lines with labels, a #
 * separator, then edge lines with optional labels. The helpers read text into a new Graph, write a
 * graph to a string, and describe a graph as its node labels followed by source>target:label for
 * each edge by node index, which lets round trips be compared as plain strings.
 */
package app.io.tgf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.dragdrop.Graph;
import app.list.Cursor2;
import app.list.ElementId;
import app.list.NodeIterator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

class TgfFormatTest {
    /**
     * Written text uses the platform line separator, so every expected string is built with it.
     */
    private static final String NL = System.getProperty("line.separator");

    private static Graph read(TgfFormat format, String text) throws IOException {
        Graph graph = new Graph();
        format.readGraph(graph, new ByteArrayInputStream(text.getBytes()));
        return graph;
    }

    private static String write(TgfFormat format, Graph graph) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        format.writeGraph(graph, out);
        return out.toString();
    }

    private static String describe(Graph graph) {
        StringBuilder sb = new StringBuilder();
        for (NodeIterator it = graph.nodes(); it.ok(); it.next()) {
            sb.append(graph.getLabelText(it.node())).append(';');
        }
        for (Cursor2 c = graph.edges(); c.ok(); c.next()) {
            ElementId e = c.edge();
            sb.append(e.source().index()).append('>').append(e.target().index())
                    .append(':').append(graph.getConnection(e).getLabelText()).append(';');
        }
        return sb.toString();
    }

    @Test
    void readsLabelsUnknownIdsAndSelfLoopsThenWritesThemBack() throws IOException {
        TgfFormat format = new TgfFormat();
        // The unknown id 7 in an edge makes a third node labelled 7, and a line with only 7
        // becomes a 7-to-7 self-loop; Beta keeps its double space.
        Graph graph = read(format, "1 Alpha\n2 Beta  gamma\n#\n1 2 knows well\n2 7\n7\n");

        assertEquals("Alpha;Beta  gamma;7;0>1:knows well;1>2:;2>2:;", describe(graph));
        // On writing, nodes are numbered 1 to 3 in order, so the node read as 7 is written as 3.
        assertEquals("1 Alpha" + NL + "2 Beta  gamma" + NL + "3 7" + NL + "#" + NL
                + "1 2 knows well" + NL + "2 3" + NL + "3 3" + NL, write(format, graph));
        // Reading the written text back gives the same description as the first read.
        assertEquals(describe(graph), describe(read(format, write(format, graph))));
    }

    @Test
    void edgeLabelsAreSkippedOnBothSidesWhenTurnedOff() throws IOException {
        TgfFormat format = new TgfFormat();
        // With edge labels off, the label x is dropped on read and the label y on write.
        format.setEdgeLabels(false);
        Graph graph = read(format, "1 A\n2 B\n#\n1 2 x\n");

        assertEquals("A;B;0>1:;", describe(graph));
        graph.setLabel(graph.firstEdge(), "y");
        assertEquals("1 A" + NL + "2 B" + NL + "#" + NL + "1 2" + NL, write(format, graph));
    }

    @Test
    void skippedNodeLabelsGiveEdgeOnlyFile() throws IOException {
        TgfFormat format = new TgfFormat();
        format.setSkipNodeLabels(true);
        // The edge 2 3 names a node with no node line, yet three nodes result, all with empty
        // labels.
        Graph graph = read(format, "1 A\n2 B\n#\n1 2\n2 3\n");

        assertEquals(3, graph.nodeCount());
        assertEquals(";;;0>1:;1>2:;", describe(graph));
        String text = write(format, graph);
        // Without node labels the node section is left out and the file starts at #, yet reading
        // it back still gives three nodes from the edges.
        assertEquals("#" + NL + "1 2" + NL + "2 3" + NL, text);
        assertEquals(3, read(format, text).nodeCount());
    }
}

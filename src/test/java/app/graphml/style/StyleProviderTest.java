/*
 * Checks StyleProvider.StyleData two ways: a Java serialization round trip through object streams,
 * where a stream with an unexpected leading byte is rejected, and a GraphML round trip. In the
 * second, a graph read from TGF is written with a label key and a style key through
 * SimpleStyleWriter, then read back with SimpleStyleReader. The write side pulls each node's value
 * through PredicateAdapter lookups; the read side registers acceptor keys whose data providers are
 * then queried on the new graph.
 */
package app.graphml.style;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.base.PredicateAdapter;
import app.dragdrop.Graph;
import app.dragdrop.LineStyle;
import app.io.tgf.FormatException;
import app.io.tgf.TgfFormat;
import app.list.Document2;
import app.list.NodeIterator;
import app.list.Predicate;
import io.graphml.AttributeType;
import io.graphml.GraphDataAcceptorKey;
import io.graphml.GraphMLHandler;
import io.graphml.KeyTarget;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class StyleProviderTest {
    @Test
    void styleDataStreamRoundTripAndUnknownVersion() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        // The three-argument constructor fills line stroke, line colour and fill colour and leaves
        // the border values null, as the reads below show.
        out.writeObject(new StyleProvider.StyleData(LineStyle.create(3, LineStyle.LINE_TYPE_DOTTED),
            Color.RED, new Color(1, 2, 3, 4)));
        out.close();
        StyleProvider.StyleData style = (StyleProvider.StyleData) new ObjectInputStream(
            new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertNull(style.getBorderLine(null));
        assertNull(style.getBorderLineColor(null));
        assertEquals(LineStyle.create(3, LineStyle.LINE_TYPE_DOTTED), style.getLineStroke(null));
        assertEquals(Color.RED, style.getLineColor(null));
        assertEquals(new Color(1, 2, 3, 4), style.getFillColor(null));

        bytes = new ByteArrayOutputStream();
        out = new ObjectOutputStream(bytes);
        // A stream holding only the single byte 1 must make readExternal fail with FormatException
        // rather than build a style.
        out.writeByte(1);
        out.close();
        final ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        assertThrows(FormatException.class, new Executable() {
            public void execute() throws Throwable {
                new StyleProvider.StyleData().readExternal(in);
            }
        });
    }

    /** Reads TGF, writes GraphML with a label key and SimpleStyle values, and reads it back. */
    @Test
    void simpleStyleGoesThroughGraphML() throws Exception {
        final Graph graph = new Graph();
        // The TGF text gives nodes A and B and one edge from node 1 to node 2.
        new TgfFormat().readGraph(graph, new ByteArrayInputStream("1 A\n2 B\n#\n1 2\n".getBytes()));
        final Map styles = new HashMap();
        Document2 a = graph.firstNode();
        // Only node A gets a style; the six arguments are border line, border colour, border fill,
        // line stroke, line colour and fill colour, in the order the read-back assertions check
        // them.
        styles.put(a, new StyleProvider.StyleData(LineStyle.create(2, LineStyle.LINE_TYPE_DASHED),
            Color.BLUE, Color.WHITE, null, new Color(10, 20, 30, 40), null));
        GraphMLHandler writer = new GraphMLHandler();
        writer.addGraphmlListener("label", new PredicateAdapter() {
            public Object get(Object node) {
                return graph.getLabelText((Document2) node);
            }
        }, KeyTarget.NODE, AttributeType.STRING);
        // Style values are declared UNDEFINED, and the test expects the SimpleStyleWriter
        // registered below to emit them as a SimpleStyle element.
        writer.addGraphmlListener("style", new PredicateAdapter() {
            public Object get(Object node) {
                return styles.get(node);
            }
        }, KeyTarget.NODE, AttributeType.UNDEFINED);
        writer.addObjectWriter(new StyleProvider.SimpleStyleWriter());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writer.write(graph, out);
        // The whole written document is the failure message, so a missing element shows what was
        // written instead.
        assertTrue(out.toString("UTF-8").contains("<y:SimpleStyle "), out.toString("UTF-8"));

        GraphMLHandler reader = new GraphMLHandler();
        reader.addElementHandler(new StyleProvider.SimpleStyleReader());
        GraphDataAcceptorKey labelKey = reader.addDataAcceptor("label", KeyTarget.NODE, AttributeType.STRING);
        // Keys must be registered before read; their data providers on the new graph then answer
        // by node.
        GraphDataAcceptorKey styleKey = reader.addDataAcceptor("style", KeyTarget.NODE, AttributeType.UNDEFINED);
        Graph copy = new Graph();
        reader.read(copy, new ByteArrayInputStream(out.toByteArray()));

        Predicate labels = copy.getDataProvider(labelKey);
        Predicate readStyles = copy.getDataProvider(styleKey);
        NodeIterator nodes = copy.nodes();
        assertEquals("A", labels.get(nodes.node()));
        StyleProvider.StyleData style = (StyleProvider.StyleData) readStyles.get(nodes.node());
        assertEquals(LineStyle.create(2, LineStyle.LINE_TYPE_DASHED), style.getBorderLine(null));
        assertEquals(Color.BLUE, style.getBorderLineColor(null));
        assertEquals(Color.WHITE, style.getBorderFillColor(null));
        assertNull(style.getLineStroke(null));
        assertEquals(new Color(10, 20, 30, 40), style.getLineColor(null));
        assertNull(style.getFillColor(null));
        // Node B has no style entry, so only its label and the single edge are checked.
        nodes.next();
        assertEquals("B", labels.get(nodes.node()));
        assertEquals(1, copy.edgeCount());
    }
}

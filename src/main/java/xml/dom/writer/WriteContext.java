/*
 * Drives one GraphML export and also serves as the per-value context handed to ObjectWriters.
 * write stores the graph and writer, then emits the root, the graph, every node and every edge in
 * that order. It fires start and finish events to the listeners around each part and lets every
 * ItemWriter add content through writeItem. The settings map, the writer lists and the listener
 * list are shared by reference with each child context made by the protected constructor, while
 * scope, object and handled belong to the child alone.
 */
package xml.dom.writer;

import app.io.graphml.writer.ContentWriter;
import app.io.graphml.writer.GraphKey;
import app.io.graphml.writer.ItemWriter;
import app.io.graphml.writer.KeyWriteContext;
import app.io.graphml.writer.ValueWriteContext;
import app.io.graphml.writer.WriteItem;
import app.io.graphml.writer.WriterEvent;
import app.io.graphml.writer.WriterEventListener;
import app.io.graphml.writer.WriterEventSource;
import app.list.Config;
import app.list.Cursor2;
import app.list.Document2;
import app.list.ElementId;
import app.list.NodeIterator;
import io.graphml.KeyTarget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Writes a graph as GraphML (write), and is the context of one value for the ObjectWriters
 * (getObject, getScope, setHandled; see KeyWriteContext).
 */
public class WriteContext implements ValueWriteContext {
    public static final String GRAPHML_NS = "http://graphml.graphdrawing.org/xmlns";
    public static final String XSI_NS = "http://www.w3.org/2001/XMLSchema-instance";
    /** The namespace of a key's attr.uri attribute. */
    public static final String COMMON_NS = "http://www.yworks.com/xml/yfiles-common/2.0";

    /**
     * Settings read by write under the keys HeaderComment, GraphMLRootPrefix, ToplevelNamespaces,
     * SchemaLocations and WriteSchemaLocations; any of them may be absent.
     */
    private Map attributes;
    private List itemWriters;
    private List objectWriters;
    private List listeners;
    /**
     * Source of the key ids d0, d1 and so on; write resets it to 0, so ids restart with each
     * document.
     */
    private int keyCount;
    private Config graph;
    private ContentWriter writer;

    /**
     * Set only by the protected constructor; in a context made by the public constructor they stay
     * null, null and false.
     */
    private WriteItem scope;
    private Object object;
    private boolean handled;

    public WriteContext() {
        attributes = new HashMap();
        itemWriters = new ArrayList();
        objectWriters = new ArrayList();
        listeners = new ArrayList();
    }

    /**
     * The context of one value written within the write of context.
     */
    protected WriteContext(WriteContext context, WriteItem scope, Object object) {
        // The same map and lists, not copies, so writers or listeners added through a child are
        // seen by the parent and by every other child.
        attributes = context.attributes;
        itemWriters = context.itemWriters;
        objectWriters = context.objectWriters;
        listeners = context.listeners;
        // Graph and writer are taken as they are at this moment; a child made before write is
        // called holds null for both.
        graph = context.graph;
        writer = context.writer;
        this.scope = scope;
        this.object = object;
    }

    public void addAttribute(Object key, Object value) {
        attributes.put(key, value);
    }

    public Object getAttribute(Object key) {
        return attributes.get(key);
    }

    public void addItemWriter(ItemWriter itemWriter) {
        itemWriters.add(itemWriter);
    }

    public void addObjectWriter(ObjectWriter objectWriter) {
        objectWriters.add(objectWriter);
    }

    /**
     * Each call returns a new adapter, but all of these adapters add to and remove from the one
     * shared listener list.
     */
    public WriterEventSource getWriterEvents() {
        return new WriterEventSource() {
            public void addListener(WriterEventListener listener) {
                listeners.add(listener);
            }

            public void removeListener(WriterEventListener listener) {
                listeners.remove(listener);
            }
        };
    }

    public Config getGraph() {
        return graph;
    }

    public ContentWriter getWriter() {
        return writer;
    }

    public WriteItem getScope() {
        return scope;
    }

    public Object getObject() {
        return object;
    }

    public boolean isHandled() {
        return handled;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }

    /**
     * Gives the value of context to the ObjectWriters until one handles it.
     */
    public void writeObject(KeyWriteContext context) throws WriterException {
        // Iterates over a snapshot, so a writer may add or remove ObjectWriters without breaking
        // the loop. handled is read from context, not from this, and is checked before each call.
        // Writers after the one that handles the value never see it, and none runs if context
        // arrives already handled.
        for (Iterator it = new ArrayList(objectWriters).iterator(); it.hasNext() && !context.isHandled();) {
            ((ObjectWriter) it.next()).write(context);
        }
    }

    /**
     * Gives the key the id of the next &lt;key&gt; and writes its definition.
     */
    public void addKey(GraphKey key) throws WriterException {
        // Post-increment: the first key after write starts gets d0 and the next gets d1. The
        // definition is written with a document-level item that has no element and no key target.
        key.setId("d" + keyCount++);
        key.writeDefinition(new WriteItem(this, null, null));
    }

    public void write(Config graph, ContentWriter writer) throws WriterException {
        this.graph = graph;
        this.writer = writer;
        keyCount = 0;
        // startDocument comes first so that the optional comment lands before the root element.
        writer.startDocument();
        String comment = (String) getAttribute("HeaderComment");
        if (comment != null) {
            writer.addComment(comment);
        }
        String rootPrefix = (String) getAttribute("GraphMLRootPrefix");
        // These declarations come before startElement("graphml"). With a writer that holds
        // declarations for the next element started, as BaseWriter does, they end up on the root.
        // A missing GraphMLRootPrefix becomes "", which makes GraphML the default namespace.
        writer.declareNamespace(GRAPHML_NS, rootPrefix == null ? "" : rootPrefix);
        Map namespaces = (Map) getAttribute("ToplevelNamespaces");
        if (namespaces != null) {
            for (Iterator it = namespaces.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                writer.declareNamespace((String) entry.getKey(), (String) entry.getValue());
            }
        }
        Map locations = (Map) getAttribute("SchemaLocations");
        // Locations are written only when the flag is exactly Boolean.TRUE and the map exists; a
        // missing flag or a non-Boolean value counts as false.
        boolean schemas = Boolean.TRUE.equals(getAttribute("WriteSchemaLocations")) && locations != null;
        if (schemas) {
            writer.declareNamespace(XSI_NS, "xsi");
        }
        fireEvent(WriterEvent.DOCUMENT, true, graph);
        writer.startElement("graphml", GRAPHML_NS);
        if (schemas) {
            // Builds the schemaLocation value as namespace-location pairs separated by single
            // spaces, in the map's iteration order; for example, entries A=a.xsd and B=b.xsd give
            // "A a.xsd B b.xsd".
            StringBuffer value = new StringBuffer();
            for (Iterator it = locations.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                value.append(value.length() == 0 ? "" : " ").append(entry.getKey()).append(' ').append(entry.getValue());
            }
            // Written through the namespaced form, so the prefix is looked up from the XSI
            // declaration queued above.
            writer.writeAttribute("schemaLocation", XSI_NS, value.toString());
        }
        // Document-scope pass between the root start tag and <graph>: each ItemWriter gets an item
        // with no element and no key target.
        writeItem(new WriteItem(this, null, null));

        writer.startElement("graph", GRAPHML_NS);
        // The graph id is fixed, and every graph is declared directed whatever its edges are.
        writer.writeAttribute("id", "G");
        writer.writeAttribute("edgedefault", "directed");
        fireEvent(WriterEvent.GRAPH, true, graph);
        writeItem(new WriteItem(this, graph, KeyTarget.GRAPH));
        // Node ids are "n" plus the node's index. The edge loop below builds source and target
        // from the same index, so the references match the node ids.
        for (NodeIterator nodes = graph.nodes(); nodes.ok(); nodes.next()) {
            Document2 node = nodes.node();
            writer.startElement("node", GRAPHML_NS);
            writer.writeAttribute("id", "n" + node.index());
            // The start event fires after the id attribute and before the item writers, and the
            // end event fires before endElement, so both fire while <node> is open.
            fireEvent(WriterEvent.NODE, true, node);
            writeItem(new WriteItem(this, node, KeyTarget.NODE));
            fireEvent(WriterEvent.NODE, false, node);
            writer.endElement();
        }
        // Edge ids count e0, e1 and so on in iteration order and, unlike node ids, depend on no
        // index.
        int id = 0;
        for (Cursor2 edges = graph.edges(); edges.ok(); edges.next()) {
            ElementId edge = edges.edge();
            writer.startElement("edge", GRAPHML_NS);
            writer.writeAttribute("id", "e" + id++);
            writer.writeAttribute("source", "n" + edge.source().index());
            writer.writeAttribute("target", "n" + edge.target().index());
            fireEvent(WriterEvent.EDGE, true, edge);
            writeItem(new WriteItem(this, edge, KeyTarget.EDGE));
            fireEvent(WriterEvent.EDGE, false, edge);
            writer.endElement();
        }
        // Graph finished fires while <graph> is still open; the next endElement closes <graph> and
        // the one after it closes <graphml>.
        fireEvent(WriterEvent.GRAPH, false, graph);
        writer.endElement();

        writer.endElement();
        // Document finished fires after the root is closed but before write() outputs the
        // document.
        fireEvent(WriterEvent.DOCUMENT, false, graph);
        writer.write();
    }

    private void writeItem(WriteItem item) throws WriterException {
        // Every ItemWriter is called, over a snapshot of the list; unlike writeObject, no handled
        // flag stops the loop early.
        for (Iterator it = new ArrayList(itemWriters).iterator(); it.hasNext();) {
            ((ItemWriter) it.next()).write(item);
        }
    }

    /**
     * Calls the listeners' method for the start or the end of a part of the given kind (a
     * WriterEvent constant).
     */
    public void fireEvent(int kind, boolean starting, Object item) throws WriterException {
        // One event object is shared by all listeners of this call; the snapshot lets a listener
        // remove itself while it is being notified.
        WriterEvent event = new WriterEvent(this, item);
        for (Iterator it = new ArrayList(listeners).iterator(); it.hasNext();) {
            WriterEventListener listener = (WriterEventListener) it.next();
            switch (kind) {
                case WriterEvent.DOCUMENT:
                    if (starting) listener.onDocumentStarting(event); else listener.onDocumentFinished(event);
                    break;
                case WriterEvent.GRAPH:
                    if (starting) listener.onGraphStarting(event); else listener.onGraphFinished(event);
                    break;
                case WriterEvent.NODE:
                    if (starting) listener.onNodeStarting(event); else listener.onNodeFinished(event);
                    break;
                case WriterEvent.EDGE:
                    if (starting) listener.onEdgeStarting(event); else listener.onEdgeFinished(event);
                    break;
                // Any kind other than the four named constants is treated as a data event.
                default:
                    if (starting) listener.onDataStarting(event); else listener.onDataFinished(event);
            }
        }
    }
}

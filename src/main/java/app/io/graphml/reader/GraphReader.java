/*
 * Parses a GraphML stream with a namespace-aware DOM parser and walks it in a fixed order: key
 * definitions, then the first graph's own data, its nodes, then its edges. Each key is offered to
 * every ParserListener, which attaches DataParsers to that key's KeyContext. Those parsers then
 * read every matching data element and supply the key's default for items without one.
 * ReadEventListeners get start and finish calls around the document, the graph, and each node,
 * edge and data element. The GraphBuilder creates nodes and edges, and node ids are mapped so
 * edges can find their ends.
 */
package app.io.graphml.reader;

import app.io.graphml.util.DomUtil;
import app.list.Config;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Reads a GraphML document into a graph: the &lt;key&gt; definitions go to the ParserListeners,
 * which add the DataParsers of each key; the &lt;graph&gt;'s nodes and edges are created through
 * the GraphBuilder and their &lt;data&gt; is read by the parsers of its key.
 */
public class GraphReader {
    private final Map attributes = new HashMap();
    private final List elementListeners = new ArrayList();
    private final List parserListeners = new ArrayList();
    private final List readListeners = new ArrayList();
    private final ReadEventHandler readEvents = new ReadEventHandler() {
        public void addListener(ReadEventListener listener) {
            readListeners.add(listener);
        }

        public void removeListener(ReadEventListener listener) {
            readListeners.remove(listener);
        }
    };

    public void addAttribute(Object key, Object value) {
        attributes.put(key, value);
    }

    public Object getAttribute(Object key) {
        return attributes.get(key);
    }

    public void addElementEventListener(ElementEventListener listener) {
        elementListeners.add(listener);
    }

    public void addParserListener(ParserListener listener) {
        parserListeners.add(listener);
    }

    public ReadEventHandler getReadEvents() {
        return readEvents;
    }

    /**
     * Gives the element to the ElementEventListeners until one handles it.
     */
    public void handleElement(ReaderContext context) throws ReadException {
        // Iterates over a copy, so a listener may register others during the call. The loop stops
        // at the first listener that sets a result, so registration order decides precedence. If
        // no listener handles the element, DefaultDataParser tries the next child or falls back to
        // the text.
        for (Iterator it = new ArrayList(elementListeners).iterator(); it.hasNext() && !context.isHandled();) {
            ((ElementEventListener) it.next()).handle(context);
        }
    }

    public void read(InputStream in, Config graph, GraphBuilder builder) throws ReadException {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // DomUtil.isElement compares local names and falls back to the qualified name only
            // when there is none. Without namespace awareness, prefixed GraphML tags would not
            // match.
            factory.setNamespaceAware(true);
            document = factory.newDocumentBuilder().parse(in);
        } catch (ParserConfigurationException ex) {
            throw new ReadException("Error configuring the XML parser", ex);
        } catch (SAXException ex) {
            throw new ReadException("Error parsing GraphML: " + ex.getMessage(), ex);
        } catch (IOException ex) {
            throw new ReadException("Error reading GraphML: " + ex.getMessage(), ex);
        }
        read(document, graph, builder);
    }

    public void read(Document document, Config graph, GraphBuilder builder) throws ReadException {
        ReadContext context = new ReadContext(this, graph);
        Element root = document.getDocumentElement();
        fireEvent(ReadEvent.DOCUMENT, true, context, root, graph);
        // Keys are indexed by their id attribute. With a repeated id, the later key replaces the
        // earlier one here, so data and defaults reach only the later key's parsers.
        Map keys = new HashMap();
        for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (DomUtil.isElement(child, "key")) {
                KeyContext key = new KeyContext(context, (Element) child);
                // Every listener sees every key, in registration order. A key that gets no parser
                // is still indexed, so its data is accepted but nothing is stored.
                for (Iterator it = new ArrayList(parserListeners).iterator(); it.hasNext();) {
                    ((ParserListener) it.next()).onKeyDefinition(key);
                }
                keys.put(((Element) child).getAttribute("id"), key);
            }
        }
        // Only the first graph child is read. Any further graph elements, and graphs nested inside
        // nodes, are never visited.
        Element graphElement = DomUtil.getChild(root, "graph");
        if (graphElement != null) {
            readGraph(context, builder, graphElement, keys);
        }
        fireEvent(ReadEvent.DOCUMENT, false, context, root, graph);
    }

    private void readGraph(ReadContext context, GraphBuilder builder, Element element, Map keys)
        throws ReadException {
        Config graph = context.getGraph();
        fireEvent(ReadEvent.GRAPH, true, context, element, graph);
        readData(context, element, graph, "graph", keys);
        // Maps each node id to the builder's result. If two nodes share an id, both are created,
        // but edges attach to the later one.
        Map nodes = new HashMap();
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (DomUtil.isElement(child, "node")) {
                Element nodeElement = (Element) child;
                Object node = builder.createNode(context, nodeElement);
                nodes.put(nodeElement.getAttribute("id"), node);
                fireEvent(ReadEvent.NODE, true, context, nodeElement, node);
                readData(context, nodeElement, node, "node", keys);
                fireEvent(ReadEvent.NODE, false, context, nodeElement, node);
            }
        }
        // Edges come after all nodes, since an edge may name a node declared after it.
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (DomUtil.isElement(child, "edge")) {
                Element edgeElement = (Element) child;
                Object source = nodes.get(edgeElement.getAttribute("source"));
                Object target = nodes.get(edgeElement.getAttribute("target"));
                // An edge whose source or target id is not a node of this graph aborts the whole
                // read, and nothing already built is removed. For example, with nodes n1 and n2,
                // source "n2" and target "n9" throw "Edge e1 has an unknown end node".
                if (source == null || target == null) {
                    throw new ReadException("Edge " + edgeElement.getAttribute("id") + " has an unknown end node");
                }
                Object edge = builder.createEdge(context, edgeElement, source, target);
                fireEvent(ReadEvent.EDGE, true, context, edgeElement, edge);
                readData(context, edgeElement, edge, "edge", keys);
                fireEvent(ReadEvent.EDGE, false, context, edgeElement, edge);
            }
        }
        fireEvent(ReadEvent.GRAPH, false, context, element, graph);
    }

    /**
     * Reads the &lt;data&gt; children of a graph, node or edge element, then the defaults of the
     * keys for its kind ("for" value) that it has no data of.
     */
    private void readData(ReadContext context, Element element, Object item, String kind, Map keys)
        throws ReadException {
        // Holds the keys that had a data element here, so their default is not also applied.
        Set seen = new HashSet();
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (DomUtil.isElement(child, "data")) {
                Element data = (Element) child;
                KeyContext key = (KeyContext) keys.get(data.getAttribute("key"));
                // Data naming an undefined key is skipped with no events fired.
                if (key == null) {
                    continue;
                }
                seen.add(key);
                fireEvent(ReadEvent.DATA, true, context, data, item);
                for (Iterator it = key.getDataParsers().iterator(); it.hasNext();) {
                    ((DataParser) it.next()).parseData(context, item, data);
                }
                fireEvent(ReadEvent.DATA, false, context, data, item);
            }
        }
        // A key's default applies when its for attribute equals this kind, equals all, or is
        // absent, because getAttribute returns an empty string for a missing attribute. For
        // example, a node without data of a for="node" key gets that default, while an edge does
        // not. Defaults fire no events and follow HashMap order.
        for (Iterator keyIt = keys.values().iterator(); keyIt.hasNext();) {
            KeyContext key = (KeyContext) keyIt.next();
            String target = key.getKeyDefinition().getAttribute("for");
            if (!seen.contains(key) && (kind.equals(target) || "all".equals(target) || "".equals(target))) {
                for (Iterator it = key.getDataParsers().iterator(); it.hasNext();) {
                    ((DataParser) it.next()).applyDefault(context, item);
                }
            }
        }
    }

    private void fireEvent(int kind, boolean starting, ReadContext context, Element element, Object item)
        throws ReadException {
        ReadEvent event = new ReadEvent(context, element, item);
        // Iterating over a copy lets callbacks add or remove listeners without disturbing this
        // dispatch. The change takes effect at the next event.
        for (Iterator it = new ArrayList(readListeners).iterator(); it.hasNext();) {
            ReadEventListener listener = (ReadEventListener) it.next();
            // Any kind other than the four named constants falls to the data callbacks; readData
            // is the caller that passes DATA.
            switch (kind) {
                case ReadEvent.DOCUMENT:
                    if (starting) listener.onDocumentStarting(event); else listener.onDocumentFinished(event);
                    break;
                case ReadEvent.GRAPH:
                    if (starting) listener.onGraphStarting(event); else listener.onGraphFinished(event);
                    break;
                case ReadEvent.NODE:
                    if (starting) listener.onNodeStarting(event); else listener.onNodeFinished(event);
                    break;
                case ReadEvent.EDGE:
                    if (starting) listener.onEdgeStarting(event); else listener.onEdgeFinished(event);
                    break;
                default:
                    if (starting) listener.onDataStarting(event); else listener.onDataFinished(event);
            }
        }
    }
}

/*
 * Reads and writes graphs as GraphML, using settings and listeners collected on the handler that
 * are applied to every new write context or graph reader. On write, the public write methods check
 * their arguments, wrap the target in a DomWriter, and call createContext. createContext runs the
 * writeHeader hooks, which copy attributes, prefixes and schema locations into the context and
 * route item writing and value serialization back into the handler's listener lists. On read,
 * createReader runs the read hooks and sends key definitions to parser listeners and element
 * events to element handlers; the graph may be cleared, then the reader fills it through a
 * builder. The nested key types and data parsers turn the six typed attribute kinds into text and
 * back, and two composite listeners pass write and read events on to registered listeners.
 */
package io.graphml;

import app.io.graphml.reader.DataParser;
import app.io.graphml.reader.DefaultDataParser;
import app.io.graphml.reader.DefaultGraphBuilder;
import app.io.graphml.reader.ElementEventListener;
import app.io.graphml.reader.ElementHandler;
import app.io.graphml.reader.GraphBuilder;
import app.io.graphml.reader.GraphReader;
import app.io.graphml.reader.KeyContext;
import app.io.graphml.reader.KeyHandler;
import app.io.graphml.reader.ParserListener;
import app.io.graphml.reader.ReadContext;
import app.io.graphml.reader.ReadEvent;
import app.io.graphml.reader.ReadEventHandler;
import app.io.graphml.reader.ReadEventListener;
import app.io.graphml.reader.ReadException;
import app.io.graphml.reader.ReaderContext;
import app.io.graphml.util.DomUtil;
import app.io.graphml.writer.ContentWriter;
import app.io.graphml.writer.DefaultGraphKey;
import xml.dom.writer.DomWriter;
import app.io.graphml.writer.GraphKey;
import app.io.graphml.writer.ItemWriter;
import app.io.graphml.writer.KeyWriteContext;
import xml.dom.writer.ObjectWriter;
import app.io.graphml.writer.ValueWriteContext;
import xml.dom.writer.WriteContext;
import app.io.graphml.writer.WriteItem;
import app.io.graphml.writer.WriterEvent;
import app.io.graphml.writer.WriterEventListener;
import app.io.graphml.writer.WriterEventSource;
import xml.dom.writer.WriterException;
import app.list.Config;
import app.list.DataAcceptor;
import app.list.Predicate;
import app.util.Maps;
import app.util.Version;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class GraphMLHandler {
    /**
     * Used only on the read path: readNodeData copies every entry onto each new GraphReader as a
     * reader attribute, keyed by the map key.
     */
    private final Map nodeData;
    /**
     * Each entry becomes an attribute of every new WriteContext through writeGraphData, so a value
     * set here affects all later writes until it is removed.
     */
    private final Map graphData;
    /**
     * Passed to each write context as the Boolean "WriteSchemaLocations" attribute in
     * writeNamespaces; starts true.
     */
    private boolean writeSchemaLocations;
    /**
     * When true, which is the default, readGraph clears the target graph before reading, so the
     * loaded content replaces what was there instead of being added to it.
     */
    private boolean autoLayout;
    /**
     * Maps a namespace URI to the prefix to declare on the root element; putting a URI again
     * replaces its earlier prefix.
     */
    private final Map documentProperties;
    /**
     * Maps a namespace URI to its schema location; a caller entry for the GraphML namespace
     * replaces the built-in default in writeNamespaces.
     */
    private final Map namespaces;
    /**
     * Item writers, newest first because additions go to index 0; every writer is called for every
     * item, none can stop the others.
     */
    private List graphmlListeners;
    /**
     * Object writers, newest first; dispatch stops at the first writer that marks the value
     * context handled, so a later registration overrides earlier ones for the same value.
     */
    private List listeners;
    /**
     * Created once and registered on every new write context, so listeners added through
     * addWriterEventListener reach all later writes.
     */
    private GraphMLHandler.CompositeGraphListener compositeGraphListener;
    /**
     * Parser listeners kept in registration order, unlike the item writers and element handlers,
     * which are kept newest first.
     */
    private List parserListeners;
    /**
     * Element handlers, newest first; the first one that marks the reader context handled ends
     * dispatch.
     */
    private List elementHandlers;
    /**
     * Created once and added to each new reader's read events in registerReadListeners.
     */
    private CompositeParserListener compositeParserListener;
    public static boolean guardA;
    public static boolean guardB;

    /**
     * All collections start empty and both flags true; the composite listeners live as long as the
     * handler and are shared by every read and write it performs.
     */
    public GraphMLHandler() {
        super();
        this.nodeData = new HashMap();
        this.graphData = new HashMap();
        this.writeSchemaLocations = true;
        this.autoLayout = true;
        this.documentProperties = new HashMap();
        this.namespaces = new HashMap();
        this.graphmlListeners = new LinkedList();
        this.listeners = new LinkedList();
        this.compositeGraphListener = new GraphMLHandler.CompositeGraphListener();
        this.parserListeners = new LinkedList();
        this.elementHandlers = new LinkedList();
        this.compositeParserListener = new GraphMLHandler.CompositeParserListener();
    }

    public boolean isWriteSchemaLocations() {
        return this.writeSchemaLocations;
    }

    public void setWriteSchemaLocations(boolean writeSchemaLocations) {
        this.writeSchemaLocations = writeSchemaLocations;
    }

    public boolean isAutoLayout() {
        return this.autoLayout;
    }

    public void setAutoLayout(boolean autoLayout) {
        this.autoLayout = autoLayout;
    }

    /**
     * A non-empty prefix for the GraphML namespace also makes writeRootPrefixes set the root
     * prefix attribute, so GraphML elements are written with that prefix instead of in the default
     * namespace.
     */
    public void addDocumentProperty(String namespaceURI, String prefix) {
        this.documentProperties.put(namespaceURI, prefix);
    }

    /**
     * Only collected here; the map is copied into each write context by writeNamespaces.
     */
    public void addNamespace(String namespaceURI, String schemaLocation) {
        this.namespaces.put(namespaceURI, schemaLocation);
    }

    /**
     * Uses UTF-8 as the encoding.
     */
    public void write(Config graph, OutputStream os) throws WriterException {
        this.write(graph, os, "UTF-8");
    }

    public void write(Config graph, OutputStream os, String encoding) throws WriterException {
        // Both arguments are checked before createWriter runs, so no writer is opened when either
        // is null.
        if(graph == null) {
            throw new IllegalArgumentException("graph may not be null");
        } else if(os == null) {
            throw new IllegalArgumentException("os may not be null");
        } else {
            this.writeGraph(graph, null, this.createWriter(os, encoding));
        }
    }

    /**
     * The Writer already handles character encoding, so no encoding is passed to createWriter.
     */
    public void write(Config graph, Writer writer) throws WriterException {
        if(graph == null) {
            throw new IllegalArgumentException("graph may not be null");
        } else if(writer == null) {
            throw new IllegalArgumentException("os may not be null");
        } else {
            this.writeGraph(graph, null, this.createWriter(writer));
        }
    }

    /**
     * A fresh context is built for every call, so handler settings changed between writes apply to
     * the next write. If context.write throws, close is never reached and the exception
     * propagates.
     */
    private void writeGraph(Config graph, String documentLocation, ContentWriter writer) throws WriterException {
        WriteContext context = this.createContext(graph);
        if(documentLocation != null) {
            // The location is turned into a file URI before it is stored, so relative paths
            // resolve against the process's working directory.
            context.addAttribute("DocumentLocation", (new File(documentLocation)).toURI());
        }

        context.write(graph, writer);
        writer.close();
    }

    /**
     * Passes an empty URI, which createKey ignores, so the key gets no URI.
     */
    public void addGraphmlListener(String name, Predicate dataProvider, KeyTarget scope, AttributeType type) {
        this.addGraphmlListener(name, "", dataProvider, scope, type);
    }

    /**
     * The predicate accepts every item and every item gets the same provider; a new typed key is
     * made by createKey each time the key factory is asked.
     */
    public void addGraphmlListener(final String name, final String uri, final Predicate dataProvider, final KeyTarget scope, final AttributeType type) {
        this.addKey(new GraphMLHandler.GraphPredicate() {
            public boolean accept(WriteItem item) {
                return true;
            }
        }, new GraphMLHandler.DataProviderFactory() {
            public Predicate create(WriteItem item) {
                return dataProvider;
            }
        }, new GraphMLHandler.GraphDataFactory() {
            public GraphKey create(WriteItem item) {
                return GraphMLHandler.createKey(name, uri, scope, type);
            }
        }, scope);
    }

    /**
     * Uses an empty URI and the UNDEFINED type, so the given ObjectWriter rather than a typed key
     * decides how values are written.
     */
    public void addGraphmlListener(String name, Predicate dataProvider, KeyTarget scope, ObjectWriter serializationCallback) {
        this.addGraphmlListener(name, "", dataProvider, scope, AttributeType.UNDEFINED, serializationCallback);
    }

    /**
     * Builds a DefaultGraphKey directly instead of going through createKey, so even a typed
     * AttributeType keeps the generic key, and the callback writes the values. The URI is set as
     * given, even when empty or null, and the flag is cleared.
     */
    public void addGraphmlListener(final String name, final String uri, final Predicate dataProvider, final KeyTarget scope, final AttributeType type, final ObjectWriter serializationCallback) {
        this.addKey(new GraphMLHandler.GraphPredicate() {
            public boolean accept(WriteItem item) {
                return true;
            }
        }, new GraphMLHandler.DataProviderFactory() {
            public Predicate create(WriteItem item) {
                return dataProvider;
            }
        }, new GraphMLHandler.GraphDataFactory() {
            public GraphKey create(WriteItem item) {
                DefaultGraphKey key = new DefaultGraphKey(name, scope, type);
                key.setObjectWriter(serializationCallback);
                key.setUri(uri);
                key.setFlag(false);
                return key;
            }
        }, scope);
    }

    /**
     * The key name doubles as the registry tag used to find the graph's data provider, and no URI
     * is set.
     */
    public void addGraphmlListener(String name, KeyTarget scope, AttributeType type) {
        this.addGraphmlListener(name, null, name, scope, type);
    }

    public void addGraphmlListener(String name, Object registryTag, KeyTarget scope, AttributeType type) {
        this.addGraphmlListener(name, null, registryTag, scope, type);
    }

    /**
     * The provider is looked up on the graph being written each time the factory runs, so a
     * provider registered on the graph after this call is still found at write time.
     */
    public void addGraphmlListener(final String name, final String uri, final Object registryTag, final KeyTarget scope, final AttributeType type) {
        this.addKey(new GraphMLHandler.GraphPredicate() {
            public boolean accept(WriteItem item) {
                return true;
            }
        }, new GraphMLHandler.DataProviderFactory() {
            public Predicate create(WriteItem item) {
                return item.getContext().getGraph().getDataProvider(registryTag);
            }
        }, new GraphMLHandler.GraphDataFactory() {
            public GraphKey create(WriteItem item) {
                return GraphMLHandler.createKey(name, uri, scope, type);
            }
        }, scope);
    }

    /**
     * Compares types by identity: the six typed kinds get their own key class, and anything else,
     * such as UNDEFINED, gets a DefaultGraphKey that keeps the given type. For example, INT with
     * uri "" gives an IntKeyType with no URI, because only a non-null, non-empty uri is applied.
     */
    static GraphKey createKey(String name, String uri, KeyTarget target, AttributeType writeType) {
        GraphKey key;
        if(AttributeType.STRING == writeType) {
            key = new GraphMLHandler.StringKeyType(name, target);
        } else if(AttributeType.INT == writeType) {
            key = new GraphMLHandler.IntKeyType(name, target);
        } else if(AttributeType.DOUBLE == writeType) {
            key = new GraphMLHandler.DoubleKeyType(name, target);
        } else if(AttributeType.FLOAT == writeType) {
            key = new GraphMLHandler.FloatKeyType(name, target);
        } else if(AttributeType.BOOLEAN == writeType) {
            key = new GraphMLHandler.BooleanKeyType(name, target);
        } else if(AttributeType.LONG == writeType) {
            key = new GraphMLHandler.LongKeyType(name, target);
        } else {
            key = new DefaultGraphKey(name, target, writeType);
        }

        if(uri != null && uri.length() > 0) {
            key.setUri(uri);
        }

        return key;
    }

    /**
     * Bundles the predicate and both factories into a GraphMLNode and registers it as an item
     * writer at the front of the list. The GraphMLNode constructor takes the key factory before
     * the provider factory, which is the reverse of this method's parameter order.
     */
    private void addKey(GraphMLHandler.GraphPredicate predicate, GraphMLHandler.DataProviderFactory providers, GraphMLHandler.GraphDataFactory keys, KeyTarget target) {
        this.addGraphmlListener(new GraphMLNode(this, predicate, keys, providers, target));
    }

    /**
     * An override that does not call writeHeader loses every attribute, hook and adapter that
     * writeHeader registers on the context.
     */
    protected WriteContext createContext(Config graph) {
        WriteContext context = new WriteContext();
        this.writeHeader(graph, context);
        return context;
    }

    /**
     * The hooks run in a fixed order, so subclass hooks can rely on the header comment, graph
     * data, prefixes and namespaces already being on the context. The two anonymous adapters read
     * the handler's lists only when they fire, so writers added after the context is built but
     * before writing are still used.
     */
    protected void writeHeader(Config graph, WriteContext context) {
        this.writeHeaderComment(graph, context);
        this.writeGraphData(graph, context);
        this.writeGraphKeys(graph, context);
        this.writeRootPrefixes(context);
        this.writeNamespaces(context);
        this.writeNodeData(graph, context);
        context.addItemWriter(new ItemWriter() {
            public void write(WriteItem item) throws WriterException {
                GraphMLHandler.this.handleWriteItem(item);
            }
        });
        this.writeEdgeData(graph, context);
        this.registerWriteListeners(graph, context);
        context.addObjectWriter(new ObjectWriter() {
            public void write(KeyWriteContext valueContext) throws WriterException {
                GraphMLHandler.this.handleSerialization(valueContext);
            }
        });
    }

    /**
     * Empty hook for subclasses; it runs after graph data and before prefixes.
     */
    protected void writeGraphKeys(Config graph, WriteContext context) {
    }

    /**
     * The attribute text is a fixed phrase followed by Version.getVersion(); override to change or
     * leave out the header comment.
     */
    protected void writeHeaderComment(Config graph, WriteContext context) {
        context.addAttribute("HeaderComment", "Created by yFiles for Java " + Version.getVersion());
    }

    /**
     * Replaces any earlier value stored under the same key.
     */
    public void addGraphData(Object key, Object value) {
        this.graphData.put(key, value);
    }

    public void removeGraphData(Object key) {
        this.graphData.remove(key);
    }

    public Object getGraphData(Object key) {
        return this.graphData.get(key);
    }

    /**
     * Each entry becomes a context attribute under its own key; this runs after writeHeaderComment
     * inside writeHeader.
     */
    void writeGraphData(Config graph, WriteContext context) {
        if(!this.graphData.isEmpty()) {
            Iterator it = this.graphData.entrySet().iterator();

            while(it.hasNext()) {
                Map.Entry entry = (Map.Entry)it.next();
                context.addAttribute(entry.getKey(), entry.getValue());
            }
        }

    }

    /**
     * configureWriter is called before the writer is returned, so subclasses can adjust the
     * DomWriter before any output.
     */
    protected ContentWriter createWriter(Writer writer) throws WriterException {
        DomWriter domWriter = new DomWriter(writer);
        this.configureWriter(domWriter);
        return domWriter;
    }

    protected ContentWriter createWriter(OutputStream os, String encoding) throws WriterException {
        DomWriter domWriter = new DomWriter(os, encoding);
        this.configureWriter(domWriter);
        return domWriter;
    }

    /**
     * Empty hook for subclasses to configure the content writer.
     */
    protected void configureWriter(ContentWriter writer) {
    }

    /**
     * Works on a copy, so adding the default schema location does not change the handler's own
     * namespaces map.
     */
    protected void writeNamespaces(WriteContext context) {
        HashMap locations = new HashMap();
        Iterator it = this.namespaces.entrySet().iterator();

        while(it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            locations.put(entry.getKey(), entry.getValue());
        }

        // The default is added only when the caller gave no location for the GraphML namespace, so
        // a caller entry always wins.
        if(!locations.containsKey("http://graphml.graphdrawing.org/xmlns")) {
            locations.put("http://graphml.graphdrawing.org/xmlns", "http://www.yworks.com/xml/schema/graphml/1.1/ygraphml.xsd");
        }

        // Added even when false, so the writer always receives an explicit setting.
        context.addAttribute("WriteSchemaLocations", Boolean.valueOf(this.isWriteSchemaLocations()));
        context.addAttribute("SchemaLocations", locations);
    }

    /**
     * Builds the root prefix map from documentProperties and picks the GraphML root prefix. For
     * example, mapping the GraphML namespace to "g" sets GraphMLRootPrefix to "g" and skips the
     * default-namespace block below. Mapping it to "" or null sets no GraphMLRootPrefix at all,
     * because the key is present yet the prefix is empty.
     */
    protected void writeRootPrefixes(WriteContext context) {
        HashMap prefixes = new HashMap();
        Iterator it = this.documentProperties.entrySet().iterator();

        while(it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            String namespaceURI = (String)entry.getKey();
            String prefix = (String)entry.getValue();
            prefixes.put(namespaceURI, prefix);
            if("http://graphml.graphdrawing.org/xmlns".equals(namespaceURI) && prefix != null && prefix.length() > 0) {
                context.addAttribute("GraphMLRootPrefix", prefix);
            }
        }

        // The second namespace gets the prefix "y" unless the caller mapped it to a prefix of
        // their own.
        if(!prefixes.containsKey("http://www.yworks.com/xml/graphml")) {
            prefixes.put("http://www.yworks.com/xml/graphml", "y");
        }

        // without an explicit GraphML prefix the GraphML namespace becomes the default namespace
        if(!prefixes.containsKey("http://graphml.graphdrawing.org/xmlns")) {
            prefixes.put("http://graphml.graphdrawing.org/xmlns", "");
            context.addAttribute("GraphMLRootPrefix", "");
        }

        context.addAttribute("ToplevelNamespaces", prefixes);
    }

    /**
     * Empty hook, run before the item writer adapter is registered.
     */
    protected void writeNodeData(Config graph, WriteContext context) {
    }

    /**
     * Empty hook, run after the item writer adapter is registered.
     */
    protected void writeEdgeData(Config graph, WriteContext context) {
    }

    /**
     * Runs once per new context, so the same composite is added to every write's event source.
     */
    protected void registerWriteListeners(Config graph, WriteContext context) {
        context.getWriterEvents().addListener(this.compositeGraphListener);
    }

    /**
     * Index 0 makes the newest writer run first.
     */
    public void addGraphmlListener(ItemWriter writer) {
        this.graphmlListeners.add(0, writer);
    }

    /**
     * Removes only the first occurrence if the same writer was added more than once.
     */
    public void removeGraphmlListener(ItemWriter writer) {
        if(this.graphmlListeners != null) {
            this.graphmlListeners.remove(writer);
        }

    }

    /**
     * Iterates over a copy, so a writer may add or remove writers during dispatch without
     * disturbing this pass; such changes take effect for the next item. An exception from one
     * writer skips the writers after it.
     */
    protected void fireGraphmlListeners(WriteItem item) throws WriterException {
        if(this.graphmlListeners != null) {
            ArrayList writers = new ArrayList(this.graphmlListeners);
            Iterator it = writers.iterator();

            while(it.hasNext()) {
                ItemWriter writer = (ItemWriter)it.next();
                writer.write(item);
            }
        }

    }

    /**
     * Override point between the context's item events and the listener list.
     */
    protected void handleWriteItem(WriteItem item) throws WriterException {
        this.fireGraphmlListeners(item);
    }

    /**
     * Index 0 gives the newest writer the first chance to handle a value.
     */
    public void addObjectWriter(ObjectWriter writer) {
        this.listeners.add(0, writer);
    }

    public void removeObjectWriter(ObjectWriter writer) {
        if(this.listeners != null) {
            this.listeners.remove(writer);
        }

    }

    // stops as soon as one of the writers has handled the event
    protected void fireObjectWriters(KeyWriteContext context) throws WriterException {
        // If the context is already marked handled on entry, no writer is called.
        if(this.listeners != null) {
            ArrayList writers = new ArrayList(this.listeners);
            Iterator it = writers.iterator();

            while(it.hasNext() && !context.isHandled()) {
                ObjectWriter writer = (ObjectWriter)it.next();
                writer.write(context);
                if(context.isHandled()) {
                    break;
                }
            }
        }

    }

    /**
     * Override point between the context's serialization requests and the object writer list.
     */
    protected void handleSerialization(KeyWriteContext context) throws WriterException {
        this.fireObjectWriters(context);
    }

    /**
     * Delegates to the shared composite, so the listener also reaches contexts created before this
     * call.
     */
    public void addWriterEventListener(WriterEventListener listener) {
        this.compositeGraphListener.addListener(listener);
    }

    public void removeWriterEventListener(WriterEventListener listener) {
        this.compositeGraphListener.removeListener(listener);
    }

    public void read(Config graph, final InputStream stream) throws ReadException {
        // The stream is checked before the graph, so a call with both null reports the stream.
        if(stream == null) {
            throw new IllegalArgumentException("stream must not be null");
        } else if(graph == null) {
            throw new IllegalArgumentException("graph must not be null");
        } else {
            // The anonymous action captures the stream, so readGraph can set up reader and builder
            // the same way for streams and documents.
            this.readGraph(graph, new GraphMLHandler.ReadAction() {
                public void read(Config graph, GraphReader reader, GraphBuilder builder) throws ReadException {
                    reader.read(stream, graph, builder);
                }
            }, null);
        }
    }

    /**
     * Same flow as the stream overload, but hands the parsed DOM document to the reader.
     */
    public void read(Config graph, final Document doc) throws ReadException {
        if(doc == null) {
            throw new IllegalArgumentException("doc must not be null");
        } else if(graph == null) {
            throw new IllegalArgumentException("graph must not be null");
        } else {
            this.readGraph(graph, new GraphMLHandler.ReadAction() {
                public void read(Config graph, GraphReader reader, GraphBuilder builder) throws ReadException {
                    reader.read(doc, graph, builder);
                }
            }, null);
        }
    }

    /**
     * The reader and its hooks are set up before the graph is cleared, so configureReader still
     * sees the original graph content. The builder is created after clearing and passed to the
     * action, which does the actual reading.
     */
    private void readGraph(Config graph, GraphMLHandler.ReadAction action, URL documentLocation) throws ReadException {
        GraphReader reader = this.createReader(graph);
        if(documentLocation != null) {
            reader.addAttribute("DocumentLocation", documentLocation);
        }

        if(this.isAutoLayout()) {
            graph.clear();
        }

        action.read(graph, reader, this.createBuilder(reader, graph));
    }

    /**
     * Picks a parser by identity comparison; any type outside the six typed kinds, UNDEFINED
     * included, gets a DefaultDataParser with no callback.
     */
    static DataParser createParser(AttributeType type) {
        if(AttributeType.STRING == type) {
            return new GraphMLHandler.StringDataParser();
        } else if(AttributeType.INT == type) {
            return new GraphMLHandler.IntDataParser();
        } else if(AttributeType.DOUBLE == type) {
            return new GraphMLHandler.DoubleDataParser();
        } else if(AttributeType.FLOAT == type) {
            return new GraphMLHandler.FloatDataParser();
        } else if(AttributeType.BOOLEAN == type) {
            return new GraphMLHandler.BooleanDataParser();
        } else {
            return AttributeType.LONG == type?new GraphMLHandler.LongDataParser():new DefaultDataParser();
        }
    }

    /**
     * Each key definition whose name matches gets its own new parser, and all of them feed the
     * same acceptor, so two keys with the same name write into one acceptor.
     */
    public void addDataAcceptor(final String name, final DataAcceptor dataAcceptor, final AttributeType valueType) {
        this.addParserListener(new ParserListener() {
            public void onKeyDefinition(KeyContext context) throws ReadException {
                if(GraphMLHandler.hasAttributeName(context.getKeyDefinition(), name)) {
                    DataParser parser = GraphMLHandler.createParser(valueType);
                    parser.setDataAcceptor(dataAcceptor);
                    // This overload matches by name only, whatever the key's "for" and attr.type.
                    GraphMLHandler.registerKeyHandler(context, parser, false);
                    // The parser is given to the handler at once and also added to the key
                    // context, both before the next key definition is read.
                    context.addDataParser(parser);
                }

            }
        });
    }

    /**
     * Wraps the selector, value type and acceptor in a CompositeParserListenerKey and adds it as a
     * parser listener.
     */
    public void addDataAcceptor(GraphMLHandler.DataSelector selector, DataAcceptor dataAcceptor, AttributeType valueType) {
        this.addParserListener(new CompositeParserListenerKey(this, selector, valueType, dataAcceptor));
    }

    /**
     * Matches on name and for target but not on attr.type; values are parsed by a
     * DefaultDataParser that uses the given callback.
     */
    public void addDataAcceptor(final String name, final DataAcceptor dataAcceptor, final KeyTarget scope, final ElementEventListener deserializationCallback) {
        this.addDataAcceptor(new GraphMLHandler.DataSelector() {
            public boolean select(KeyContext context) {
                return GraphMLHandler.hasAttributeName(context.getKeyDefinition(), name) && GraphMLHandler.hasForAttribute(context.getKeyDefinition(), scope);
            }
        }, new GraphMLHandler.AcceptorFactory() {
            public DataAcceptor create(KeyContext context) {
                return dataAcceptor;
            }
        }, new GraphMLHandler.ValueFactory() {
            public DataParser create(KeyContext context) {
                return new DefaultDataParser(deserializationCallback);
            }
        }, false, false);
    }

    /**
     * A key must match name, attr.type and for target; a key without attr.type reads as UNDEFINED,
     * so it matches only when valueType is UNDEFINED.
     */
    public void addDataAcceptor(final String name, final DataAcceptor dataAcceptor, final KeyTarget scope, final AttributeType valueType) {
        this.addDataAcceptor(new GraphMLHandler.DataSelector() {
            public boolean select(KeyContext context) {
                return GraphMLHandler.hasAttributeName(context.getKeyDefinition(), name) && GraphMLHandler.hasAttributeType(context.getKeyDefinition(), valueType) && GraphMLHandler.hasForAttribute(context.getKeyDefinition(), scope);
            }
        }, new GraphMLHandler.AcceptorFactory() {
            public DataAcceptor create(KeyContext context) {
                return dataAcceptor;
            }
        }, new GraphMLHandler.ValueFactory() {
            public DataParser create(KeyContext context) {
                return GraphMLHandler.createParser(valueType);
            }
        }, false, false);
    }

    /**
     * The acceptor is not stored here but taken from the graph being read. For example, a key
     * named "weight" of type DOUBLE for edges is selected only when the graph's provider under
     * dataProviderKey is a DataAcceptor, and create casts that same provider.
     */
    public void addDataAcceptorForKey(final String name, final Object dataProviderKey, final KeyTarget scope, final AttributeType valueType) {
        this.addDataAcceptor(new GraphMLHandler.DataSelector() {
            public boolean select(KeyContext context) {
                return context.getReadContext().getGraph().getDataProvider(dataProviderKey) instanceof DataAcceptor && GraphMLHandler.hasAttributeName(context.getKeyDefinition(), name) && GraphMLHandler.hasAttributeType(context.getKeyDefinition(), valueType) && GraphMLHandler.hasForAttribute(context.getKeyDefinition(), scope);
            }
        }, new GraphMLHandler.AcceptorFactory() {
            public DataAcceptor create(KeyContext context) {
                return (DataAcceptor)context.getReadContext().getGraph().getDataProvider(dataProviderKey);
            }
        }, new GraphMLHandler.ValueFactory() {
            public DataParser create(KeyContext context) {
                return GraphMLHandler.createParser(valueType);
            }
        }, false, false);
    }

    /**
     * The caller's selector decides which keys match; parsing uses a DefaultDataParser with the
     * given callback.
     */
    public void addDataAcceptor(GraphMLHandler.DataSelector selector, final DataAcceptor dataAcceptor, final ElementEventListener deserializationCallback) {
        this.addDataAcceptor(selector, new GraphMLHandler.AcceptorFactory() {
            public DataAcceptor create(KeyContext context) {
                return dataAcceptor;
            }
        }, new GraphMLHandler.ValueFactory() {
            public DataParser create(KeyContext context) {
                return new DefaultDataParser(deserializationCallback);
            }
        }, false, false);
    }

    /**
     * Matches on name alone. Each matching key definition gets a new acceptor backed by a new
     * WeakHashMap, so stored values do not keep graph elements alive. The returned key is the
     * handle passed on to the listener.
     */
    public GraphDataAcceptorKey addDataAcceptor(final String name, final AttributeType valueType) {
        return this.addDataAcceptor(new GraphMLHandler.DataSelector() {
            public boolean select(KeyContext context) {
                return GraphMLHandler.hasAttributeName(context.getKeyDefinition(), name);
            }
        }, new GraphMLHandler.AcceptorFactory() {
            public DataAcceptor create(KeyContext context) {
                return Maps.wrap(new WeakHashMap());
            }
        }, new GraphMLHandler.ValueFactory() {
            public DataParser create(KeyContext context) {
                return GraphMLHandler.createParser(valueType);
            }
        }, false, false);
    }

    /**
     * Like the name-only variant, but a key must also match the for target and attr.type before a
     * new weakly keyed acceptor is made for it.
     */
    public GraphDataAcceptorKey addDataAcceptor(final String name, final KeyTarget scope, final AttributeType valueType) {
        return this.addDataAcceptor(new GraphMLHandler.DataSelector() {
            public boolean select(KeyContext context) {
                return GraphMLHandler.hasAttributeName(context.getKeyDefinition(), name) && GraphMLHandler.hasForAttribute(context.getKeyDefinition(), scope) && GraphMLHandler.hasAttributeType(context.getKeyDefinition(), valueType);
            }
        }, new GraphMLHandler.AcceptorFactory() {
            public DataAcceptor create(KeyContext context) {
                return Maps.wrap(new WeakHashMap());
            }
        }, new GraphMLHandler.ValueFactory() {
            public DataParser create(KeyContext context) {
                return GraphMLHandler.createParser(valueType);
            }
        }, false, false);
    }

    /**
     * The caller's selector decides which keys match; each match gets a new weakly keyed acceptor
     * and a parser for valueType.
     */
    public GraphDataAcceptorKey addDataAcceptor(GraphMLHandler.DataSelector selector, final AttributeType valueType) {
        return this.addDataAcceptor(selector, new GraphMLHandler.AcceptorFactory() {
            public DataAcceptor create(KeyContext context) {
                return Maps.wrap(new WeakHashMap());
            }
        }, new GraphMLHandler.ValueFactory() {
            public DataParser create(KeyContext context) {
                return GraphMLHandler.createParser(valueType);
            }
        }, false, false);
    }

    /**
     * Every public overload passes false for both flags, so matching keys are handled at once
     * rather than deferred. The returned key is the same instance given to the ParserAddition
     * listener.
     */
    private GraphDataAcceptorKey addDataAcceptor(GraphMLHandler.DataSelector selector, GraphMLHandler.AcceptorFactory acceptors, GraphMLHandler.ValueFactory parsers, boolean flag, boolean deferred) {
        GraphDataAcceptorKey key = new GraphDataAcceptorKey();
        this.addParserListener(new ParserAddition(this, deferred, selector, parsers, acceptors, flag, key));
        return key;
    }

    /**
     * A null name matches every key. A missing attr.name reads as "", so the name "" matches keys
     * that have no attr.name.
     */
    public static boolean hasAttributeName(Element keyDefinition, String name) {
        String attributeName = getAttributeName(keyDefinition);
        return name == null || name.equals(attributeName);
    }

    /**
     * The check runs the other way from hasAttributeName: a key with no attr.uri matches any uri,
     * while a key that has one must equal it exactly, so a null uri never matches such a key.
     */
    public static boolean hasAttributeUri(Element keyDefinition, String uri) {
        String attributeUri = getAttributeUri(keyDefinition);
        return attributeUri == null || attributeUri.equals(uri);
    }

    /**
     * Types are compared by identity. A missing attr.type gives UNDEFINED rather than null, so a
     * key without the attribute matches only UNDEFINED.
     */
    public static boolean hasAttributeType(Element keyDefinition, AttributeType type) {
        AttributeType attributeType = getAttributeType(keyDefinition);
        return attributeType == null || type == attributeType;
    }

    /**
     * ALL matches every key. GRAPH also matches keys whose for is missing or "all". Any other
     * target must equal the key's for value. For example, NODE matches for="node" but not a key
     * with no for attribute, because that key reads as ALL.
     */
    public static boolean hasForAttribute(Element keyDefinition, KeyTarget target) {
        return KeyTarget.ALL == target?true:(KeyTarget.GRAPH == target?KeyTarget.ALL == getForAttribute(keyDefinition) || KeyTarget.GRAPH == getForAttribute(keyDefinition):target == getForAttribute(keyDefinition));
    }

    public static KeyTarget getForAttribute(Element keyDefinition) {
        Attr attr = keyDefinition.getAttributeNode("for");
        // Upper-casing with Locale.US makes "node" and "Node" both become "NODE", whatever the
        // default locale is.
        return attr == null?KeyTarget.ALL:KeyTarget.forValue(attr.getNodeValue().toUpperCase(Locale.US));
    }

    public static AttributeType getAttributeType(Element keyDefinition) {
        Attr attr = keyDefinition.getAttributeNode("attr.type");
        // Parsed the same way as the for attribute: upper-cased with Locale.US, and UNDEFINED when
        // absent.
        return attr == null?AttributeType.UNDEFINED:AttributeType.forValue(attr.getNodeValue().toUpperCase(Locale.US));
    }

    public static String getAttributeName(Element keyDefinition) {
        Attr attr = keyDefinition.getAttributeNode("attr.name");
        // An empty string stands in for a missing attribute, so callers never get null.
        return attr == null?"":attr.getNodeValue();
    }

    public static String getAttributeUri(Element keyDefinition) {
        // Looks the attribute up by namespace and local name, so an unqualified attr.uri on the
        // key is not found; null when absent.
        Attr attr = keyDefinition.getAttributeNodeNS("http://www.yworks.com/xml/yfiles-common/2.0", "attr.uri");
        return attr == null?null:attr.getNodeValue();
    }

    /**
     * Hook for subclasses; readGraph calls it once per read, after clearing.
     */
    protected GraphBuilder createBuilder(GraphReader reader, Config graph) {
        return new DefaultGraphBuilder();
    }

    /**
     * A new reader is made for every read, so listeners registered on an earlier reader do not
     * carry over.
     */
    protected GraphReader createReader(Config graph) {
        GraphReader reader = new GraphReader();
        this.configureReader(graph, reader);
        return reader;
    }

    /**
     * The subclass hooks run first and the two routing adapters are added last. The adapters read
     * the handler's lists only when they fire, so handlers and parser listeners added during
     * configuration are still called.
     */
    protected void configureReader(Config graph, GraphReader reader) {
        this.readGraphElements(graph, reader);
        this.readNodeData(graph, reader);
        this.readEdgeElements(graph, reader);
        this.readDocumentElements(graph, reader);
        this.readNamespaceElements(graph, reader);
        this.registerReadListeners(graph, reader);
        reader.addElementEventListener(new ElementEventListener() {
            public void handle(ReaderContext context) throws ReadException {
                GraphMLHandler.this.handleDeserialization(context);
            }
        });
        reader.addParserListener(new ParserListener() {
            public void onKeyDefinition(KeyContext context) throws ReadException {
                GraphMLHandler.this.handleKeyDefinition(context);
            }
        });
    }

    /**
     * Runs once per reader, adding the shared composite to that reader's read events.
     */
    protected void registerReadListeners(Config graph, GraphReader reader) {
        reader.getReadEvents().addListener(this.compositeParserListener);
    }

    /**
     * Empty hook, run after readEdgeElements.
     */
    protected void readDocumentElements(Config graph, GraphReader reader) {
    }

    /**
     * Empty hook, run just before read listeners are registered.
     */
    protected void readNamespaceElements(Config graph, GraphReader reader) {
    }

    // with deferred set, the handler runs once on the next matching read event instead of right away
    static void registerKeyHandler(KeyContext keyContext, final KeyHandler handler, boolean deferred) throws ReadException {
        // Context and key element are captured so that a deferred handler later uses the key
        // context it was registered from.
        final ReadContext context = keyContext.getReadContext();
        final Element keyDefinition = keyContext.getKeyDefinition();
        if(deferred) {
            // Reacts only to onEdgeFinished and removes itself after the first call, so the
            // handler runs at most once. If handleKey throws, the removal is skipped and the
            // listener stays registered for the next finished edge.
            ElementHandler listener = new ElementHandler() {
                public void onEdgeFinished(ReadEvent event) throws ReadException {
                    handler.handleKey(context, keyDefinition);
                    context.getReadEvents().removeListener(this);
                }
            };
            context.getReadEvents().addListener(listener);
        } else {
            handler.handleKey(context, keyDefinition);
        }

    }

    /**
     * Empty hook, run after node data has been copied to the reader.
     */
    protected void readEdgeElements(Config graph, GraphReader reader) {
    }

    /**
     * Empty hook, the first one configureReader runs.
     */
    protected void readGraphElements(Config graph, GraphReader reader) {
    }

    /**
     * Replaces any earlier value stored under the same key.
     */
    public void addNodeData(Object key, Object value) {
        this.nodeData.put(key, value);
    }

    public void removeNodeData(Object key) {
        this.nodeData.remove(key);
    }

    public Object getNodeData(Object key) {
        return this.nodeData.get(key);
    }

    /**
     * Each entry becomes an attribute of the new reader; an empty map adds nothing.
     */
    void readNodeData(Config graph, GraphReader reader) {
        if(!this.nodeData.isEmpty()) {
            Iterator it = this.nodeData.entrySet().iterator();

            while(it.hasNext()) {
                Map.Entry entry = (Map.Entry)it.next();
                reader.addAttribute(entry.getKey(), entry.getValue());
            }
        }

    }

    /**
     * Appended, so listeners run in the order they were added, after any added before them.
     */
    public void addParserListener(ParserListener listener) {
        this.parserListeners.add(listener);
    }

    public void removeParserListener(ParserListener listener) {
        if(this.parserListeners != null) {
            this.parserListeners.remove(listener);
        }

    }

    /**
     * Every listener sees every key definition, and none can stop the others. Because dispatch
     * iterates over a copy, a listener added during dispatch is first called for the next key
     * definition.
     */
    protected void fireParserListeners(KeyContext context) throws ReadException {
        if(this.parserListeners != null) {
            ArrayList listeners = new ArrayList(this.parserListeners);
            Iterator it = listeners.iterator();

            while(it.hasNext()) {
                ParserListener listener = (ParserListener)it.next();
                listener.onKeyDefinition(context);
            }
        }

    }

    /**
     * Override point between the reader's key definitions and the parser listener list.
     */
    protected void handleKeyDefinition(KeyContext context) throws ReadException {
        this.fireParserListeners(context);
    }

    /**
     * Index 0 gives the newest handler the first chance to handle an element.
     */
    public void addElementHandler(ElementEventListener handler) {
        this.elementHandlers.add(0, handler);
    }

    public void removeElementHandler(ElementEventListener handler) {
        if(this.elementHandlers != null) {
            this.elementHandlers.remove(handler);
        }

    }

    // stops as soon as one of the handlers has handled the event
    protected void fireElementHandlers(ReaderContext context) throws ReadException {
        // An element already marked handled on entry reaches no handler.
        if(this.elementHandlers != null) {
            ArrayList handlers = new ArrayList(this.elementHandlers);
            Iterator it = handlers.iterator();

            while(it.hasNext() && !context.isHandled()) {
                ElementEventListener handler = (ElementEventListener)it.next();
                handler.handle(context);
                if(context.isHandled()) {
                    break;
                }
            }
        }

    }

    /**
     * Override point between the reader's element events and the handler list.
     */
    protected void handleDeserialization(ReaderContext context) throws ReadException {
        this.fireElementHandlers(context);
    }

    /**
     * Delegates to the shared composite, so the listener also reaches readers created before this
     * call.
     */
    public void addReadListener(ReadEventListener listener) {
        this.compositeParserListener.addListener(listener);
    }

    public void removeReadListener(ReadEventListener listener) {
        this.compositeParserListener.removeListener(listener);
    }

    /**
     * Lets readGraph share reader and builder setup between the stream and DOM read paths.
     */
    private interface ReadAction {
        void read(Config graph, GraphReader reader, GraphBuilder builder) throws ReadException;
    }

    /**
     * Makes a parser for a key definition the selector has accepted.
     */
    interface ValueFactory {
        DataParser create(KeyContext context);
    }

    /**
     * Supplies the acceptor that parsed values for a matching key are stored in.
     */
    interface AcceptorFactory {
        DataAcceptor create(KeyContext context);
    }

    /**
     * Decides from the key context, mostly the key element's attributes, whether a registration
     * applies to a key definition.
     */
    public interface DataSelector {
        boolean select(KeyContext context);
    }

    /**
     * Supplies the provider whose values are written for an item.
     */
    interface DataProviderFactory {
        Predicate create(WriteItem item);
    }

    /**
     * Supplies the key definition written for an item.
     */
    interface GraphDataFactory {
        GraphKey create(WriteItem item);
    }

    /**
     * Decides whether a registration takes part in writing a given item.
     */
    interface GraphPredicate {
        boolean accept(WriteItem item);
    }

    public static class FloatKeyType extends GraphKey {
        public FloatKeyType(String name, KeyTarget target) {
            super(name, target, AttributeType.FLOAT);
        }

        /**
         * Reads the value as a double and narrows it to a Float, so 0.1 becomes the float closest
         * to 0.1.
         */
        protected Object readValue(ValueWriteContext context, Object item) {
            return new Float(valueAccessor().getDouble(item));
        }

        /**
         * Writes the value's toString text, for example "2.5"; a null value throws
         * NullPointerException here.
         */
        protected void writeValue(ValueWriteContext context, Object value) {
            context.getWriter().writeText(value.toString());
        }
    }

    public static class StringKeyType extends GraphKey {
        /**
         * A null value writes nothing, unlike the other typed keys, which call toString.
         */
        protected void writeValue(ValueWriteContext context, Object value) {
            if(value != null) {
                context.getWriter().writeString((String)value);
            }

        }

        /**
         * setDefault(null) here calls the override below, which already clears the flag; the
         * setFlag(false) after it keeps the flag false either way.
         */
        public StringKeyType(String name, KeyTarget target) {
            super(name, target, AttributeType.STRING);
            this.setDefault(null);
            this.setFlag(false);
        }

        /**
         * Keeps the flag tied to the default: true when a non-null default is set, false when it
         * is null.
         */
        public void setDefault(Object defaultValue) {
            super.setDefault(defaultValue);
            if(defaultValue != null) {
                this.setFlag(true);
            } else {
                this.setFlag(false);
            }

        }
    }

    public static class DoubleKeyType extends GraphKey {
        public DoubleKeyType(String name, KeyTarget target) {
            super(name, target, AttributeType.DOUBLE);
        }

        /**
         * Reads the value from the accessor as a double and boxes it.
         */
        protected Object readValue(ValueWriteContext context, Object item) {
            return new Double(valueAccessor().getDouble(item));
        }

        /**
         * Writes the value's toString text, so 1000.0 is written as "1000.0".
         */
        protected void writeValue(ValueWriteContext context, Object value) {
            context.getWriter().writeText(value.toString());
        }
    }

    public static class BooleanKeyType extends GraphKey {
        public BooleanKeyType(String name, KeyTarget target) {
            super(name, target, AttributeType.BOOLEAN);
        }

        protected Object readValue(ValueWriteContext context, Object item) {
            // Returns whatever getBool gives for the item; writeValue then writes its toString
            // text.
            return valueAccessor().getBool(item);
        }

        protected void writeValue(ValueWriteContext context, Object value) {
            context.getWriter().writeText(value.toString());
        }
    }

    public static class LongKeyType extends GraphKey {
        public LongKeyType(String name, KeyTarget target) {
            super(name, target, AttributeType.LONG);
        }

        /**
         * The value is read through getInt and widened to a Long, so 7 becomes Long 7 and only
         * values in int range reach the output.
         */
        protected Object readValue(ValueWriteContext context, Object item) {
            return new Long(valueAccessor().getInt(item));
        }

        protected void writeValue(ValueWriteContext context, Object value) {
            context.getWriter().writeText(value.toString());
        }
    }

    public static class IntKeyType extends GraphKey {
        public IntKeyType(String name, KeyTarget target) {
            super(name, target, AttributeType.INT);
        }

        /**
         * Reads the value through getInt and boxes it.
         */
        protected Object readValue(ValueWriteContext context, Object item) {
            return new Integer(valueAccessor().getInt(item));
        }

        protected void writeValue(ValueWriteContext context, Object value) {
            context.getWriter().writeText(value.toString());
        }
    }

    public static class StringDataParser extends DataParser {
        /**
         * Takes the node's text through DomUtil without normalizing it or checking the child's
         * type, unlike the typed parsers below.
         */
        protected Object parseValue(ReadContext context, Node node) throws ReadException {
            return DomUtil.getText(node);
        }
    }

    public static class BooleanDataParser extends DataParser {
        /**
         * normalize merges neighboring text nodes so that the first child holds the whole text.
         * Boolean.valueOf yields true only for "true" in any letter case; "1", "yes" or " true"
         * with a space all give false. Empty data, a leading comment or a CDATA first child fails
         * the TEXT_NODE test and throws ReadException.
         */
        protected Object parseValue(ReadContext context, Node node) throws ReadException {
            node.normalize();
            Node child = node.getFirstChild();
            if(child != null && child.getNodeType() == Node.TEXT_NODE) {
                return Boolean.valueOf(child.getNodeValue());
            } else {
                throw new ReadException("Invalid child content for value type bool");
            }
        }

        protected void setValue(ReadContext context, Object item, Object value) {
            // The cast matches the Boolean that parseValue returns.
            this.getAcceptor().setBool(item, ((Boolean)value).booleanValue());
        }
    }

    public static class LongDataParser extends DataParser {
        /**
         * Parses with Integer.valueOf and returns an Integer, so "42" gives 42, while
         * "3000000000", which is outside int range, throws NumberFormatException rather than
         * ReadException.
         */
        protected Object parseValue(ReadContext context, Node node) throws ReadException {
            node.normalize();
            Node child = node.getFirstChild();
            if(child != null && child.getNodeType() == Node.TEXT_NODE) {
                return Integer.valueOf(child.getNodeValue());
            } else {
                throw new ReadException("Invalid child content for value type long");
            }
        }

        protected void setValue(ReadContext context, Object item, Object value) {
            // Casts to Integer to match what parseValue returns, and stores through setInt.
            this.getAcceptor().setInt(item, ((Integer)value).intValue());
        }
    }

    public static class DoubleDataParser extends DataParser {
        /**
         * Double.valueOf accepts leading and trailing whitespace and forms such as "1e3", which
         * becomes 1000.0. Text that is not a number throws NumberFormatException, which is not a
         * ReadException.
         */
        protected Object parseValue(ReadContext context, Node node) throws ReadException {
            node.normalize();
            Node child = node.getFirstChild();
            if(child != null && child.getNodeType() == Node.TEXT_NODE) {
                return Double.valueOf(child.getNodeValue());
            } else {
                throw new ReadException("Invalid child content for value type double");
            }
        }

        protected void setValue(ReadContext context, Object item, Object value) {
            this.getAcceptor().setDouble(item, ((Double)value).doubleValue());
        }
    }

    public static class FloatDataParser extends DataParser {
        /**
         * Float.valueOf follows the same rules as the double parser but rounds to float precision.
         */
        protected Object parseValue(ReadContext context, Node node) throws ReadException {
            node.normalize();
            Node child = node.getFirstChild();
            if(child != null && child.getNodeType() == Node.TEXT_NODE) {
                return Float.valueOf(child.getNodeValue());
            } else {
                throw new ReadException("Invalid child content for value type float");
            }
        }

        protected void setValue(ReadContext context, Object item, Object value) {
            // Widens the float for setDouble, so 0.1f is stored as 0.10000000149011612 rather than
            // 0.1.
            this.getAcceptor().setDouble(item, ((Float)value).floatValue());
        }
    }

    public static class IntDataParser extends DataParser {
        /**
         * Integer.valueOf does not trim, so " 42" or "4.2" throws NumberFormatException, while
         * "42" gives 42.
         */
        protected Object parseValue(ReadContext context, Node node) throws ReadException {
            node.normalize();
            Node child = node.getFirstChild();
            if(child != null && child.getNodeType() == Node.TEXT_NODE) {
                return Integer.valueOf(child.getNodeValue());
            } else {
                throw new ReadException("Invalid child content for value type int");
            }
        }

        protected void setValue(ReadContext context, Object item, Object value) {
            this.getAcceptor().setInt(item, ((Integer)value).intValue());
        }
    }

    /**
     * Passes every writer event on to each registered listener in the order they were added. Each
     * method iterates over a copy, so listeners may add or remove listeners while an event is
     * being handled. An exception from one listener skips the rest for that event and propagates
     * to the writer.
     */
    static class CompositeGraphListener implements WriterEventListener, WriterEventSource {
        private List listeners = new LinkedList();

        CompositeGraphListener() {
        }

        public void onDocumentFinished(WriterEvent event) throws WriterException {
            if(this.listeners != null) {
                // Without the copy, a listener that removes itself during the event could break
                // iteration over the live list.
                ArrayList listeners = new ArrayList(this.listeners);
                Iterator it = listeners.iterator();

                while(it.hasNext()) {
                    WriterEventListener listener = (WriterEventListener)it.next();
                    listener.onDocumentFinished(event);
                }
            }

        }

        public void onDataFinished(WriterEvent event) throws WriterException {
            if(this.listeners != null) {
                ArrayList listeners = new ArrayList(this.listeners);
                Iterator it = listeners.iterator();

                while(it.hasNext()) {
                    WriterEventListener listener = (WriterEventListener)it.next();
                    listener.onDataFinished(event);
                }
            }

        }

        public void onNodeFinished(WriterEvent event) throws WriterException {
            if(this.listeners != null) {
                ArrayList listeners = new ArrayList(this.listeners);
                Iterator it = listeners.iterator();

                while(it.hasNext()) {
                    WriterEventListener listener = (WriterEventListener)it.next();
                    listener.onNodeFinished(event);
                }
            }

        }

        public void onEdgeStarting(WriterEvent event) throws WriterException {
            if(this.listeners != null) {
                ArrayList listeners = new ArrayList(this.listeners);
                Iterator it = listeners.iterator();

                while(it.hasNext()) {
                    WriterEventListener listener = (WriterEventListener)it.next();
                    listener.onEdgeStarting(event);
                }
            }

        }

        public void onEndpointStarting(WriterEvent event) throws WriterException {
            if(this.listeners != null) {
                ArrayList listeners = new ArrayList(this.listeners);
                Iterator it = listeners.iterator();

                while(it.hasNext()) {
                    WriterEventListener listener = (WriterEventListener)it.next();
                    listener.onEndpointStarting(event);
                }
            }

        }

        public void onNodeStarting(WriterEvent event) throws WriterException {
            if(this.listeners != null) {
                ArrayList listeners = new ArrayList(this.listeners);
                Iterator it = listeners.iterator();

                while(it.hasNext()) {
                    WriterEventListener listener = (WriterEventListener)it.next();
                    listener.onNodeStarting(event);
                }
            }

        }

        public void onEndpointFinished(WriterEvent event) throws WriterException {
            if(this.listeners != null) {
                ArrayList listeners = new ArrayList(this.listeners);
                Iterator it = listeners.iterator();

                while(it.hasNext()) {
                    WriterEventListener listener = (WriterEventListener)it.next();
                    listener.onEndpointFinished(event);
                }
            }

        }

        public void onPortFinished(WriterEvent event) throws WriterException {
            if(this.listeners != null) {
                ArrayList listeners = new ArrayList(this.listeners);
                Iterator it = listeners.iterator();

                while(it.hasNext()) {
                    WriterEventListener listener = (WriterEventListener)it.next();
                    listener.onPortFinished(event);
                }
            }

        }

        public void onGraphFinished(WriterEvent event) throws WriterException {
            if(this.listeners != null) {
                ArrayList listeners = new ArrayList(this.listeners);
                Iterator it = listeners.iterator();

                while(it.hasNext()) {
                    WriterEventListener listener = (WriterEventListener)it.next();
                    listener.onGraphFinished(event);
                }
            }

        }

        public void onPortStarting(WriterEvent event) throws WriterException {
            if(this.listeners != null) {
                ArrayList listeners = new ArrayList(this.listeners);
                Iterator it = listeners.iterator();

                while(it.hasNext()) {
                    WriterEventListener listener = (WriterEventListener)it.next();
                    listener.onPortStarting(event);
                }
            }

        }

        public void onDataStarting(WriterEvent event) throws WriterException {
            if(this.listeners != null) {
                ArrayList listeners = new ArrayList(this.listeners);
                Iterator it = listeners.iterator();

                while(it.hasNext()) {
                    WriterEventListener listener = (WriterEventListener)it.next();
                    listener.onDataStarting(event);
                }
            }

        }

        public void onEdgeFinished(WriterEvent event) throws WriterException {
            if(this.listeners != null) {
                ArrayList listeners = new ArrayList(this.listeners);
                Iterator it = listeners.iterator();

                while(it.hasNext()) {
                    WriterEventListener listener = (WriterEventListener)it.next();
                    listener.onEdgeFinished(event);
                }
            }

        }

        public void onHyperedgeStarting(WriterEvent event) throws WriterException {
            if(this.listeners != null) {
                ArrayList listeners = new ArrayList(this.listeners);
                Iterator it = listeners.iterator();

                while(it.hasNext()) {
                    WriterEventListener listener = (WriterEventListener)it.next();
                    listener.onHyperedgeStarting(event);
                }
            }

        }

        public void onHyperedgeFinished(WriterEvent event) throws WriterException {
            if(this.listeners != null) {
                ArrayList listeners = new ArrayList(this.listeners);
                Iterator it = listeners.iterator();

                while(it.hasNext()) {
                    WriterEventListener listener = (WriterEventListener)it.next();
                    listener.onHyperedgeFinished(event);
                }
            }

        }

        public void onDocumentStarting(WriterEvent event) throws WriterException {
            if(this.listeners != null) {
                ArrayList listeners = new ArrayList(this.listeners);
                Iterator it = listeners.iterator();

                while(it.hasNext()) {
                    WriterEventListener listener = (WriterEventListener)it.next();
                    listener.onDocumentStarting(event);
                }
            }

        }

        public void onGraphStarting(WriterEvent event) throws WriterException {
            if(this.listeners != null) {
                ArrayList listeners = new ArrayList(this.listeners);
                Iterator it = listeners.iterator();

                while(it.hasNext()) {
                    WriterEventListener listener = (WriterEventListener)it.next();
                    listener.onGraphStarting(event);
                }
            }

        }

        /**
         * Duplicates are kept, so a listener added twice is called twice per event.
         */
        public void addListener(WriterEventListener listener) {
            this.listeners.add(listener);
        }

        /**
         * List.remove drops only the first occurrence of the listener.
         */
        public void removeListener(WriterEventListener listener) {
            this.listeners.remove(listener);
        }
    }

    /**
     * Passes every read event on to each registered listener in the order they were added,
     * iterating over a copy. An exception from one listener skips the remaining ones and
     * propagates to the reader.
     */
    static class CompositeParserListener implements ReadEventListener, ReadEventHandler {
        private List listeners = new LinkedList();

        CompositeParserListener() {
        }

        public void onGraphFinished(ReadEvent event) throws ReadException {
            if(this.listeners != null) {
                // The copy lets a listener, such as one that runs once, remove itself during
                // dispatch without breaking iteration.
                ArrayList listeners = new ArrayList(this.listeners);
                Iterator it = listeners.iterator();

                while(it.hasNext()) {
                    ReadEventListener listener = (ReadEventListener)it.next();
                    listener.onGraphFinished(event);
                }
            }

        }

        public void onGraphStarting(ReadEvent event) throws ReadException {
            if(this.listeners != null) {
                ArrayList listeners = new ArrayList(this.listeners);
                Iterator it = listeners.iterator();

                while(it.hasNext()) {
                    ReadEventListener listener = (ReadEventListener)it.next();
                    listener.onGraphStarting(event);
                }
            }

        }

        public void onDataFinished(ReadEvent event) throws ReadException {
            if(this.listeners != null) {
                ArrayList listeners = new ArrayList(this.listeners);
                Iterator it = listeners.iterator();

                while(it.hasNext()) {
                    ReadEventListener listener = (ReadEventListener)it.next();
                    listener.onDataFinished(event);
                }
            }

        }

        public void onNodeStarting(ReadEvent event) throws ReadException {
            if(this.listeners != null) {
                ArrayList listeners = new ArrayList(this.listeners);
                Iterator it = listeners.iterator();

                while(it.hasNext()) {
                    ReadEventListener listener = (ReadEventListener)it.next();
                    listener.onNodeStarting(event);
                }
            }

        }

        public void onPortStarting(ReadEvent event) throws ReadException {
            if(this.listeners != null) {
                ArrayList listeners = new ArrayList(this.listeners);
                Iterator it = listeners.iterator();

                while(it.hasNext()) {
                    ReadEventListener listener = (ReadEventListener)it.next();
                    listener.onPortStarting(event);
                }
            }

        }

        public void onHyperedgeStarting(ReadEvent event) throws ReadException {
            if(this.listeners != null) {
                ArrayList listeners = new ArrayList(this.listeners);
                Iterator it = listeners.iterator();

                while(it.hasNext()) {
                    ReadEventListener listener = (ReadEventListener)it.next();
                    listener.onHyperedgeStarting(event);
                }
            }

        }

        public void onDocumentFinished(ReadEvent event) throws ReadException {
            if(this.listeners != null) {
                ArrayList listeners = new ArrayList(this.listeners);
                Iterator it = listeners.iterator();

                while(it.hasNext()) {
                    ReadEventListener listener = (ReadEventListener)it.next();
                    listener.onDocumentFinished(event);
                }
            }

        }

        public void onPortFinished(ReadEvent event) throws ReadException {
            if(this.listeners != null) {
                ArrayList listeners = new ArrayList(this.listeners);
                Iterator it = listeners.iterator();

                while(it.hasNext()) {
                    ReadEventListener listener = (ReadEventListener)it.next();
                    listener.onPortFinished(event);
                }
            }

        }

        public void onEdgeFinished(ReadEvent event) throws ReadException {
            if(this.listeners != null) {
                ArrayList listeners = new ArrayList(this.listeners);
                Iterator it = listeners.iterator();

                while(it.hasNext()) {
                    ReadEventListener listener = (ReadEventListener)it.next();
                    listener.onEdgeFinished(event);
                }
            }

        }

        public void onEndpointStarting(ReadEvent event) throws ReadException {
            if(this.listeners != null) {
                ArrayList listeners = new ArrayList(this.listeners);
                Iterator it = listeners.iterator();

                while(it.hasNext()) {
                    ReadEventListener listener = (ReadEventListener)it.next();
                    listener.onEndpointStarting(event);
                }
            }

        }

        public void onNodeFinished(ReadEvent event) throws ReadException {
            if(this.listeners != null) {
                ArrayList listeners = new ArrayList(this.listeners);
                Iterator it = listeners.iterator();

                while(it.hasNext()) {
                    ReadEventListener listener = (ReadEventListener)it.next();
                    listener.onNodeFinished(event);
                }
            }

        }

        public void onEndpointFinished(ReadEvent event) throws ReadException {
            if(this.listeners != null) {
                ArrayList listeners = new ArrayList(this.listeners);
                Iterator it = listeners.iterator();

                while(it.hasNext()) {
                    ReadEventListener listener = (ReadEventListener)it.next();
                    listener.onEndpointFinished(event);
                }
            }

        }

        public void onHyperedgeFinished(ReadEvent event) throws ReadException {
            if(this.listeners != null) {
                ArrayList listeners = new ArrayList(this.listeners);
                Iterator it = listeners.iterator();

                while(it.hasNext()) {
                    ReadEventListener listener = (ReadEventListener)it.next();
                    listener.onHyperedgeFinished(event);
                }
            }

        }

        public void onEdgeStarting(ReadEvent event) throws ReadException {
            if(this.listeners != null) {
                ArrayList listeners = new ArrayList(this.listeners);
                Iterator it = listeners.iterator();

                while(it.hasNext()) {
                    ReadEventListener listener = (ReadEventListener)it.next();
                    listener.onEdgeStarting(event);
                }
            }

        }

        public void onDocumentStarting(ReadEvent event) throws ReadException {
            if(this.listeners != null) {
                ArrayList listeners = new ArrayList(this.listeners);
                Iterator it = listeners.iterator();

                while(it.hasNext()) {
                    ReadEventListener listener = (ReadEventListener)it.next();
                    listener.onDocumentStarting(event);
                }
            }

        }

        public void onDataStarting(ReadEvent event) throws ReadException {
            if(this.listeners != null) {
                ArrayList listeners = new ArrayList(this.listeners);
                Iterator it = listeners.iterator();

                while(it.hasNext()) {
                    ReadEventListener listener = (ReadEventListener)it.next();
                    listener.onDataStarting(event);
                }
            }

        }

        /**
         * Duplicates are kept, so a listener added twice receives each read event twice.
         */
        public void addListener(ReadEventListener listener) {
            this.listeners.add(listener);
        }

        /**
         * Removes only the first occurrence of the listener.
         */
        public void removeListener(ReadEventListener listener) {
            this.listeners.remove(listener);
        }
    }
}

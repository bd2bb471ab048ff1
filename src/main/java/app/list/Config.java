package app.list;

import app.event.ListenerList;
import app.model.Graph;
import app.util.Maps;

import java.util.HashMap;

/**
 * A directed graph: nodes (Document2), edges (ElementId), cursors over both, data providers
 * registered under object keys, node and edge maps, and listeners told of each change.
 * Cursors survive the removal of the element they stand on.
 */
public class Config implements Graph {
    public static boolean breakMode;
    public static boolean altMode;
    public static boolean advance;
    public static boolean flip;

    Document2 firstNode;
    Document2 lastNode;
    int nodeCount;
    ElementId firstEdge;
    ElementId lastEdge;
    int edgeCount;
    private boolean indicesValid;
    private final HashMap dataProviders = new HashMap();
    private final ListenerList listeners = new ListenerList();

    public Config() {
    }

    public NodeIterator nodes() {
        return new NodeCursor(this);
    }

    public Cursor2 edges() {
        return new EdgeCursor(this, null, EdgeCursor.ALL);
    }

    public int nodeCount() {
        return this.nodeCount;
    }

    public int edgeCount() {
        return this.edgeCount;
    }

    public Document2 firstNode() {
        return this.firstNode;
    }

    public ElementId firstEdge() {
        return this.firstEdge;
    }

    /** Makes the node object; subclasses may give a subclass of Document2. */
    protected Document2 newNode() {
        return new Document2();
    }

    /** Makes the edge object; subclasses may give a subclass of ElementId. */
    protected ElementId newEdge(Document2 source, Document2 target) {
        return new ElementId();
    }

    public Document2 createNode() {
        Document2 v = newNode();
        v.graph = this;
        linkNode(v);
        fire(GraphEvent.NODE_CREATED, v);
        return v;
    }

    /** Creates an edge; it is appended to the out-list of s and the in-list of t. */
    public ElementId createEdge(Document2 s, Document2 t) {
        return insertEdge(null, s, null, 0, t, null, 0);
    }

    /**
     * Creates an edge from s to t. In the out-list of s it goes after sRef (sDir 0) or before
     * it (sDir 1), in the in-list of t after or before tRef likewise; a null reference puts
     * it at the end. The template is the edge the new one is made after.
     */
    public ElementId insertEdge(ElementId template, Document2 s, ElementId sRef, int sDir,
            Document2 t, ElementId tRef, int tDir) {
        ElementId e = newEdge(s, t);
        e.graph = this;
        e.source = s;
        e.target = t;
        linkEdge(e);
        s.linkOut(e, sRef == null ? s.lastOut : sDir == 0 ? sRef : sRef.outPrev);
        t.linkIn(e, tRef == null ? t.lastIn : tDir == 0 ? tRef : tRef.inPrev);
        fire(GraphEvent.EDGE_CREATED, e);
        return e;
    }

    /** The edge from a to b; one is created if there is none. */
    public ElementId edgeBetween(Document2 a, Document2 b) {
        for (ElementId e = a.firstOut; e != null; e = e.outNext) {
            if (e.target == b) {
                return e;
            }
        }
        return createEdge(a, b);
    }

    /** Removes v with its edges. v keeps its identity and may be re-inserted. */
    public void removeNode(Document2 v) {
        while (v.firstOut != null) {
            removeEdge(v.firstOut);
        }
        while (v.firstIn != null) {
            removeEdge(v.firstIn);
        }
        if (v.prevNode == null) {
            this.firstNode = v.nextNode;
        } else {
            v.prevNode.nextNode = v.nextNode;
        }
        if (v.nextNode == null) {
            this.lastNode = v.prevNode;
        } else {
            v.nextNode.prevNode = v.prevNode;
        }
        v.removed = true;
        this.nodeCount--;
        this.indicesValid = false;
        fire(GraphEvent.NODE_REMOVED, v);
    }

    /** Removes e. e keeps its identity and may be re-inserted. */
    public void removeEdge(ElementId e) {
        e.source.unlinkOut(e);
        e.target.unlinkIn(e);
        if (e.prevEdge == null) {
            this.firstEdge = e.nextEdge;
        } else {
            e.prevEdge.nextEdge = e.nextEdge;
        }
        if (e.nextEdge == null) {
            this.lastEdge = e.prevEdge;
        } else {
            e.nextEdge.prevEdge = e.prevEdge;
        }
        e.removed = true;
        this.edgeCount--;
        this.indicesValid = false;
        fire(GraphEvent.EDGE_REMOVED, e);
    }

    /** Puts a removed node back at the end of the node list. */
    public void reInsertNode(Document2 v) {
        linkNode(v);
        v.removed = false;
        fire(GraphEvent.NODE_CREATED, v);
    }

    /** Puts a removed edge back between its old ends, at the end of their lists. */
    public void reInsertEdge(ElementId e) {
        linkEdge(e);
        e.source.linkOut(e, e.source.lastOut);
        e.target.linkIn(e, e.target.lastIn);
        e.removed = false;
        fire(GraphEvent.EDGE_CREATED, e);
    }

    /** Gives e the new ends; it is appended to their lists. */
    public void changeEdge(ElementId e, Document2 newSource, Document2 newTarget) {
        e.source.unlinkOut(e);
        e.target.unlinkIn(e);
        e.source = newSource;
        e.target = newTarget;
        newSource.linkOut(e, newSource.lastOut);
        newTarget.linkIn(e, newTarget.lastIn);
        fire(GraphEvent.EDGE_CHANGED, e);
    }

    public void clear() {
        while (this.lastNode != null) {
            removeNode(this.lastNode);
        }
    }

    private void linkNode(Document2 v) {
        v.nextNode = null;
        v.prevNode = this.lastNode;
        if (this.lastNode == null) {
            this.firstNode = v;
        } else {
            this.lastNode.nextNode = v;
        }
        this.lastNode = v;
        v.index = this.nodeCount++;
    }

    private void linkEdge(ElementId e) {
        e.nextEdge = null;
        e.prevEdge = this.lastEdge;
        if (this.lastEdge == null) {
            this.firstEdge = e;
        } else {
            this.lastEdge.nextEdge = e;
        }
        this.lastEdge = e;
        e.index = this.edgeCount++;
    }

    /** Numbers nodes and edges again after a removal. */
    void updateIndices() {
        if (this.indicesValid) {
            return;
        }
        int i = 0;
        for (Document2 v = this.firstNode; v != null; v = v.nextNode) {
            v.index = i++;
        }
        i = 0;
        for (ElementId e = this.firstEdge; e != null; e = e.nextEdge) {
            e.index = i++;
        }
        this.indicesValid = true;
    }

    /** The provider registered under key, or null. */
    public Predicate getDataProvider(Object key) {
        return (Predicate) this.dataProviders.get(key);
    }

    /** Registers p under key, replacing an earlier provider. */
    public void addDataProvider(Object key, Predicate p) {
        this.dataProviders.put(key, p);
    }

    public void removeDataProvider(Object key) {
        this.dataProviders.remove(key);
    }

    public EdgeMap createEdgeMap() {
        return new Maps.DataMap(new HashMap());
    }

    public void disposeEdgeMap(EdgeMap map) {
        ((Maps.DataMap) map).clear();
    }

    public DistanceMap createNodeMap() {
        return new Maps.DataMap(new HashMap());
    }

    public void disposeNodeMap(DistanceMap map) {
        ((Maps.DataMap) map).clear();
    }

    public void addListener(GraphListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(GraphListener listener) {
        this.listeners.remove(listener);
    }

    private void fire(int type, Object element) {
        if (this.listeners.isEmpty()) {
            return;
        }
        GraphEvent event = new GraphEvent(this, type, element);
        Object[] all = this.listeners.getListeners();
        for (int i = 0; i < all.length; i++) {
            ((GraphListener) all[i]).onGraphEvent(event);
        }
    }

    /** Walks the nodes of a graph; it skips nodes removed after it stepped past them. */
    static class NodeCursor implements NodeIterator {
        private final Config graph;
        private Document2 node;

        NodeCursor(Config graph) {
            this.graph = graph;
            this.node = graph.firstNode;
        }

        public boolean ok() {
            return this.node != null;
        }

        public Document2 node() {
            return this.node;
        }

        public void next() {
            do {
                this.node = this.node.nextNode;
            } while (this.node != null && this.node.removed);
        }

        public void prev() {
            do {
                this.node = this.node.prevNode;
            } while (this.node != null && this.node.removed);
        }

        public void toFirst() {
            this.node = this.graph.firstNode;
        }

        public void toLast() {
            this.node = this.graph.lastNode;
        }

        public int size() {
            return this.graph.nodeCount;
        }
    }

    /** Walks all edges of a graph, or the out- or in-edges of a node. */
    static class EdgeCursor implements Cursor2 {
        static final int ALL = 0;
        static final int OUT = 1;
        static final int IN = 2;
        private final Config graph;
        private final Document2 node;
        private final int kind;
        private ElementId edge;

        EdgeCursor(Config graph, Document2 node, int kind) {
            this.graph = graph;
            this.node = node;
            this.kind = kind;
            toFirst();
        }

        public boolean ok() {
            return this.edge != null;
        }

        public ElementId edge() {
            return this.edge;
        }

        public void next() {
            do {
                this.edge = this.kind == ALL ? this.edge.nextEdge
                        : this.kind == OUT ? this.edge.outNext : this.edge.inNext;
            } while (this.edge != null && this.edge.removed);
        }

        public void prev() {
            do {
                this.edge = this.kind == ALL ? this.edge.prevEdge
                        : this.kind == OUT ? this.edge.outPrev : this.edge.inPrev;
            } while (this.edge != null && this.edge.removed);
        }

        public void toFirst() {
            this.edge = this.kind == ALL ? this.graph.firstEdge
                    : this.kind == OUT ? this.node.firstOut : this.node.firstIn;
        }

        public void toLast() {
            this.edge = this.kind == ALL ? this.graph.lastEdge
                    : this.kind == OUT ? this.node.lastOut : this.node.lastIn;
        }

        public int size() {
            return this.kind == ALL ? this.graph.edgeCount
                    : this.kind == OUT ? this.node.outDegree : this.node.inDegree;
        }
    }
}

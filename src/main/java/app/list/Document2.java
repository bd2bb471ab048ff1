package app.list;

import app.util.Sorter;

import java.util.Comparator;

/**
 * A node of a Config. A removed node keeps its links, so a cursor standing on it can still
 * move on.
 */
public class Document2 {
    Config graph;
    Document2 prevNode;
    Document2 nextNode;
    ElementId firstOut;
    ElementId lastOut;
    ElementId firstIn;
    ElementId lastIn;
    int outDegree;
    int inDegree;
    int index;
    boolean removed;

    public Document2() {
    }

    /** The position in the graph's node list, from 0. */
    public int index() {
        this.graph.updateIndices();
        return this.index;
    }

    public int degree() {
        return this.outDegree + this.inDegree;
    }

    public int outDegree() {
        return this.outDegree;
    }

    public int inDegree() {
        return this.inDegree;
    }

    /** The number of out-edges (children). */
    public int size() {
        return this.outDegree;
    }

    public ElementId firstOutEdge() {
        return this.firstOut;
    }

    public ElementId firstInEdge() {
        return this.firstIn;
    }

    public ElementId firstEdge() {
        return this.firstOut;
    }

    public ElementId lastEdge() {
        return this.lastOut;
    }

    public Cursor2 outEdges() {
        return new Config.EdgeCursor(this.graph, this, Config.EdgeCursor.OUT);
    }

    public Cursor2 inEdges() {
        return new Config.EdgeCursor(this.graph, this, Config.EdgeCursor.IN);
    }

    /** All adjacent edges: the out-edges, then the in-edges that are no self-loops. */
    public Cursor2 edges() {
        EdgeList list = new EdgeList();
        for (ElementId e = this.firstOut; e != null; e = e.outNext) {
            list.add(e);
        }
        for (ElementId e = this.firstIn; e != null; e = e.inNext) {
            if (!e.isSelfLoop()) {
                list.add(e);
            }
        }
        return list.edges();
    }

    /** Sorts the out-edges; the comparator is given ElementId values. */
    public void sortEdges(Comparator comparator) {
        Object[] edges = new Object[this.outDegree];
        int i = 0;
        for (ElementId e = this.firstOut; e != null; e = e.outNext) {
            edges[i++] = e;
        }
        Sorter.sort(edges, comparator);
        this.firstOut = null;
        this.lastOut = null;
        this.outDegree = 0;
        for (i = 0; i < edges.length; i++) {
            linkOut((ElementId) edges[i], this.lastOut);
        }
    }

    /** Links e into the out-list after ref (first if ref is null). */
    void linkOut(ElementId e, ElementId ref) {
        e.outPrev = ref;
        e.outNext = ref == null ? this.firstOut : ref.outNext;
        if (e.outNext == null) {
            this.lastOut = e;
        } else {
            e.outNext.outPrev = e;
        }
        if (ref == null) {
            this.firstOut = e;
        } else {
            ref.outNext = e;
        }
        this.outDegree++;
    }

    /** Links e into the in-list after ref (first if ref is null). */
    void linkIn(ElementId e, ElementId ref) {
        e.inPrev = ref;
        e.inNext = ref == null ? this.firstIn : ref.inNext;
        if (e.inNext == null) {
            this.lastIn = e;
        } else {
            e.inNext.inPrev = e;
        }
        if (ref == null) {
            this.firstIn = e;
        } else {
            ref.inNext = e;
        }
        this.inDegree++;
    }

    void unlinkOut(ElementId e) {
        if (e.outPrev == null) {
            this.firstOut = e.outNext;
        } else {
            e.outPrev.outNext = e.outNext;
        }
        if (e.outNext == null) {
            this.lastOut = e.outPrev;
        } else {
            e.outNext.outPrev = e.outPrev;
        }
        this.outDegree--;
    }

    void unlinkIn(ElementId e) {
        if (e.inPrev == null) {
            this.firstIn = e.inNext;
        } else {
            e.inPrev.inNext = e.inNext;
        }
        if (e.inNext == null) {
            this.lastIn = e.inPrev;
        } else {
            e.inNext.inPrev = e.inPrev;
        }
        this.inDegree--;
    }

    /** The graph that holds this node. */
    public Config getGraph() {
        return this.graph;
    }

    public Object getParent() {
        return this.graph;
    }
}

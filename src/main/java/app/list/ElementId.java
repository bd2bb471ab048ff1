package app.list;

/**
 * An edge of a Config. Edges are compared by identity. A removed edge keeps its links, so a
 * cursor standing on it can still move on.
 */
public class ElementId {
    Config graph;
    Document2 source;
    Document2 target;
    ElementId prevEdge;
    ElementId nextEdge;
    ElementId outPrev;
    ElementId outNext;
    ElementId inPrev;
    ElementId inNext;
    int index;
    boolean removed;

    public ElementId() {
    }

    public Document2 source() {
        return this.source;
    }

    public Document2 target() {
        return this.target;
    }

    public ElementId nextOutEdge() {
        return this.outNext;
    }

    public ElementId nextInEdge() {
        return this.inNext;
    }

    /** The next out-edge of the source. */
    public ElementId next() {
        return this.outNext;
    }

    public boolean isSelfLoop() {
        return this.source == this.target;
    }

    public Config getGraph() {
        return this.graph;
    }

    /** The position in the graph's edge list, from 0. */
    public int index() {
        this.graph.updateIndices();
        return this.index;
    }
}

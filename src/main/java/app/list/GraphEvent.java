/*
 * Records one graph change: the graph, an int type code and the node or edge concerned. All three
 * are set once in the constructor.
 */
package app.list;

/** A change of a graph: a node or edge was created, removed or re-linked. */
public class GraphEvent {
    /**
     * Type codes 0 to 4 for getType. Nothing here checks that a constructor's type argument is one
     * of them.
     */
    public static final int NODE_CREATED = 0;
    public static final int NODE_REMOVED = 1;
    public static final int EDGE_CREATED = 2;
    public static final int EDGE_REMOVED = 3;
    public static final int EDGE_CHANGED = 4;

    private final Config graph;
    private final int type;
    private final Object element;

    public GraphEvent(Config graph, int type, Object element) {
        this.graph = graph;
        this.type = type;
        this.element = element;
    }

    public Config getGraph() {
        return this.graph;
    }

    public int getType() {
        return this.type;
    }

    public Object getElement() {
        return this.element;
    }
}

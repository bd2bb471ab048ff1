package app.layout.tree;

import app.layout.LayoutGraph;
import app.list.Document2;
import app.list.Predicate;

import java.util.Comparator;
import java.util.List;

/** Base of the node placers: the placement state of the current call and the tree layout hooks. */
public abstract class NodePlacer implements ChildPlacer {
    protected Predicate nodeData;
    protected Predicate edgeData;
    protected LayoutGraph context;
    protected List assistantEdges;
    protected final Config scope;
    protected double scale = 1;

    public NodePlacer(Config scope) {
        this.scope = scope;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    /** A layerer that changes the tree around the node before placement, or null for none. */
    public Layerer createAssistantLayerer(PlacementData data, LayoutGraph graph, Document2 node) {
        return null;
    }

    /** The order of each node's out-edges, or null to keep it. */
    public Comparator getEdgeComparator() {
        return null;
    }
}

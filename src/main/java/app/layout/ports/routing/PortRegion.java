package app.layout.ports.routing;

import app.list.Config;
import app.list.Document2;

/** The node hierarchy of a view graph; this holds only its layout side. */
public class PortRegion {
    private final Config root;

    public PortRegion(Config root) {
        this.root = root;
    }

    /** True if the node lies in the graph of this hierarchy. */
    public boolean contains(Document2 node) {
        return node.getGraph() == root;
    }
}

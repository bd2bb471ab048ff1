// Plain version of the layout engine (see LayoutEngine): writes positions to a copy and its source.
package app.layout.engine;

import app.graph.CopiedLayoutGraph;
import app.layout.LayoutGraph;
import app.list.Document2;
import app.model.Graph;

import java.util.List;

/**
 * For a copied graph: publishes the engine's positions as a snapshot to the copy and then to
 * the nodes of its source, when the source is a layout graph.
 */
public class SnapshotFeature extends Feature {

    private final LayoutEngine engine;

    public SnapshotFeature(LayoutEngine engine) {
        this.engine = engine;
    }

    protected void write(LayoutEngine running) {
        if (!(engine.getGraph() instanceof CopiedLayoutGraph)) return;
        CopiedLayoutGraph copy = (CopiedLayoutGraph)engine.getGraph();
        Graph source = copy.getSource();
        List states = engine.getStates();
        for (int i = 0; i < states.size(); i++) {
            NodeState s = (NodeState)states.get(i);
            copy.setLocation(s.node, s.x, s.y);
            Object original = copy.getOriginal(s.node);
            if (source instanceof LayoutGraph && original instanceof Document2) {
                ((LayoutGraph)source).setLocation((Document2)original, s.x, s.y);
            }
        }
    }
}

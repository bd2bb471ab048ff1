// Plain version of the layout engine (see LayoutEngine): writes positions to the laid-out graph.
package app.layout.engine;

import app.layout.LayoutGraph;

import java.util.List;

/**
 * Writes the engine's positions straight to the graph it lays out.
 */
public class DirectFeature extends Feature {

    protected void write(LayoutEngine engine) {
        LayoutGraph graph = engine.getGraph();
        List states = engine.getStates();
        for (int i = 0; i < states.size(); i++) {
            NodeState s = (NodeState)states.get(i);
            graph.setLocation(s.node, s.x, s.y);
        }
    }
}

package app.base;

import app.list.Config;
import app.list.Cursor2;
import app.list.Document2;
import app.list.ElementId;

import java.util.ArrayList;

/** Hides nodes with their edges and puts them back, with their old identity. */
public class GraphHider {
    private final Config graph;
    private final ArrayList hidden = new ArrayList();

    public GraphHider(Config graph) {
        this.graph = graph;
    }

    public Config getGraph() {
        return this.graph;
    }

    /** Removes v and its edges from the graph. */
    public void hide(Document2 v) {
        ArrayList batch = new ArrayList();
        batch.add(v);
        for (Cursor2 c = v.edges(); c.ok(); c.next()) {
            batch.add(c.edge());
        }
        this.graph.removeNode(v);
        this.hidden.add(batch);
    }

    /** Re-inserts all hidden elements: the last hidden node first, each with its edges. */
    public void unhideAll() {
        for (int i = this.hidden.size() - 1; i >= 0; i--) {
            ArrayList batch = (ArrayList) this.hidden.get(i);
            this.graph.reInsertNode((Document2) batch.get(0));
            for (int j = 1; j < batch.size(); j++) {
                this.graph.reInsertEdge((ElementId) batch.get(j));
            }
        }
        this.hidden.clear();
    }
}

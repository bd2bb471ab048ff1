// Plain version of the layout engine (see LayoutEngine): keeps a copied graph in line with its source.
package app.layout.engine;

import app.graph.CopiedLayoutGraph;
import app.list.GraphEvent;
import app.list.GraphListener;

/**
 * Listens to the source of a copied graph: a change queues one refresh of the copy on the
 * engine, which then takes up the copy's new nodes and edges.
 */
public class GraphSyncListener implements GraphListener {

    private final LayoutEngine engine;
    private final CopiedLayoutGraph copy;
    private boolean pending;

    public GraphSyncListener(LayoutEngine engine, CopiedLayoutGraph copy) {
        this.engine = engine;
        this.copy = copy;
    }

    public synchronized void onGraphEvent(GraphEvent event) {
        if (pending) return;
        pending = true;
        engine.getCommandQueue().post(new Runnable() {
            public void run() {
                synchronized (GraphSyncListener.this) {
                    pending = false;
                }
                copy.refresh();
            }
        });
    }
}

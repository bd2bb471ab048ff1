package app.io.graphml.writer;

import app.list.Config;
import io.graphml.KeyTarget;
import xml.dom.writer.WriteContext;

/**
 * What the ItemWriters are called with: the key definitions (no item) or one graph, node or edge
 * (the item and its KeyTarget).
 */
public class WriteItem {
    private final WriteContext context;
    private final Object item;
    private final KeyTarget target;

    public WriteItem(WriteContext context, Object item, KeyTarget target) {
        this.context = context;
        this.item = item;
        this.target = target;
    }

    public WriteContext getContext() {
        return context;
    }

    public Object getItem() {
        return item;
    }

    public KeyTarget getTarget() {
        return target;
    }

    public Config getGraph() {
        return context.getGraph();
    }
}

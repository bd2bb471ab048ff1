/*
 * Writes one GraphML key in two phases, driven by the items the writer hands in, and the predicate
 * filters both phases. A null item marks the definition phase: the key is created, stored in the
 * write context under this writer and added to the document's keys. Later items whose target
 * matches fetch that stored key. They write their data from a provider created afresh for each
 * item.
 */
package io.graphml;

import app.io.graphml.writer.GraphKey;
import app.io.graphml.writer.ItemWriter;
import app.io.graphml.writer.WriteItem;
import xml.dom.writer.WriteContext;
import xml.dom.writer.WriterException;

/**
 * Writes one key of GraphMLHandler: its definition once per document, then a &lt;data&gt; for
 * each graph, node or edge of its target.
 */
public class GraphMLNode implements ItemWriter {
    private final GraphMLHandler.GraphPredicate predicate;
    private final GraphMLHandler.GraphDataFactory keys;
    private final GraphMLHandler.DataProviderFactory providers;
    private final KeyTarget target;

    GraphMLNode(GraphMLHandler handler, GraphMLHandler.GraphPredicate predicate,
        GraphMLHandler.GraphDataFactory keys, GraphMLHandler.DataProviderFactory providers,
        KeyTarget target) {
        this.predicate = predicate;
        this.keys = keys;
        this.providers = providers;
        this.target = target;
    }

    public void write(WriteItem item) throws WriterException {
        if (!predicate.accept(item)) {
            return;
        }
        WriteContext context = item.getContext();
        // A null item means definition. The key is remembered in the context so that later data
        // items of the same document can find it.
        if (item.getItem() == null) {
            GraphKey key = keys.create(item);
            context.addAttribute(this, key);
            context.addKey(key);
        } else if (target == KeyTarget.ALL || target == item.getTarget()) {
            GraphKey key = (GraphKey) context.getAttribute(this);
            // A missing key means no definition was stored in this context, for instance because
            // the predicate refused it then, so no data is written.
            if (key != null) {
                key.writeData(item, providers.create(item));
            }
        }
    }
}

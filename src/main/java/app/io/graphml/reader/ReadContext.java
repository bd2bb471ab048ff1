package app.io.graphml.reader;

import app.list.Config;

/**
 * The state of one read: the reader and the graph read into.
 */
public class ReadContext {
    private final GraphReader reader;
    private final Config graph;

    public ReadContext(GraphReader reader, Config graph) {
        this.reader = reader;
        this.graph = graph;
    }

    public GraphReader getReader() {
        return reader;
    }

    public Config getGraph() {
        return graph;
    }

    public ReadEventHandler getReadEvents() {
        return reader.getReadEvents();
    }
}

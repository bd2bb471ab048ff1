package app.io.graphml.writer;

import xml.dom.writer.WriteContext;

/**
 * A part of the document being written: the context and the graph, node or edge it belongs to.
 */
public class WriterEvent {
    public static final int DOCUMENT = 0;
    public static final int GRAPH = 1;
    public static final int NODE = 2;
    public static final int EDGE = 3;
    public static final int DATA = 4;

    private final WriteContext context;
    private final Object item;

    public WriterEvent(WriteContext context, Object item) {
        this.context = context;
        this.item = item;
    }

    public WriteContext getContext() {
        return context;
    }

    public Object getItem() {
        return item;
    }
}

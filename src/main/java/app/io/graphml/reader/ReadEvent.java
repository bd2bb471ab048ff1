/*
 * Carries the read context, the DOM element and the built item given to each read callback. The
 * int constants select which callback GraphReader's fireEvent invokes.
 */
package app.io.graphml.reader;

import org.w3c.dom.Element;

/**
 * A part of the document being read: the element and the graph element it gave.
 */
public class ReadEvent {
    public static final int DOCUMENT = 0;
    public static final int GRAPH = 1;
    public static final int NODE = 2;
    public static final int EDGE = 3;
    public static final int DATA = 4;

    private final ReadContext context;
    private final Element element;
    /**
     * For document and graph events this is the graph. For data events it is the node, edge or
     * graph that owns the data.
     */
    private final Object item;

    public ReadEvent(ReadContext context, Element element, Object item) {
        this.context = context;
        this.element = element;
        this.item = item;
    }

    public ReadContext getContext() {
        return context;
    }

    public Element getElement() {
        return element;
    }

    public Object getItem() {
        return item;
    }
}

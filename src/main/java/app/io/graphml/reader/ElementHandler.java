/*
 * Joins the read-event and element callbacks with empty default bodies. An implementation
 * overrides only the events it needs, and one object can be registered both as a read listener and
 * as an element listener.
 */
package app.io.graphml.reader;

/**
 * A read event listener and element event listener that does nothing unless a method is
 * overridden.
 */
public interface ElementHandler extends ReadEventListener, ElementEventListener {
    /**
     * If this leaves the context unhandled, GraphReader.handleElement passes the element on to the
     * next listener. Setting a result claims the element.
     */
    default void handle(ReaderContext context) throws ReadException {
    }

    default void onDocumentStarting(ReadEvent event) throws ReadException {
    }

    default void onDocumentFinished(ReadEvent event) throws ReadException {
    }

    default void onGraphStarting(ReadEvent event) throws ReadException {
    }

    default void onGraphFinished(ReadEvent event) throws ReadException {
    }

    default void onNodeStarting(ReadEvent event) throws ReadException {
    }

    default void onNodeFinished(ReadEvent event) throws ReadException {
    }

    default void onEdgeStarting(ReadEvent event) throws ReadException {
    }

    default void onEdgeFinished(ReadEvent event) throws ReadException {
    }

    /**
     * GraphReader's fireEvent dispatches only document, graph, node, edge and data events, so it
     * never reaches the port, hyperedge and endpoint defaults.
     */
    default void onPortStarting(ReadEvent event) throws ReadException {
    }

    default void onPortFinished(ReadEvent event) throws ReadException {
    }

    default void onDataStarting(ReadEvent event) throws ReadException {
    }

    default void onDataFinished(ReadEvent event) throws ReadException {
    }

    default void onHyperedgeStarting(ReadEvent event) throws ReadException {
    }

    default void onHyperedgeFinished(ReadEvent event) throws ReadException {
    }

    default void onEndpointStarting(ReadEvent event) throws ReadException {
    }

    default void onEndpointFinished(ReadEvent event) throws ReadException {
    }
}

/*
 * Callbacks fired in matched start and finish pairs. The data events of a node or edge are nested
 * between that item's own start and finish.
 */
package app.io.graphml.reader;

/**
 * Called before and after each part of a GraphML document is read.
 */
public interface ReadEventListener {
    void onDocumentStarting(ReadEvent event) throws ReadException;

    void onDocumentFinished(ReadEvent event) throws ReadException;

    void onGraphStarting(ReadEvent event) throws ReadException;

    void onGraphFinished(ReadEvent event) throws ReadException;

    void onNodeStarting(ReadEvent event) throws ReadException;

    void onNodeFinished(ReadEvent event) throws ReadException;

    void onEdgeStarting(ReadEvent event) throws ReadException;

    void onEdgeFinished(ReadEvent event) throws ReadException;

    /**
     * GraphReader's dispatch has no case for ports, hyperedges or endpoints, so it never calls
     * these six methods. ElementHandler gives them empty defaults.
     */
    void onPortStarting(ReadEvent event) throws ReadException;

    void onPortFinished(ReadEvent event) throws ReadException;

    void onDataStarting(ReadEvent event) throws ReadException;

    void onDataFinished(ReadEvent event) throws ReadException;

    void onHyperedgeStarting(ReadEvent event) throws ReadException;

    void onHyperedgeFinished(ReadEvent event) throws ReadException;

    void onEndpointStarting(ReadEvent event) throws ReadException;

    void onEndpointFinished(ReadEvent event) throws ReadException;
}

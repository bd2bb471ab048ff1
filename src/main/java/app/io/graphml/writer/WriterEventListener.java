/*
 * Write-side counterpart of ReadEventListener with the same start and finish pairs. Each call
 * receives a WriterEvent carrying the write context and the item.
 */
package app.io.graphml.writer;

import xml.dom.writer.WriterException;

/**
 * Called before and after each part of a GraphML document is written.
 */
public interface WriterEventListener {
    void onDocumentStarting(WriterEvent event) throws WriterException;

    void onDocumentFinished(WriterEvent event) throws WriterException;

    void onGraphStarting(WriterEvent event) throws WriterException;

    void onGraphFinished(WriterEvent event) throws WriterException;

    void onNodeStarting(WriterEvent event) throws WriterException;

    void onNodeFinished(WriterEvent event) throws WriterException;

    void onEdgeStarting(WriterEvent event) throws WriterException;

    void onEdgeFinished(WriterEvent event) throws WriterException;

    void onPortStarting(WriterEvent event) throws WriterException;

    void onPortFinished(WriterEvent event) throws WriterException;

    /**
     * GraphKey.writeData requests this pair through its context around each value, passing the
     * item the data belongs to.
     */
    void onDataStarting(WriterEvent event) throws WriterException;

    void onDataFinished(WriterEvent event) throws WriterException;

    void onHyperedgeStarting(WriterEvent event) throws WriterException;

    void onHyperedgeFinished(WriterEvent event) throws WriterException;

    void onEndpointStarting(WriterEvent event) throws WriterException;

    void onEndpointFinished(WriterEvent event) throws WriterException;
}

package app.io.graphml.reader;

/**
 * Reads a value from an element of a &lt;data&gt;: it sets the context's result when it knows the
 * element.
 */
public interface ElementEventListener {
    void handle(ReaderContext context) throws ReadException;
}

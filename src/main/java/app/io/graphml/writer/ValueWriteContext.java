package app.io.graphml.writer;

/**
 * What a GraphKey reads and writes a value with: the writer and the element being written.
 */
public interface ValueWriteContext {
    ContentWriter getWriter();

    WriteItem getScope();
}

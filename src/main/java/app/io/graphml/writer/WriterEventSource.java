/*
 * Registers and removes writer listeners for the events of a write.
 */
package app.io.graphml.writer;

public interface WriterEventSource {
    void addListener(WriterEventListener listener);

    void removeListener(WriterEventListener listener);
}

/*
 * Adds or removes read listeners. GraphReader's implementation edits its own listener list.
 */
package app.io.graphml.reader;

public interface ReadEventHandler {
    void addListener(ReadEventListener listener);

    void removeListener(ReadEventListener listener);
}

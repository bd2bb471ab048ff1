package app.dragdrop;

/**
 * A view (or other part) registered with a Graph as its current one; run() brings it up to date
 * with the graph.
 */
public interface Resource {
    void run();
}

package app.list;

/** Is told of the changes of a graph (see Config.addListener). */
public interface GraphListener {
    void onGraphEvent(GraphEvent event);
}

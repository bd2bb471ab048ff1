package app.dragdrop;

import app.list.Document2;
import app.list.EntityId;
import app.list.NodeIterator;

/**
 * What lies under a world point of a view: the node whose figure contains it.
 */
public class HitInfo {

    /** Type mask bit: test the nodes. */
    public static final int NODES = 4;

    private Document2 document;
    private EntityId entityId;

    public HitInfo(EditorView view, double x, double y, boolean topmost) {
        this(view, x, y, topmost, -1);
    }

    /**
     * With topmost set the node painted last wins, else the first node found.
     */
    public HitInfo(EditorView view, double x, double y, boolean topmost, int types) {
        if ((types & NODES) == 0)
            return;
        Graph graph = view.getGraph();
        for (NodeIterator it = graph.nodes(); it.ok(); it.next()) {
            Figure figure = graph.getFigureFor(it.node());
            if (figure.isVisible() && figure.containsPoint(x, y)) {
                document = it.node();
                if (!topmost)
                    break;
            }
        }
        if (document != null)
            entityId = view.getModel().forDocument(document);
    }

    public boolean isHit() {
        return document != null;
    }

    public Document2 getDocument() {
        return document;
    }

    public Document2 getHandle() {
        return document;
    }

    /**
     * The view model's entry of the hit node, or null.
     */
    public EntityId getEntityId() {
        return entityId;
    }

}

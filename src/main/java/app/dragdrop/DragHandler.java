package app.dragdrop;

import java.awt.Rectangle;
import java.util.ArrayList;

/**
 * Repaints the part of a view that the drawables of a drag cover: refreshView repaints the union
 * of the bounds they had at the last call and the bounds they have now.
 */
public class DragHandler {
    private final EditorView view;
    private final ArrayList entities = new ArrayList();
    private Rectangle painted;

    public DragHandler(EditorView view) {
        this.view = view;
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public void refreshView() {
        Rectangle now = null;
        for (int i = 0; i < entities.size(); i++) {
            Rectangle bounds = ((Entity) entities.get(i)).getBounds();
            if (bounds.width >= 0) {
                now = now == null ? new Rectangle(bounds) : now.union(bounds);
            }
        }
        Rectangle dirty = painted == null ? now : now == null ? painted : painted.union(now);
        painted = now;
        if (dirty != null) {
            int x = view.toViewX(dirty.x);
            int y = view.toViewY(dirty.y);
            view.getComponent().repaint(x - 2, y - 2, view.toViewX(dirty.x + dirty.width) - x + 4,
                view.toViewY(dirty.y + dirty.height) - y + 4);
        }
    }
}

package app.dragdrop;

/**
 * An interactive drawable: it offers a selection model for a point that hits it.
 */
public interface Element2 extends Entity {

    /**
     * Returns the model that handles the mouse at world point (x, y), or null when (x, y) misses.
     */
    SelectionModel selectionAt(EditorView view, double x, double y, HitInfo hit);

}

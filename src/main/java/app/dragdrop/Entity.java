package app.dragdrop;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * A drawable that a view paints beside the graph, in world coordinates.
 */
public interface Entity {

    /**
     * The world bounds; a width of -1 means there is nothing to paint.
     */
    Rectangle getBounds();

    void paint(Graphics2D g);

}

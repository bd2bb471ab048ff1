/*
 * Paints a given Graph onto a Graphics2D; implementations choose what to draw.
 */
package app.dragdrop;

import java.awt.Graphics2D;

public interface Renderer {

    void paint(Graphics2D g, Graph graph);

}

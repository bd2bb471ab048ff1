package app.dragdrop;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics2D;

/**
 * Paints the preview of a dragged figure: the figure, half transparent.
 */
public class PreviewRenderer {

    public static void paint(Graphics2D g, Figure figure) {
        Composite old = g.getComposite();
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
        figure.paintSafely(g);
        g.setComposite(old);
    }
}

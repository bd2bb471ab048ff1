package app.dragdrop;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * A group node figure: a box like the default figure with a header band across its top.
 */
public class Group extends GraphBuilder {
    public Group() {
    }

    public Group(Figure other) {
        super(other);
    }

    public Figure createCopy(Figure f) {
        return new Group(f);
    }

    protected void paintContent(Graphics2D gfx) {
        super.paintContent(gfx);
        if (getBorderColor() != null) {
            gfx.setColor(getBorderColor());
            gfx.fill(new Rectangle2D.Double(left, top, width, Math.min(height, 6)));
        }
    }
}

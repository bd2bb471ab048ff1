package app.dragdrop;

import java.awt.Graphics2D;

/**
 * A node figure that shows only its label: no fill and no border.
 */
public class Label extends Figure {
    public Label() {
    }

    public Label(Figure other) {
        super(other);
    }

    public Figure createCopy(Figure f) {
        return new Label(f);
    }

    protected void paintContent(Graphics2D gfx) {
        paintChildren(gfx);
    }
}

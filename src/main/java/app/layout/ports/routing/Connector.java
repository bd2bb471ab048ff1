package app.layout.ports.routing;

import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;

import app.dragdrop.Figure;

/**
 * A template figure for a connecting node: an ellipse in the fill and border colors.
 */
public class Connector extends Figure {
    public Connector() {
    }

    public Connector(Figure other) {
        super(other);
    }

    public Figure createCopy(Figure f) {
        return new Connector(f);
    }

    protected void paintContent(Graphics2D gfx) {
        Ellipse2D.Double shape = new Ellipse2D.Double(getLeft(), getTop(), getWidth(), getHeight());
        if (getFillColor() != null && !isTransparent()) {
            gfx.setColor(getFillColor());
            gfx.fill(shape);
        }
        if (getBorderColor() != null) {
            gfx.setColor(getBorderColor());
            gfx.draw(shape);
        }
    }
}

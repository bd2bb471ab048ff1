package app.layout.ports.routing;

import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;

import app.dragdrop.Figure;
import app.dragdrop.ports.EdgeCarrier;

/**
 * A template figure for a connecting node: an ellipse in the fill and border colors. Dropped on
 * a view with a PortRegion, it becomes a group node.
 */
public class Connector extends Figure implements EdgeCarrier {
    public Connector() {
    }

    public Connector(Figure other) {
        super(other);
    }

    public Figure createCopy(Figure f) {
        return new Connector(f);
    }

    public boolean isPending() {
        return true;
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

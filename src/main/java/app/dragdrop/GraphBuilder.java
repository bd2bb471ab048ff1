package app.dragdrop;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;

/**
 * The default node figure: a box with an optional shadow, a fill (a vertical gradient when a
 * second fill color is set), a border in the figure's line style, and its labels and ports.
 * Labels and ports are the figure's children and items under the names layouts use.
 */
public class GraphBuilder extends Figure {
    private Color fillColor2;

    public GraphBuilder() {
    }

    public GraphBuilder(Figure other) {
        super(other);
        if (other instanceof GraphBuilder) {
            fillColor2 = ((GraphBuilder) other).fillColor2;
        }
    }

    public Figure createCopy(Figure f) {
        return new GraphBuilder(f);
    }

    public void setFillColor2(Color color) {
        fillColor2 = color;
    }

    public void setLineColor(Color color) {
        setBorderColor(color);
    }

    public Color getLineColor() {
        return getBorderColor();
    }

    public int labelCount() {
        return getChildCount();
    }

    public Decoration getLabel(int i) {
        return getChild(i);
    }

    public void removeLabel(Decoration label) {
        removeChild(label);
    }

    public void addPort(PortCandidate port) {
        addItem(port);
    }

    public PortCandidate getPort(int i) {
        return getItem(i);
    }

    public void setFrame(double x, double y, double w, double h) {
        setBounds(x, y, w, h);
    }

    /**
     * Paints shadow, fill and border, then ports and labels unless a rendering hint switches them
     * off.
     */
    protected void paintContent(Graphics2D gfx) {
        Color shadow = getShadowColor();
        if (shadow != null) {
            gfx.setColor(shadow);
            gfx.fill(new Rectangle2D.Double(left + 3, top + 3, width, height));
        }
        Color fill = shouldFill(this, gfx) ? getHandleColor() : getFillColor();
        if (!isTransparent() && fill != null) {
            Paint oldPaint = gfx.getPaint();
            if (fillColor2 != null && !shouldFill(this, gfx)) {
                gfx.setPaint(new GradientPaint((float) left, (float) top, fill,
                        (float) left, (float) (top + height), fillColor2));
            } else {
                gfx.setColor(fill);
            }
            gfx.fill(getBounds());
            gfx.setPaint(oldPaint);
        }
        if (getBorderColor() != null && getStyle() != null) {
            gfx.setColor(getBorderColor());
            gfx.setStroke(getStyle());
            gfx.draw(getBounds());
        }
        if (shouldPaintItems(gfx, false)) {
            paintItems(gfx);
        }
        if (shouldPaintChildren(gfx, false)) {
            paintChildren(gfx);
        }
    }
}

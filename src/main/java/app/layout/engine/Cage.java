// Plain version of the layout engine (see LayoutEngine): the cage that keeps the layout in a shape.
package app.layout.engine;

import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * Keeps every node inside a rectangle, circle or ellipse, or stretches the layout to an
 * aspect ratio (width / height). After {@link #clear()} it does nothing.
 */
public class Cage extends Feature {

    private Region shape;
    private double aspectRatio;

    public void setRectangle(double x, double y, double w, double h) {
        clear();
        shape = new RectangleRegion(new Rectangle2D.Double(x, y, w, h));
    }

    public void setCircle(double cx, double cy, double r) {
        clear();
        shape = new EllipseRegion(cx, cy, r, r);
    }

    public void setEllipse(double x, double y, double w, double h) {
        clear();
        shape = new EllipseRegion(x + w/2, y + h/2, w/2, h/2);
    }

    public void setAspectRatio(double ratio) {
        clear();
        aspectRatio = ratio;
    }

    public void clear() {
        shape = null;
        aspectRatio = 0;
    }

    Region getShape() {
        return shape;
    }

    protected void step(LayoutEngine engine) {
        List states = engine.getStates();
        if (shape != null) {
            LayoutEngine.clamp(states, shape);
        }
        if (aspectRatio > 0 && states.size() > 1) {
            stretch(states);
        }
    }

    /**
     * Stretches the shorter side of the nodes' bounding box about its centre.
     */
    private void stretch(List states) {
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (int i = 0; i < states.size(); i++) {
            NodeState s = (NodeState)states.get(i);
            minX = Math.min(minX, s.x);
            maxX = Math.max(maxX, s.x);
            minY = Math.min(minY, s.y);
            maxY = Math.max(maxY, s.y);
        }
        double w = maxX - minX, h = maxY - minY;
        if (w <= 0 || h <= 0) return;
        double sx = 1, sy = 1;
        if (w/h > aspectRatio) sy = w/(aspectRatio*h);
        else sx = aspectRatio*h/w;
        double cx = (minX + maxX)/2, cy = (minY + maxY)/2;
        for (int i = 0; i < states.size(); i++) {
            NodeState s = (NodeState)states.get(i);
            s.x = cx + (s.x - cx)*sx;
            s.y = cy + (s.y - cy)*sy;
        }
    }
}

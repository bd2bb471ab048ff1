// Plain version of the layout engine (see LayoutEngine): a rectangular region.
package app.layout.engine;

import java.awt.geom.Rectangle2D;

/**
 * Clamping keeps a point inside a copy of the rectangle, shrunk by the margin on each side.
 */
public class RectangleRegion implements Region {

    private final Rectangle2D rect;

    public RectangleRegion(Rectangle2D rect) {
        // The rectangle is cloned, so later changes to the caller's rectangle do not move the
        // region.
        this.rect = (Rectangle2D)rect.clone();
    }

    public double[] clamp(double x, double y, double margin) {
        return new double[] {clamp(x, rect.getMinX(), rect.getMaxX(), margin),
                             clamp(y, rect.getMinY(), rect.getMaxY(), margin)};
    }

    private static double clamp(double v, double min, double max, double margin) {
        // If the side is narrower than two margins, no point fits, so the midpoint is used: min 0,
        // max 10, margin 6 gives 5. Otherwise v is limited to [min + margin, max - margin].
        if (max - min < 2*margin) return (min + max)/2;
        return Math.max(min + margin, Math.min(max - margin, v));
    }
}

package app.dragdrop;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.util.List;
import java.util.Set;

import app.geom.Point2;
import app.geom.Rect;
import app.list.NodeIterator;

/**
 * Snap lines for a box dragged over a view. showPreview takes the mouse point and the box at the
 * start of the drag; snap then moves a mouse point so that the box's center lies on the center
 * line of a node of the view when it comes within 5 view pixels of one, the moved nodes left
 * out. While the preview is visible, the layer draws the lines snapped to.
 */
public class DropController {
    private EditorView view;
    private boolean previewVisible = true;
    private Point2 start;
    private Rect box;
    private List moved;
    private Line2D.Double lineX;
    private Line2D.Double lineY;
    private final Entity layer = new Entity() {
        public Rectangle getBounds() {
            Rectangle bounds = new Rectangle(0, 0, -1, -1);
            if (lineX != null) {
                bounds = lineX.getBounds();
            }
            if (lineY != null) {
                bounds = bounds.width < 0 ? lineY.getBounds() : bounds.union(lineY.getBounds());
            }
            if (bounds.width >= 0) {
                bounds.grow(1, 1);
            }
            return bounds;
        }

        public void paint(Graphics2D g) {
            g.setColor(Color.red);
            if (lineX != null) {
                g.draw(lineX);
            }
            if (lineY != null) {
                g.draw(lineY);
            }
        }
    };

    public DropController(EditorView view) {
        this.view = view;
    }

    public void setPreviewVisible(boolean visible) {
        previewVisible = visible;
    }

    public Entity getLayer() {
        return layer;
    }

    /**
     * Works on this view from now on; with the preview visible, the view shows the layer.
     */
    public void attach(EditorView view) {
        this.view = view;
        view.removeEntity(layer);
        if (previewVisible) {
            view.addEntity(layer);
        }
    }

    /**
     * Starts a drag of the nodes, whose box is bounds, at the mouse point. The edges and the
     * other items are not snapped to.
     */
    public void showPreview(Point2 mouse, List nodes, List edges, Set items, Rect bounds) {
        start = mouse;
        box = bounds;
        moved = nodes;
    }

    public Point2 snap(Point2 p) {
        lineX = null;
        lineY = null;
        if (view == null || box == null) {
            return p;
        }
        double cx = box.getX() + box.getWidth() / 2 + p.x - start.x;
        double cy = box.getY() + box.getHeight() / 2 + p.y - start.y;
        double dx = 5 / view.getZoom();
        double dy = dx;
        Graph graph = view.getGraph();
        for (NodeIterator it = graph.nodes(); it.ok(); it.next()) {
            Figure f = graph.getFigureFor(it.node());
            if (moved.contains(it.node())) {
                continue;
            }
            if (Math.abs(f.getCenterX() - cx) <= Math.abs(dx)) {
                dx = f.getCenterX() - cx;
                lineX = new Line2D.Double(f.getCenterX(), f.getCenterY(), f.getCenterX(), cy);
            }
            if (Math.abs(f.getCenterY() - cy) <= Math.abs(dy)) {
                dy = f.getCenterY() - cy;
                lineY = new Line2D.Double(f.getCenterX(), f.getCenterY(), cx, f.getCenterY());
            }
        }
        return new Point2(p.x + (lineX != null ? dx : 0), p.y + (lineY != null ? dy : 0));
    }

    /**
     * Ends the drag and takes the layer off the view.
     */
    public void clear() {
        start = null;
        box = null;
        lineX = null;
        lineY = null;
        if (view != null) {
            view.removeEntity(layer);
        }
    }
}

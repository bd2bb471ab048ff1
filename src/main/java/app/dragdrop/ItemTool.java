package app.dragdrop;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;

import app.list.Document2;

/**
 * Draws a new edge: a press on a node starts it, and the edge is made where the mouse is
 * released over another node (or over the same one, a self-loop). After setDragging(false) the
 * edge follows the mouse without the button held and the next press ends it. The new edge takes
 * the graph's default connection at the start of the gesture as its template, so an edge
 * template dropped by DropSupport styles the edge it starts.
 */
public class ItemTool extends BaseTool {

    private Document2 source;
    private EdgeRealizer template;
    private boolean dragging;
    private double endX;
    private double endY;
    private final Entity preview = new Entity() {
        public Rectangle getBounds() {
            Figure f = view.getGraph().getFigureFor(source);
            return new Line2D.Double(f.getCenterX(), f.getCenterY(), endX, endY).getBounds();
        }

        public void paint(Graphics2D g) {
            Figure f = view.getGraph().getFigureFor(source);
            g.setColor(Color.gray);
            g.draw(new Line2D.Double(f.getCenterX(), f.getCenterY(), endX, endY));
        }
    };

    public HitInfo probeAt(double x, double y) {
        return hit(x, y);
    }

    /**
     * Whether an edge may start at the node; any node may.
     */
    public boolean acceptSourceNode(Document2 node, double x, double y) {
        return true;
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    public void mousePressed(MouseEvent e) {
        super.mousePressed(e);
        double x = worldX(e.getX());
        double y = worldY(e.getY());
        if (source != null) {
            if (!dragging)
                finish(x, y);
            return;
        }
        Document2 node = probeAt(x, y).getHandle();
        if (node != null && acceptSourceNode(node, x, y)) {
            source = node;
            template = view.getGraph().getConnection();
            dragging = true;
            endX = x;
            endY = y;
            view.addEntity(preview);
            updateState(true);
        }
    }

    public void mouseDragged(MouseEvent e) {
        super.mouseDragged(e);
        follow(e);
    }

    public void mouseMoved(MouseEvent e) {
        super.mouseMoved(e);
        follow(e);
    }

    public void mouseReleased(MouseEvent e) {
        super.mouseReleased(e);
        if (source != null && dragging)
            finish(worldX(e.getX()), worldY(e.getY()));
    }

    private void follow(MouseEvent e) {
        if (source != null) {
            endX = worldX(e.getX());
            endY = worldY(e.getY());
            refresh();
        }
    }

    /**
     * Makes the edge when (x, y) hits a node; otherwise no edge is made.
     */
    private void finish(double x, double y) {
        Document2 target = probeAt(x, y).getHandle();
        Graph graph = view.getGraph();
        if (target != null) {
            EdgeRealizer connection = graph.getConnection();
            graph.setConnection(template);
            graph.createEdge(source, target);
            graph.setConnection(connection);
        }
        source = null;
        view.removeEntity(preview);
        updateState(false);
        refresh();
    }

}

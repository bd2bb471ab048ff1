package app.dragdrop;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;

import app.geom.Point2;
import app.list.Cursor2;
import app.list.Document2;
import app.list.ElementId;

/**
 * Splits edges by dropped nodes: locate finds the edge whose path passes within 4 view pixels of
 * a point, the entity highlights the edge found by updateTarget while a node is dragged, and
 * connect replaces the edge s-t by s-node and node-t.
 */
public class BaseFinder {

    public boolean hasSplit() {
        return true;
    }

    public ElementId locate(EditorView view, Point2 p) {
        Graph graph = view.getGraph();
        Stroke area = new BasicStroke((float) (8 / view.getZoom()));
        for (Cursor2 c = graph.edges(); c.ok(); c.next()) {
            GeneralPath path = graph.getRealizer(c.edge()).getPath();
            if (path != null && area.createStrokedShape(path).contains(p.x, p.y)) {
                return c.edge();
            }
        }
        return null;
    }

    /**
     * The new edges get the graph's default edge realizer; the split point is not used.
     */
    public void connect(Graph graph, ElementId edge, Point2 p, Document2 node) {
        Document2 source = edge.source();
        Document2 target = edge.target();
        graph.removeEdge(edge);
        graph.createEdge(source, node);
        graph.createEdge(node, target);
    }

    public Entity createEntity() {
        return new Highlight();
    }

    public void updateTarget(EditorView view, double x, double y, Entity entity) {
        Highlight highlight = (Highlight) entity;
        highlight.graph = view.getGraph();
        highlight.edge = locate(view, new Point2(x, y));
    }

    static class Highlight implements Entity {
        Graph graph;
        ElementId edge;

        public Rectangle getBounds() {
            if (edge == null || edge.getGraph() == null) {
                return new Rectangle(0, 0, -1, -1);
            }
            Rectangle bounds = graph.getRealizer(edge).getPath().getBounds();
            bounds.grow(4, 4);
            return bounds;
        }

        public void paint(Graphics2D g) {
            if (edge != null && edge.getGraph() != null) {
                Stroke old = g.getStroke();
                g.setColor(Figure.getHighlightColor());
                g.setStroke(new BasicStroke(5));
                g.draw(graph.getRealizer(edge).getPath());
                g.setStroke(old);
            }
        }
    }
}

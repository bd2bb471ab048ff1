package app.dragdrop;

import java.awt.Graphics2D;

import app.list.Cursor2;
import app.list.NodeIterator;

/**
 * Plain version of the graph renderer: paints the edges, then the nodes in node order, each
 * through its realizer, and the handles of selected nodes.
 */
public class GraphRenderer implements Renderer {

    public void paint(Graphics2D g, Graph graph) {
        for (Cursor2 c = graph.edges(); c.ok(); c.next())
            graph.getRealizer(c.edge()).paint(g);
        for (NodeIterator it = graph.nodes(); it.ok(); it.next()) {
            Figure figure = graph.getFigureFor(it.node());
            figure.paintSafely(g);
            if (figure.isSelected())
                figure.paintHandles(g);
        }
    }

}

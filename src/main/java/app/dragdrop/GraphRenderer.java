package app.dragdrop;

import java.awt.Graphics2D;

import app.list.Cursor2;
import app.list.NodeIterator;

/**
 * Plain version of the graph renderer: paints the group-like nodes (those with port settings),
 * the edges, then the other nodes, each through its realizer and in node order, so that groups
 * lie under their members; selected nodes get their handles.
 */
public class GraphRenderer implements Renderer {

    public void paint(Graphics2D g, Graph graph) {
        paintNodes(g, graph, true);
        for (Cursor2 c = graph.edges(); c.ok(); c.next())
            graph.getRealizer(c.edge()).paint(g);
        paintNodes(g, graph, false);
    }

    private void paintNodes(Graphics2D g, Graph graph, boolean groups) {
        for (NodeIterator it = graph.nodes(); it.ok(); it.next()) {
            Figure figure = graph.getFigureFor(it.node());
            if ((figure.getPortSettings() != null) != groups)
                continue;
            figure.paintSafely(g);
            if (figure.isSelected())
                figure.paintHandles(g);
        }
    }

}

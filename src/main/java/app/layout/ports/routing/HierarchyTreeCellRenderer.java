package app.layout.ports.routing;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import app.dragdrop.Graph;
import app.list.Document2;

/**
 * Shows the rows of a HierarchyTreeModel: each node by its label, the text the view paints, and
 * the root as "Graph".
 */
public class HierarchyTreeCellRenderer extends DefaultTreeCellRenderer {

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
            boolean expanded, boolean leaf, int row, boolean hasFocus) {
        Object text = "Graph";
        if (value instanceof Document2) {
            Document2 node = (Document2) value;
            text = ((Graph) node.getGraph()).getLabelText(node);
        }
        return super.getTreeCellRendererComponent(tree, text, selected, expanded, leaf, row, hasFocus);
    }
}

package app.layout.ports.routing;

import java.util.ArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import app.list.Document2;

/**
 * Shows a PortRegion in a JTree: the root graph is the root, the children of a graph, a group
 * node or a folder node are its members (PortRegion.getChildren). A change of the hierarchy
 * reloads the whole tree. Use it with a TreeTransferHandler on the same PortRegion, and with a
 * HierarchyTreeCellRenderer so that the rows show the node labels.
 */
public class HierarchyTreeModel implements TreeModel, ChangeListener {
    private final PortRegion region;
    private final ArrayList listeners = new ArrayList();

    public HierarchyTreeModel(PortRegion region) {
        this.region = region;
        region.addChangeListener(this);
    }

    public Object getRoot() {
        return region.getRootGraph();
    }

    public Object getChild(Object parent, int index) {
        return region.getChildren(parent).get(index);
    }

    public int getChildCount(Object parent) {
        return region.getChildren(parent).size();
    }

    /** Only a node that is neither a group nor a folder is a leaf. */
    public boolean isLeaf(Object node) {
        return node instanceof Document2 && !region.isGroupNode((Document2) node)
                && !region.isFolderNode((Document2) node);
    }

    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    public int getIndexOfChild(Object parent, Object child) {
        return region.getChildren(parent).indexOf(child);
    }

    public void addTreeModelListener(TreeModelListener l) {
        listeners.add(l);
    }

    public void removeTreeModelListener(TreeModelListener l) {
        listeners.remove(l);
    }

    public void stateChanged(ChangeEvent e) {
        TreeModelEvent event = new TreeModelEvent(this, new Object[] {getRoot()});
        for (int i = 0; i < listeners.size(); i++) {
            ((TreeModelListener) listeners.get(i)).treeStructureChanged(event);
        }
    }
}

/*
 * Checks TreeTransferHandler dragging node rows within a JTree whose HierarchyTreeModel shows a
 * PortRegion's hierarchy. The tests cover moving nodes into a group and back to the top level, and
 * dropping a group onto itself, which leaves it at the top. They also cover moving a node into a
 * folder's inner graph, where its edge is dropped from the outer graph. Finally they check how
 * targets resolve: a nested node counts as its folder, while a node with no root gives no folder
 * target.
 */
package app.layout.ports.routing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.datatransfer.Transferable;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

import app.dragdrop.Graph;
import app.list.Document2;

class TreeTransferHandlerTest {

    /**
     * The tree model and the handler share one region over one graph, so a move done by importData
     * shows up in the tree's child counts.
     */
    private final Graph graph = new Graph();
    private final PortRegion region = new PortRegion(graph);
    private final JTree tree = new JTree(new HierarchyTreeModel(region));
    private final TreeTransferHandler handler = new TreeTransferHandler(region);

    /**
     * Selects each node's row under the graph root, exports that selection, then selects the
     * target row (the root path alone when the target is the graph) and imports. The export must
     * come before the reselection, because the transferable is created from the current selection.
     */
    private boolean move(Object target, Document2... nodes) {
        TreePath[] paths = new TreePath[nodes.length];
        for (int i = 0; i < nodes.length; i++)
            paths[i] = new TreePath(new Object[] {graph, nodes[i]});
        tree.setSelectionPaths(paths);
        Transferable t = handler.createTransferable(tree);
        tree.setSelectionPath(new TreePath(target == graph ? new Object[] {graph} : new Object[] {graph, target}));
        return handler.importData(tree, t);
    }

    @Test
    void nodesDraggedInTheTreeLandInTheTargetGroupAndTheTreeShowsThemThere() {
        Document2 a = graph.createNode();
        Document2 b = graph.createNode();
        Document2 group = region.createHandle(graph);
        graph.getFigureFor(group).setCenter(300, 300);
        tree.setTransferHandler(handler);
        // The three top-level rows are a, b and the group.
        assertEquals(3, tree.getModel().getChildCount(graph));
        // the rows read the node labels
        graph.setLabel(a, "Alpha");
        tree.setCellRenderer(new HierarchyTreeCellRenderer());
        // Renders the value a as a leaf in row 1, not selected, not expanded and without focus,
        // and expects the node's label as the text.
        assertEquals("Alpha", ((JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, a, false, false, true,
                1, false)).getText());

        assertTrue(move(group, a, b));
        assertSame(group, region.getParentNode(a));
        assertSame(group, region.getParentNode(b));
        // After the move only the group is left under the root, and expanding it at row 1 gives
        // root, group, a and b: 4 rows, with a in row 2.
        assertEquals(1, tree.getModel().getChildCount(graph));
        tree.expandRow(1);
        assertEquals(4, tree.getRowCount());
        assertSame(a, tree.getPathForRow(2).getLastPathComponent());
        // the routed group grew around its new members
        assertTrue(graph.getFigureFor(group).getBounds().contains(graph.getFigureFor(a).getBounds()));

        // to the top level, and a group is never moved into itself
        assertTrue(move(graph, a));
        assertNull(region.getParentNode(a));
        assertTrue(move(group, group));
        assertNull(region.getParentNode(group));
    }

    @Test
    void aFolderTakesNodesIntoItsInnerGraphWhoseNodesDropOntoTheFolder() {
        Document2 a = graph.createNode();
        Document2 b = graph.createNode();
        // layoutHandle creates a folder node whose inner graph takes nodes moved onto it.
        Document2 folder = region.layoutHandle(graph);
        graph.createEdge(a, b);
        Graph inner = region.getInnerGraph(folder);

        assertTrue(move(folder, a));
        // The a-to-b edge disappears with a, because a now lives in a different graph from b.
        assertEquals(0, graph.edgeCount());
        // The moved node appears as a new node in the inner graph, with the folder as its root,
        // and as the folder's one child row.
        Document2 nested = inner.firstNode();
        assertSame(folder, region.getRoot(nested));
        assertEquals(1, tree.getModel().getChildCount(folder));

        // a nested node as target stands for its folder
        tree.setSelectionPath(new TreePath(new Object[] {graph, b}));
        Transferable t = handler.createTransferable(tree);
        tree.setSelectionPath(new TreePath(new Object[] {graph, folder, nested}));
        assertTrue(handler.importData(tree, t));
        // b joined the inner graph as well, leaving only the folder at the outer level.
        assertEquals(2, inner.nodeCount());
        assertEquals(1, graph.nodeCount());
    }

    @Test
    void aNestedNodeWithoutARootIsNoTargetItsGraphMeansTheTopLevel() {
        Document2 a = graph.createNode();
        Document2 group = region.createHandle(graph);
        assertTrue(move(group, a));
        // A handle created in a separate graph counts as nested but has no root.
        Graph other = new Graph();
        Document2 loose = region.createHandle(other);
        assertTrue(region.isNested(loose));
        assertNull(region.getRoot(loose));

        tree.setSelectionPath(new TreePath(new Object[] {graph, group, a}));
        Transferable t = handler.createTransferable(tree);
        // The path starts at the other graph and ends at the rootless node. As the assertions
        // show, this moves a out of its group to the top level of its own graph and leaves the
        // other graph unchanged.
        tree.setSelectionPath(new TreePath(new Object[] {other, loose}));
        assertTrue(handler.importData(tree, t));
        assertEquals(1, other.nodeCount());
        assertSame(graph, a.getGraph());
        assertNull(region.getParentNode(a));
    }
}

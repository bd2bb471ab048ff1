/*
 * Lets a JTree drag its selected paths and drop them onto whichever tree node is selected when the
 * drop is imported, moving the dragged Document2 nodes through the PortRegion model and then
 * refreshing every graph. createTransferable wraps the selection in a TreePathTransferable, whose
 * JVM-local flavor is the only one canImport accepts. importData reads the paths back, resolves
 * the target and calls moveNodes.
 */
package app.layout.ports.routing;

import app.dragdrop.Graph;
import app.list.Config;
import app.list.Document2;
import app.list.NodeIterator;
import app.list.NodeList3;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

// Drag-and-drop handler that moves Document2 nodes of a tree onto another node
public class TreeTransferHandler extends TransferHandler {

    /**
     * Answers the hierarchy queries, performs the moves and supplies the graphs to refresh.
     */
    private PortRegion model;
    public static boolean verbose = false;

    public TreeTransferHandler(PortRegion model) {
        super();
        this.model = model;
    }

    protected Transferable createTransferable(JComponent c) {
        JTree tree = (JTree) c;
        TreePath[] paths = tree.getSelectionPaths();
        return new TreePathTransferable(paths);
    }

    public int getSourceActions(JComponent c) {
        // Only MOVE is offered, so the tree never starts a copy or link drag.
        return MOVE;
    }


    public boolean importData(JComponent c, Transferable t) {
        try {
            if (!canImport(c, t.getTransferDataFlavors())) {
                return false;
            }

            TreePath[] paths = (TreePath[]) t.getTransferData(
                    TreePathTransferable.localFlavor);
            TreePath selectedPath = ((JTree) c).getSelectionPath();

            // With no selection nothing moves, yet the graphs are still refreshed and the drop
            // counts as successful.
            if (selectedPath == null) {
                refreshAll();
                return true;
            }
            NodeList3<Document2> droppedNodes = new NodeList3<>();
            for (TreePath path : paths) {
                Object node = path.getLastPathComponent();
                // Path ends that are not Document2 are skipped, so droppedNodes may be empty.
                if (node instanceof Document2) {
                    droppedNodes.add((Document2) node);
                }
            }
            Object node = selectedPath.getLastPathComponent();
            if (node instanceof Document2) {
                Document2 doc = (Document2) node;
                // A nested target is replaced by the root the model reports for it. If there is
                // none, node becomes the parent and doc becomes null, so only the Config check
                // below can still match.
                if (model.isNested(doc)) {
                    Document2 root = model.getRoot(doc);
                    if (root != null) {
                        doc = root;
                    } else {
                        // without a root the parent is checked as drop target below
                        node = doc.getParent();
                        doc = null;
                    }
                }
                // Only group or folder nodes accept a drop. Any other target moves nothing but
                // still refreshes and returns true.
                if (doc != null && (model.isGroupNode(doc) || model.isFolderNode(doc))) {
                    model.moveNodes(droppedNodes, doc);
                }
            }
            if (node instanceof Config) {
                // A Config target means the nodes get a null parent in the move.
                model.moveNodes(droppedNodes, null);
            }
            refreshAll();
            return true;
        } catch (UnsupportedFlavorException ufe) {
        } catch (IOException ieo) {
        }
        // Flavor and IO failures are swallowed and reported only as a rejected import.
        return false;
    }

    private void refreshAll() {
        ((Graph) model.getRootGraph()).refresh();
        // The root graph is refreshed first, then the graph of each node in the hierarchy walked
        // from it.
        NodeIterator<Document2> i = model.getHierarchy(model.getRootGraph(), true).nodes();
        while (i.isValid()) {
            ((Graph) model.getGraph(i.current())).refresh();
            i.next();
        }
    }

    public boolean canImport(JComponent c, DataFlavor[] flavors) {
        for (int i = 0; i < flavors.length; i++) {
            if (TreePathTransferable.localFlavor.equals(flavors[i])) {
                return true;
            }
        }
        return false;
    }

    static class TreePathTransferable implements Transferable {
        static DataFlavor localFlavor;

        static {
            try {
                // The JVM-local MIME type makes the transfer data the TreePath array object
                // itself, usable only within this JVM.
                String mimeType =
                        DataFlavor.javaJVMLocalObjectMimeType +
                                "; class=\"" +
                                javax.swing.tree.TreePath[].class.getName() +
                                "\"";
                localFlavor = new DataFlavor(mimeType);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        private TreePath[] paths;

        TreePathTransferable(TreePath[] paths) {
            this.paths = paths;
        }

        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[]{localFlavor};
        }

        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return localFlavor.equals(flavor);
        }

        public Object getTransferData(DataFlavor flavor)
                throws UnsupportedFlavorException, IOException {
            if (!localFlavor.equals(flavor)) {
                throw new UnsupportedFlavorException(flavor);
            }
            // Hands back the array given to the constructor, the same one taken from the
            // selection.
            return paths;
        }
    }
}

package app.layout.ports.routing;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import app.dragdrop.Figure;
import app.dragdrop.Graph;
import app.dragdrop.Group;
import app.dragdrop.ports.PortPair;
import app.dragdrop.ports.PortSettings;
import app.list.Config;
import app.list.Document2;
import app.list.NodeIterator;
import app.list.NodeList3;

/**
 * The node hierarchy of a view graph. A group node holds the nodes moved into it, which stay in
 * its graph; a folder node holds an inner graph of its own, whose nodes are nested. A node
 * without a group lies at the top level of its graph. The hierarchy registers with its root
 * graph, where PortRegion.of finds it, and tells its change listeners of each change.
 */
public class PortRegion {
    private final Config root;
    private final HashMap parents = new HashMap();
    private final HashSet groups = new HashSet();
    private final HashMap innerGraphs = new HashMap();
    private final HashMap folders = new HashMap();
    private final PortPair port = new PortPair(new Group(), new Group());
    private final ArrayList listeners = new ArrayList();

    public PortRegion(Config root) {
        this.root = root;
        if (root instanceof Graph) {
            ((Graph) root).setPortRegion(this);
        }
    }

    public static PortRegion of(Graph graph) {
        return graph.getPortRegion();
    }

    /** True if the node lies in the graph of this hierarchy. */
    public boolean contains(Document2 node) {
        return node.getGraph() == root;
    }

    public Config getRootGraph() {
        return root;
    }

    /** The graph that holds the node. */
    public Config getGraph(Document2 node) {
        return node.getGraph();
    }

    /**
     * The template figures of new group nodes (source) and folder nodes (target), a PortPair.
     */
    public Object getPort() {
        return port;
    }

    public boolean isGroupNode(Document2 node) {
        return groups.contains(node);
    }

    public boolean isFolderNode(Document2 node) {
        return innerGraphs.containsKey(node);
    }

    /** Whether nodes dropped on this node go into it: true for a group node. */
    public boolean accepts(Document2 node) {
        return isGroupNode(node);
    }

    /** The group node that holds the node, or null at the top level of its graph. */
    public Document2 getParentNode(Document2 node) {
        return (Document2) parents.get(node);
    }

    /** The group a node dropped on this node goes into, or null. */
    public Document2 resolveHandle(Document2 node) {
        return getParentNode(node);
    }

    /** Whether the node lies in an inner graph rather than the root graph. */
    public boolean isNested(Document2 node) {
        return node.getGraph() != root;
    }

    /** The folder node whose inner graph holds the node, or null. */
    public Document2 getRoot(Document2 node) {
        return (Document2) folders.get(node.getGraph());
    }

    public Graph getInnerGraph(Document2 folder) {
        return (Graph) innerGraphs.get(folder);
    }

    /** The node that holds the node: its group, else the folder of its graph; null for none. */
    public Document2 getOwner(Document2 node) {
        Document2 group = getParentNode(node);
        return group != null ? group : getRoot(node);
    }

    /**
     * The nodes of the graph; with recursive, each folder node is followed by the nodes of its
     * inner graph.
     */
    public NodeList3<Document2> getHierarchy(Object graph, boolean recursive) {
        NodeList3<Document2> list = new NodeList3<>();
        for (NodeIterator it = ((Config) graph).nodes(); it.ok(); it.next()) {
            list.add(it.node());
            Graph inner = getInnerGraph(it.node());
            if (recursive && inner != null) {
                list.addAll(getHierarchy(inner, true));
            }
        }
        return list;
    }

    /**
     * The direct members of a graph (its top-level nodes), a group node or a folder node (the
     * top-level nodes of its inner graph), in node order.
     */
    public List getChildren(Object parent) {
        Object group = parent;
        Config graph;
        if (parent instanceof Config) {
            graph = (Config) parent;
            group = null;
        } else if (isFolderNode((Document2) parent)) {
            graph = getInnerGraph((Document2) parent);
            group = null;
        } else {
            graph = ((Document2) parent).getGraph();
        }
        ArrayList list = new ArrayList();
        for (NodeIterator it = graph.nodes(); it.ok(); it.next()) {
            if (parents.get(it.node()) == group) {
                list.add(it.node());
            }
        }
        return list;
    }

    /** Creates a group node with a copy of the port's source figure. */
    public Document2 createHandle(Graph graph) {
        Document2 node = graph.createNode(port.getSource().createCopy());
        groups.add(node);
        fireChanged();
        return node;
    }

    /** Creates a folder node with a copy of the port's target figure and an empty inner graph. */
    public Document2 layoutHandle(Graph graph) {
        Document2 node = graph.createNode(port.getTarget().createCopy());
        Graph inner = new Graph();
        innerGraphs.put(node, inner);
        folders.put(inner, node);
        fireChanged();
        return node;
    }

    /**
     * Puts the node into the group, a node of the same graph, or at the top level for null. A
     * routed group grows to enclose the node.
     */
    public void moveHandle(Document2 node, Document2 group) {
        if (group == null) {
            parents.remove(node);
        } else {
            parents.put(node, group);
            Figure groupFigure = ((Graph) group.getGraph()).getFigureFor(group);
            PortSettings settings = groupFigure.getPortSettings();
            if (settings != null && settings.isRouted()) {
                Rectangle2D.Double box = groupFigure.getBounds();
                Rectangle2D.Double member = ((Graph) node.getGraph()).getFigureFor(node).getBounds();
                member.setFrame(member.x - 10, member.y - 10, member.width + 20, member.height + 20);
                box.add(member);
                groupFigure.setFrame(box);
            }
        }
        fireChanged();
    }

    /**
     * Moves the nodes into the target: a group node, a folder node (into its inner graph) or, for
     * null, the top level of the root graph. A node moved to another graph is made again there
     * with its figure, and loses its edges; the members of a moved group stay behind at the top
     * level. The target itself and the groups that hold it are not moved.
     */
    public void moveNodes(NodeList3<Document2> nodes, Document2 target) {
        Graph graph = (Graph) (target == null ? root : isFolderNode(target) ? getInnerGraph(target) : target.getGraph());
        Document2 group = target == null || isFolderNode(target) ? null : target;
        for (NodeIterator it = nodes.nodes(); it.ok(); it.next()) {
            Document2 node = it.node();
            Document2 owner = target;
            while (owner != null && owner != node) {
                owner = getOwner(owner);
            }
            if (owner == null) {
                moveHandle(node.getGraph() == graph ? node : moveToGraph(node, graph), group);
            }
        }
    }

    private Document2 moveToGraph(Document2 node, Graph graph) {
        Document2 moved = graph.createNode(((Graph) node.getGraph()).getFigureFor(node));
        if (groups.remove(node)) {
            groups.add(moved);
        }
        Object inner = innerGraphs.remove(node);
        if (inner != null) {
            innerGraphs.put(moved, inner);
            folders.put(inner, moved);
        }
        parents.remove(node);
        for (Iterator it = parents.entrySet().iterator(); it.hasNext(); ) {
            if (((Map.Entry) it.next()).getValue() == node) {
                it.remove();
            }
        }
        node.getGraph().removeNode(node);
        return moved;
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    private void fireChanged() {
        ChangeEvent event = new ChangeEvent(this);
        for (int i = 0; i < listeners.size(); i++) {
            ((ChangeListener) listeners.get(i)).stateChanged(event);
        }
    }
}

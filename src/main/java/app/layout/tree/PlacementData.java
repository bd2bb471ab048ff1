/*
 * Runs a tree layout in stages. It fills per-node maps with the placer, a fresh NodeInfo and the
 * placer's edge comparator, and lets each placer's layerer rewrite the tree through those maps. It
 * then sorts out-edges, gives each node a one-node PlacementResult and resets every edge path.
 * Next it places each root's tree bottom-up, children before parent, and lines the trees up from x
 * 0 with their tops at y 0. The layerers run updatePath in reverse order before the maps are
 * cleared.
 */
package app.layout.tree;

import app.graph.NodeRealizer;
import app.layout.LayoutGraph;
import app.layout.LayoutTool;
import app.layout.Layouter;
import app.list.Cursor2;
import app.list.DistanceMap;
import app.list.Document2;
import app.list.ElementId;
import app.list.NodeIterator;
import app.list.NodeList3;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;

/**
 * Plain version of the tree layout. It runs the layerers of the node placers, orders each node's
 * out-edges by its comparator, places every subtree bottom-up with its node's placer, puts the
 * trees of a forest side by side and lets the layerers undo their changes. Edges get straight
 * paths between the node centres, plus what the layerers add.
 */
public class PlacementData implements Layouter {
    /**
     * Used for every node; when it is not a NodePlacer, no comparators and no layerers come from
     * it.
     */
    private ChildPlacer defaultNodePlacer = new ChildPlacerImpl(Config.DEFAULT_CONFIG, Strategy.DEFAULT_STRATEGY);

    public void setDefaultNodePlacer(ChildPlacer placer) {
        this.defaultNodePlacer = placer;
    }

    /** True for a forest: no node has two parents and every node hangs below a root. */
    public boolean canLayout(LayoutGraph graph) {
        // With every in-degree at most 1, the count reached from roots equals nodeCount only if no
        // node hangs outside them; for a→b plus a self-loop c→c, c is no root, reached is 2 of 3,
        // so false.
        int reached = 0;
        for (NodeIterator it = graph.nodes(); it.ok(); it.next()) {
            if (it.node().inDegree() > 1) {
                return false;
            }
            if (it.node().inDegree() == 0) {
                reached += subtreeSize(it.node());
            }
        }
        return reached == graph.nodeCount();
    }

    /**
     * Counts v and every node below it by recursion over out-edges, once per path that reaches a
     * node.
     */
    private int subtreeSize(Document2 v) {
        int size = 1;
        for (ElementId e = v.firstEdge(); e != null; e = e.next()) {
            size += subtreeSize(e.target());
        }
        return size;
    }

    public void doLayout(LayoutGraph graph) {
        DistanceMap placers = graph.createNodeMap();
        DistanceMap infos = graph.createNodeMap();
        DistanceMap comparators = graph.createNodeMap();
        DistanceMap results = graph.createNodeMap();
        // Copy of the node list; the layerer loop below walks this copy instead of the graph.
        NodeList3 nodes = new NodeList3();
        for (NodeIterator it = graph.nodes(); it.ok(); it.next()) {
            nodes.add(it.node());
            placers.put(it.node(), defaultNodePlacer);
            infos.put(it.node(), new NodeInfo());
            if (defaultNodePlacer instanceof NodePlacer) {
                comparators.put(it.node(), ((NodePlacer) defaultNodePlacer).getEdgeComparator());
            }
        }
        ArrayList layerers = new ArrayList();
        for (NodeIterator it = nodes.nodes(); it.ok(); it.next()) {
            Object placer = placers.get(it.node());
            Layerer layerer = placer instanceof NodePlacer
                    ? ((NodePlacer) placer).createAssistantLayerer(this, graph, it.node()) : null;
            if (layerer != null) {
                layerers.add(layerer);
            }
        }
        // Every layerer runs before sorting and placement, so both see the changed tree and maps.
        for (int i = 0; i < layerers.size(); i++) {
            ((Layerer) layerers.get(i)).layoutAssistant(placers, infos, comparators);
        }
        for (NodeIterator it = graph.nodes(); it.ok(); it.next()) {
            Comparator order = (Comparator) comparators.get(it.node());
            // A null comparator keeps the edge order, which is the left-to-right order of children
            // in ChildPlacerImpl.
            if (order != null) {
                it.node().sortEdges(order);
            }
            // Made after the layerers and sorting, since a PlacementResult copies the node box
            // when it is built.
            results.put(it.node(), new PlacementResult(graph, it.node()));
        }
        for (Cursor2 c = graph.edges(); c.ok(); c.next()) {
            LayoutTool.resetPath(graph, c.edge());
        }
        double x = 0;
        // Shared by all roots, so a node reached from a second root is not placed again.
        HashSet placed = new HashSet();
        for (NodeIterator it = graph.nodes(); it.ok(); it.next()) {
            if (it.node().inDegree() == 0) {
                PlacementResult tree = place(graph, placers, results, it.node(), placed);
                Rectangle2D b = tree.getBounds();
                tree.move(x - b.getX(), -b.getY());
                // The gap is the default config's spacing, not the placer's; a first tree of width
                // 100 puts the next at 120.
                x += b.getWidth() + Config.DEFAULT_CONFIG.getHorizontalSpacing();
            }
        }
        // Reverse order, so the last layerer's change is undone first.
        for (int i = layerers.size() - 1; i >= 0; i--) {
            ((Layerer) layerers.get(i)).updatePath();
        }
        // Cleared only after updatePath, as the layerers were handed these maps in
        // layoutAssistant.
        graph.disposeNodeMap(placers);
        graph.disposeNodeMap(infos);
        graph.disposeNodeMap(comparators);
        graph.disposeNodeMap(results);
    }

    // Places the subtrees of v's children, then v's own subtree with v's placer.
    private PlacementResult place(LayoutGraph graph, DistanceMap placers, DistanceMap results, Document2 v, HashSet placed) {
        // Marked before the recursion, so a child met again through another edge or a loop is
        // skipped.
        placed.add(v);
        for (ElementId e = v.firstEdge(); e != null; e = e.next()) {
            if (!placed.contains(e.target())) {
                place(graph, placers, results, e.target(), placed);
            }
        }
        // Called only after every child's result is in the map, because placers read child results
        // from it; edgeData is null and orientation 0.
        PlacementResult result = ((ChildPlacer) placers.get(v)).placeNodes(results, null, graph, v, (byte) 0);
        // Replaces v's one-node entry, so v's parent sees the whole subtree.
        results.put(v, result);
        return result;
    }

    /** The placed subtree of a node: its nodes and their bounds, moved as one. */
    public static class PlacementResult {
        /**
         * A list of nodes and their united bounds; move shifts both by the same delta, merge joins
         * another result into this one.
         */
        private final LayoutGraph graph;
        private final NodeList3 nodes = new NodeList3();
        private final Rectangle2D bounds;

        public PlacementResult(LayoutGraph graph, Document2 root) {
            this.graph = graph;
            this.nodes.add(root);
            NodeRealizer r = graph.getNodeLayout(root);
            // A separate copy of the node box, kept in step with the nodes by move.
            this.bounds = new Rectangle2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight());
        }

        public Rectangle2D getBounds() {
            return bounds;
        }

        public void move(double dx, double dy) {
            // Moves every node merged so far, including whole merged subtrees.
            LayoutTool.moveNodes(graph, nodes.nodes(), dx, dy);
            bounds.setRect(bounds.getX() + dx, bounds.getY() + dy, bounds.getWidth(), bounds.getHeight());
        }

        public void merge(PlacementResult other) {
            nodes.addAll(other.nodes);
            // The bounds only grow; other keeps its own list and bounds.
            bounds.add(other.bounds);
        }
    }
}

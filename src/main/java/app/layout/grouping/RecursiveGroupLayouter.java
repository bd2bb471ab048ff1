/*
 * Lays out a graph's group hierarchy from the innermost groups outward. doLayout builds a
 * GroupingSupport, recurses from the root (null), and disposes the support at the end. Each
 * group's child groups are finished before its own children are arranged. layoutChildren hides
 * every node except one level's children, runs the node layouter, unhides the nodes, and shifts
 * each child group's nested nodes by the distance its group node moved. With fit-to-content, the
 * group node is then sized to its children's bounding box plus INSET.
 */
package app.layout.grouping;

import app.base.GraphHider;
import app.geom.Point2;
import app.graph.NodeRealizer;
import app.layout.LayoutGraph;
import app.layout.LayoutTool;
import app.layout.Layouter;
import app.list.Document2;
import app.list.NodeIterator;
import app.list.NodeList3;

import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Goes through the group hierarchy bottom-up. The children of each group (and the top-level
 * nodes) are laid out with the node layouter, if one is set, and with fit-to-content each group
 * node is resized around its children.
 */
public class RecursiveGroupLayouter implements Layouter {
    /** Space between a fitted group's border and its children. */
    public static final double INSET = 10;
    private boolean fitToContent = true;
    private Layouter nodeLayouter;

    public void setFitToContent(boolean fitToContent) {
        this.fitToContent = fitToContent;
    }

    public boolean getFitToContent() {
        return fitToContent;
    }

    public void setNodeLayouter(Layouter nodeLayouter) {
        this.nodeLayouter = nodeLayouter;
    }

    public Layouter getNodeLayouter() {
        return nodeLayouter;
    }

    public boolean canLayout(LayoutGraph graph) {
        return true;
    }

    public void doLayout(LayoutGraph graph) {
        GroupingSupport grouping = new GroupingSupport(graph);
        layoutGroup(graph, grouping, grouping.getRoot());
        grouping.dispose();
    }

    private void layoutGroup(LayoutGraph graph, GroupingSupport grouping, Document2 group) {
        NodeList3 children = grouping.getChildren(group);
        // Recursing first means child groups already have their final size when they are arranged
        // as single nodes here.
        for (NodeIterator it = children.nodes(); it.ok(); it.next()) {
            if (grouping.isGroupNode(it.node())) {
                layoutGroup(graph, grouping, it.node());
            }
        }
        // An empty group keeps its own size and place, and the node layouter is not run for it.
        if (children.isEmpty()) {
            return;
        }
        if (nodeLayouter != null) {
            layoutChildren(graph, grouping, children);
        }
        // The root is null and stands for the graph, so it is never resized. A children box at (0,
        // 0) of size 100 × 50 places the group at (-10, -10) with size 120 × 70.
        if (fitToContent && group != null) {
            Rectangle2D box = LayoutTool.getBoundingBox(graph, children.nodes());
            NodeRealizer r = graph.getNodeLayout(group);
            r.setSize(box.getWidth() + 2 * INSET, box.getHeight() + 2 * INSET);
            r.setLocation(box.getX() - INSET, box.getY() - INSET);
        }
    }

    // Runs the node layouter with only the children visible; the contents of child groups follow them.
    private void layoutChildren(LayoutGraph graph, GroupingSupport grouping, NodeList3 children) {
        HashSet visible = new HashSet(children);
        NodeList3 others = new NodeList3();
        // Nodes outside this level are gathered in a first pass and hidden afterwards.
        for (NodeIterator it = graph.nodes(); it.ok(); it.next()) {
            if (!visible.contains(it.node())) {
                others.add(it.node());
            }
        }
        GraphHider hider = new GraphHider(graph);
        for (NodeIterator it = others.nodes(); it.ok(); it.next()) {
            hider.hide(it.node());
        }
        // Group node positions are recorded before the layout so their moves can be measured.
        HashMap before = new HashMap();
        for (NodeIterator it = children.nodes(); it.ok(); it.next()) {
            if (grouping.isGroupNode(it.node())) {
                before.put(it.node(), new Point2(graph.getX(it.node()), graph.getY(it.node())));
            }
        }
        nodeLayouter.doLayout(graph);
        // The graph is unhidden before nested nodes are moved, because they were hidden during the
        // layout.
        hider.unhideAll();
        for (Iterator it = before.keySet().iterator(); it.hasNext(); ) {
            Document2 group = (Document2) it.next();
            Point2 old = (Point2) before.get(group);
            // A group node moved from (50, 50) to (80, 40) shifts all its descendants, at any
            // depth, by (30, -10).
            LayoutTool.moveNodes(graph, grouping.getDescendants(group).nodes(), graph.getX(group) - old.x, graph.getY(group) - old.y);
        }
    }
}

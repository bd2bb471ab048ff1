/*
 * Places the already-placed subtrees of a node's children in one row below it. A first pass finds
 * the tallest child node box. A second pass lays the subtrees left to right from a local x of 0
 * and collects the row bounds. The strategy then picks an anchor x, and every subtree is shifted
 * by the same amount so the anchor lands on the parent's x before it is merged into the parent's
 * result.
 */
package app.layout.tree;

import app.graph.NodeRealizer;
import app.layout.LayoutGraph;
import app.list.Document2;
import app.list.ElementId;
import app.list.Predicate;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/** Places the children's subtrees in a row below the parent, in out-edge order. */
public class ChildPlacerImpl implements ChildPlacer {
    private final Config scope;
    private Strategy strategy;
    private boolean alignTops;

    public ChildPlacerImpl(Config scope, Strategy strategy) {
        this.scope = scope;
        this.strategy = strategy;
    }

    /** True aligns the tops of the children, false their centres. */
    public void setAlignTops(boolean alignTops) {
        this.alignTops = alignTops;
    }

    public void setStrategy(Strategy strategy) {
        this.strategy = strategy;
    }

    public PlacementData.PlacementResult placeNodes(Predicate nodeData, Predicate edgeData, LayoutGraph graph,
            Document2 parent, byte orientation) {
        PlacementData.PlacementResult result = (PlacementData.PlacementResult) nodeData.get(parent);
        // When size() is zero the parent's result is returned untouched; the anchor step below
        // reads the first and last edge and the row bounds, so it needs at least one edge.
        if (parent.size() == 0) {
            return result;
        }
        // Height of the tallest child node box (the node, not its subtree), used to centre smaller
        // nodes when alignTops is false; with heights 40 and 20, the 20-high node goes 10 below
        // the row top.
        double rowHeight = 0;
        for (ElementId e = parent.firstEdge(); e != null; e = e.next()) {
            rowHeight = Math.max(rowHeight, graph.getNodeLayout(e.target()).getHeight());
        }
        NodeRealizer box = graph.getNodeLayout(parent);
        // Row top is the parent's bottom plus the vertical spacing; no scale is applied here.
        double top = box.getY() + box.getHeight() + scope.getVerticalSpacing();
        double x = 0;
        ArrayList row = new ArrayList();
        Rectangle2D rowBounds = null;
        for (ElementId e = parent.firstEdge(); e != null; e = e.next()) {
            PlacementData.PlacementResult child = (PlacementData.PlacementResult) nodeData.get(e.target());
            NodeRealizer c = graph.getNodeLayout(e.target());
            double y = alignTops ? top : top + (rowHeight - c.getHeight()) / 2;
            // Puts the subtree's left edge at x and its node's top, not the subtree's top, at y.
            child.move(x - child.getBounds().getX(), y - c.getY());
            // Advances by the whole subtree width plus spacing; widths 50 and 30 with spacing 20
            // put the second subtree at 70.
            x += child.getBounds().getWidth() + scope.getHorizontalSpacing();
            row.add(child);
            if (rowBounds == null) {
                // Cloned so that growing rowBounds leaves the first child's own bounds unchanged.
                rowBounds = (Rectangle2D) child.getBounds().clone();
            } else {
                rowBounds.add(child.getBounds());
            }
        }
        // With the default strategy the anchor is the centre of the row bounds, with the fallback
        // strategy it is the midpoint of the first and last child's x.
        double anchor = strategy.anchor(rowBounds, graph.getX(parent.firstEdge().target()), graph.getX(parent.lastEdge().target()));
        for (int i = 0; i < row.size(); i++) {
            PlacementData.PlacementResult child = (PlacementData.PlacementResult) row.get(i);
            // The same shift for every child keeps the spacing; with anchor 60 and parent x 200
            // each subtree moves right by 140.
            child.move(graph.getX(parent) - anchor, 0);
            result.merge(child);
        }
        return result;
    }
}

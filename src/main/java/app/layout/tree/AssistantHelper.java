package app.layout.tree;

import app.graph.NodeRealizer;
import app.layout.LayoutGraph;
import app.list.DistanceMap;
import app.list.Document2;
import app.list.ElementId;
import app.list.Predicate;

import java.awt.geom.Rectangle2D;
import java.util.Comparator;
import java.util.HashSet;

/**
 * Places a node's assistant children in rows below it, alternately left and right of its centre,
 * and the subtree of the other children centred under those rows.
 */
public class AssistantHelper {
    private final Config scope;
    private double scale = 1;

    public AssistantHelper(Config scope) {
        this.scope = scope;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    /** The order of the assistants; null keeps their edge order. */
    public Comparator getComparator() {
        return null;
    }

    /** Places the parent's assistant subtrees (results in the map) and merges them into the parent's result. */
    public void placeAssistants(Document2 parent, DistanceMap results) {
        placeAssistantRows(results, (LayoutGraph) parent.getGraph(), parent);
    }

    public PlacementData.PlacementResult placeNodes(Predicate nodeData, Predicate edgeData, LayoutGraph graph,
            Document2 parent, byte orientation) {
        double y = placeAssistantRows(nodeData, graph, parent);
        PlacementData.PlacementResult result = (PlacementData.PlacementResult) nodeData.get(parent);
        Predicate assistant = graph.getDataProvider(AssistantPlacer.ASSISTANT_KEY);
        // A child reached by two edges is placed once.
        HashSet placed = new HashSet();
        for (ElementId e = parent.firstEdge(); e != null; e = e.next()) {
            Document2 child = e.target();
            if ((assistant == null || !assistant.getBool(child)) && placed.add(child)) {
                PlacementData.PlacementResult r = (PlacementData.PlacementResult) nodeData.get(child);
                r.move(graph.getX(parent) - graph.getX(child), y - r.getBounds().getY());
                result.merge(r);
            }
        }
        return result;
    }

    // Returns the y below the last row of assistants.
    private double placeAssistantRows(Predicate nodeData, LayoutGraph graph, Document2 parent) {
        PlacementData.PlacementResult result = (PlacementData.PlacementResult) nodeData.get(parent);
        Predicate assistant = graph.getDataProvider(AssistantPlacer.ASSISTANT_KEY);
        double h = scope.getHorizontalSpacing() * scale;
        double v = scope.getVerticalSpacing() * scale;
        NodeRealizer box = graph.getNodeLayout(parent);
        double center = graph.getX(parent);
        double y = box.getY() + box.getHeight() + v;
        double rowHeight = 0;
        boolean left = true;
        for (ElementId e = parent.firstEdge(); e != null; e = e.next()) {
            if (assistant != null && assistant.getBool(e.target())) {
                PlacementData.PlacementResult r = (PlacementData.PlacementResult) nodeData.get(e.target());
                Rectangle2D b = r.getBounds();
                r.move(left ? center - h / 2 - b.getMaxX() : center + h / 2 - b.getX(), y - b.getY());
                result.merge(r);
                rowHeight = Math.max(rowHeight, b.getHeight());
                if (!left) {
                    y += rowHeight + v;
                    rowHeight = 0;
                }
                left = !left;
            }
        }
        return left ? y : y + rowHeight + v;
    }
}

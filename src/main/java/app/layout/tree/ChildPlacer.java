package app.layout.tree;

import app.layout.LayoutGraph;
import app.list.Document2;
import app.list.Predicate;

/** Places the subtrees of a node's children around it; nodeData holds each node's PlacementResult. */
public interface ChildPlacer {
    PlacementData.PlacementResult placeNodes(Predicate nodeData, Predicate edgeData, LayoutGraph graph,
            Document2 parent, byte orientation);
}

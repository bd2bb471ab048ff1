package app.layout.tree;

import app.list.DistanceMap;

/**
 * Changes the tree before the placement (layoutAssistant gets the node to placer, node to
 * NodeInfo and node to child comparator maps) and undoes the change after it (updatePath).
 */
public interface Layerer {
    void layoutAssistant(DistanceMap nodePlacers, DistanceMap nodeInfos, DistanceMap childComparators);

    void updatePath();
}

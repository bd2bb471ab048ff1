package app.layout.tree;

import java.util.Comparator;

/** A child placer that orders the out-edges of the nodes it places. */
public interface ComparatorChildPlacer extends ChildPlacer {
    Comparator getComparator();
}

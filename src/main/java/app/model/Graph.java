package app.model;

import app.list.Cursor2;
import app.list.NodeIterator;
import app.list.Predicate;

/** A graph that can be read: its nodes, edges and data providers. */
public interface Graph {
    NodeIterator nodes();

    Cursor2 edges();

    int nodeCount();

    int edgeCount();

    Predicate getDataProvider(Object key);
}

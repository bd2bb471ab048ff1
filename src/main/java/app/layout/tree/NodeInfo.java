package app.layout.tree;

/** Marks a node as part of the tree in the node info map; the plain tree layout keeps no data in it. */
public class NodeInfo {
}

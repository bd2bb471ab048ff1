package io.graphml;

/**
 * The key under which the values read for a data acceptor are found: after GraphMLHandler.read,
 * graph.getDataProvider(key).get(element).
 */
public class GraphDataAcceptorKey {
}

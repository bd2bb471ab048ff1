package io.graphml;

/**
 * The elements a GraphML key is for (its "for" attribute).
 */
public enum KeyTarget {
    GRAPH, NODE, EDGE, HYPEREDGE, PORT, ENDPOINT, ALL;

    /**
     * Returns the target named by an upper-case "for" value, or null for an unknown one.
     */
    public static KeyTarget forValue(String value) {
        KeyTarget[] targets = values();
        for (int i = 0; i < targets.length; i++) {
            if (targets[i].name().equals(value)) {
                return targets[i];
            }
        }
        return null;
    }
}

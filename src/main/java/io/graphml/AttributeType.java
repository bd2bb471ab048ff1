package io.graphml;

/**
 * The value type of a GraphML key (its "attr.type" attribute); UNDEFINED when it has none.
 */
public enum AttributeType {
    STRING, INT, DOUBLE, FLOAT, BOOLEAN, LONG, UNDEFINED;

    /**
     * Returns the type named by an upper-case "attr.type" value, or null for an unknown one.
     */
    public static AttributeType forValue(String value) {
        AttributeType[] types = values();
        for (int i = 0; i < types.length; i++) {
            if (types[i].name().equals(value)) {
                return types[i];
            }
        }
        return null;
    }
}

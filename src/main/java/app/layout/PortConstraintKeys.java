package app.layout;

/** Data provider keys for port constraints (edge to PortConstraint) and port groups (edge to group id). */
public class PortConstraintKeys {
    public static final Object SOURCE_KEY = "app.layout.PortConstraintKeys.SOURCE_PORT";
    public static final Object TARGET_KEY = "app.layout.PortConstraintKeys.TARGET_PORT";
    /** The same keys as SOURCE_KEY and TARGET_KEY: both names stand for an edge's port constraint. */
    public static final Object SOURCE_PORT = SOURCE_KEY;
    public static final Object TARGET_PORT = TARGET_KEY;
    public static final Object SOURCE_GROUP = "app.layout.PortConstraintKeys.SOURCE_GROUP";
    public static final Object TARGET_GROUP = "app.layout.PortConstraintKeys.TARGET_GROUP";
}

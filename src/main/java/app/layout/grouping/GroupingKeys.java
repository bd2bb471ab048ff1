package app.layout.grouping;

/** Data provider keys that describe the group hierarchy of a graph. */
public class GroupingKeys {
    /** node to boolean: the node is a group node */
    public static final Object GROUP_KEY = "app.layout.grouping.GroupingKeys.GROUP";
    /** node to its id */
    public static final Object NODE_ID_KEY = "app.layout.grouping.GroupingKeys.NODE_ID";
    /** node to the id of its group node; null or an unknown id for a top-level node */
    public static final Object PARENT_KEY = "app.layout.grouping.GroupingKeys.PARENT_NODE_ID";
}

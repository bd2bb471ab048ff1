/*
 * Builds a map from each parent node to its direct children once, in the constructor, from the id
 * and parent-id providers, and answers hierarchy queries from that map. getChildren reads the map
 * directly, getDescendants walks it level after level, and the edge queries use the descendants to
 * find edges that cross a group's boundary. Group status is not stored; it is read from the group
 * provider on each call. dispose empties the map, so later queries find no children for any node.
 */
package app.layout.grouping;

import app.layout.LayoutGraph;
import app.list.Document2;
import app.list.EdgeList;
import app.list.ElementId;
import app.list.NodeIterator;
import app.list.NodeList3;
import app.list.Predicate;

import java.util.HashMap;
import java.util.HashSet;

/**
 * The group hierarchy of a graph, read from the providers under GroupingKeys when it is built.
 * The root is null and stands for the graph itself.
 */
public class GroupingSupport {
    public static boolean altMode;
    public static boolean breakMode;
    private final Predicate groups;
    private HashMap children = new HashMap();

    public GroupingSupport(LayoutGraph graph) {
        // Kept as a provider so that isGroupNode asks it on each call.
        this.groups = graph.getDataProvider(GroupingKeys.GROUP_KEY);
        Predicate ids = graph.getDataProvider(GroupingKeys.NODE_ID_KEY);
        Predicate parentIds = graph.getDataProvider(GroupingKeys.PARENT_KEY);
        HashMap nodesById = new HashMap();
        // Without an id provider nodesById stays empty, so every node falls under the root. With
        // duplicate ids, the node visited last wins.
        if (ids != null) {
            for (NodeIterator it = graph.nodes(); it.ok(); it.next()) {
                nodesById.put(ids.get(it.node()), it.node());
            }
        }
        for (NodeIterator it = graph.nodes(); it.ok(); it.next()) {
            Document2 v = it.node();
            Object parentId = parentIds != null ? parentIds.get(v) : null;
            // A missing or unknown parent id gives null, which puts the node at the top level.
            Document2 parent = parentId != null ? (Document2) nodesById.get(parentId) : null;
            // A node naming itself as its parent is put at the top level, or it would be its own
            // child.
            if (parent == v) {
                parent = null;
            }
            // The root group is the null key, which HashMap allows.
            NodeList3 list = (NodeList3) children.get(parent);
            if (list == null) {
                list = new NodeList3();
                children.put(parent, list);
            }
            list.add(v);
        }
    }

    public Document2 getRoot() {
        return null;
    }

    public boolean isGroupNode(Document2 v) {
        return groups != null && groups.getBool(v);
    }

    /** The direct children of the group (the top-level nodes for the root). */
    public NodeList3 getChildren(Document2 group) {
        NodeList3 list = (NodeList3) children.get(group);
        // A node with no entry, such as a plain node or a node after dispose, gets a new empty
        // list.
        return list != null ? list : new NodeList3();
    }

    /** All nodes nested in the group, at any depth. */
    public NodeList3 getDescendants(Document2 group) {
        NodeList3 result = new NodeList3();
        // The seen set lists each node once and ends the walk even if parent links loop back.
        HashSet seen = new HashSet();
        NodeList3 pending = new NodeList3();
        pending.add(group);
        while (!pending.isEmpty()) {
            for (NodeIterator it = getChildren(pending.pop()).nodes(); it.ok(); it.next()) {
                if (seen.add(it.node())) {
                    result.add(it.node());
                    pending.add(it.node());
                }
            }
        }
        return result;
    }

    /** Edges from outside the group to its descendants, as a snapshot. */
    public EdgeList getIncomingEdges(Document2 group) {
        return crossingEdges(group, true);
    }

    /** Edges from the group's descendants to outside, as a snapshot. */
    public EdgeList getOutgoingEdges(Document2 group) {
        return crossingEdges(group, false);
    }

    private EdgeList crossingEdges(Document2 group, boolean incoming) {
        NodeList3 descendants = getDescendants(group);
        // The group node counts as inside, so an edge between the group node and one of its
        // descendants is not reported. For a group G holding A, an edge from B to A is incoming;
        // an edge from G to A is not.
        HashSet inside = new HashSet(descendants);
        inside.add(group);
        EdgeList result = new EdgeList();
        for (NodeIterator it = descendants.nodes(); it.ok(); it.next()) {
            Document2 v = it.node();
            // Incoming edges walk a node's in-edges and test the source; outgoing edges walk its
            // out-edges and test the target.
            ElementId e = incoming ? v.firstInEdge() : v.firstOutEdge();
            for (; e != null; e = incoming ? e.nextInEdge() : e.nextOutEdge()) {
                if (!inside.contains(incoming ? e.source() : e.target())) {
                    result.add(e);
                }
            }
        }
        return result;
    }

    public void dispose() {
        // The map is replaced with an empty one, so the node lists are dropped.
        children = new HashMap();
    }
}

/*
 * Routes edges that share a source or target group so that they run together in bundles. When the
 * graph has group data, start reverses each edge grouped only at its target, so every grouped edge
 * leaves the node named in its group key. It then installs providers that swap port,
 * port-candidate and group values for those edges, and finish puts all of it back. For each edge,
 * beforeEdge tracks the group and chainRouted gathers the lanes that addLanes offers to the next
 * edge of that group, while laneCost charges extra for other lanes. After a batch, derived lanes
 * are put back into their chains, their intervals are copied to the origin lanes, and EdgeGroup
 * splits each group's ends, depth by depth, into shared channels.
 */
package app.edge.bundle;

import app.base.PredicateAdapter;
import app.graph.CopiedLayoutGraph;
import app.layout.PortConstraintKeys;
import app.list.Cursor2;
import app.list.Cursor3;
import app.list.Document2;
import app.list.ElementId;
import app.list.Node2;
import app.list.NodeList2;
import app.list.Predicate;
import app.util.Maps;
import b.i.Direction;
import b.i.EdgeLayouts;
import b.i.PortCandidateKeys;
import b.i.h.a.PathInfo;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Every hook except laneCost returns at once when active is false. In that case visited stays
 * empty, so laneCost also returns 0 for every lane.
 */
class BundleRouter extends RouterExtension {

    /**
     * Tolerance passed to AxisSpan.overlaps in mergeCandidates when deciding whether a span on one
     * side and a span on the other side form a joint candidate.
     */
    private static final double EPSILON = 1e-06;

    /**
     * Added to a candidate's cost in updateCost when the router's ChannelRule does not accept the
     * candidate's span at this depth.
     */
    private static final double SIDE_PENALTY = 1.0;

    /**
     * Scales the size term of updateCost: a candidate holding k of a group's n ends pays (n / k -
     * 1) * 5. So 2 of 4 ends pay 5 and all 4 ends pay 0, which favours candidates that bundle more
     * ends.
     */
    private static final double SIZE_PENALTY = 5.0;

    /**
     * Lanes of the bundle that buildCandidates builds for the edge just routed, which addLanes
     * offers to the router. chainRouted stores this same list object in bundlesByGroup, so
     * clearing or refilling it also changes what those entries hold.
     */
    private final List members = new NodeList2();

    /**
     * Lanes of the current bundle. They add no cost in laneCost.
     */
    private final Set visited = new HashSet();

    /**
     * Group key to the largest minimum first segment length of its edges, filled in startBatch.
     */
    private final HashMap groupLengths = new HashMap();

    /**
     * Maps each lane created in buildCandidates to the lane it was copied from. gatherCells uses
     * it to look through derived lanes, and relinkCandidates and updateIntervals use it to map
     * them back.
     */
    private final HashMap reverseMap = new HashMap();

    /**
     * Maps a chain to the derived lane that gatherCells found in it. findSlot falls back to that
     * lane, and relinkCandidates replaces it in the chain; a later derived lane of the same chain
     * overwrites the entry.
     */
    private final HashMap slotMap = new HashMap();

    /**
     * Group key to the edges routed under it, appended in beforeEdge. edgeFinished removes the
     * finished edge from the list of currentKey.
     */
    private Maps.DataMap edgesByGroup;

    /**
     * Lane to the chains running through it, filled by registerChain and pruned by edgeFinished.
     * buildCandidates adds entries for the lanes it derives, holding only the chains that meet the
     * trimmed interval.
     */
    private Maps.DataMap chainsByLane;

    /**
     * Group key to the bundle lanes recorded in chainRouted, read by updateIntervals at batch end.
     */
    private Maps.DataMap bundlesByGroup;

    /**
     * Marks the edges reversed in buildGroups. It is read by the swapping providers, startBatch,
     * the BundledEdge constructor call and clearDescriptors.
     */
    private Maps.DataMap flags;

    /**
     * Group key of the edge being routed, or null for an ungrouped edge.
     */
    private Object currentKey;

    /**
     * Group key of the previous edge. When it equals the current key, beforeEdge keeps the bundle
     * caches.
     */
    private Object lastKey;

    /**
     * Set in start from the presence of either group provider, and read by each hook before it
     * does any work.
     */
    private boolean active;

    /**
     * This and the fields below hold the providers found before buildGroups replaced them. The
     * swapping adapters read through them, and clearDescriptors reinstalls each one, or removes
     * the key when it was null.
     */
    private Predicate savedSourceGroups;

    private Predicate savedTargetGroups;

    private Predicate savedSourcePorts;

    private Predicate savedTargetPorts;

    private Predicate savedSourcePortOptions;

    private Predicate savedTargetPortOptions;

    /**
     * Original edge layout descriptor provider. When present, startBatch reads the unwrapped
     * descriptors from it to compute group lengths.
     */
    private Predicate savedDescriptors;


    BundleRouter() {
    }

    protected void start(RoutingContext ctx) {
        super.start(ctx);
        CopiedLayoutGraph graph = ctx.getGraph();
        // Either provider alone turns bundling on; with neither, the later hooks do no work.
        active = graph.getDataProvider(PortConstraintKeys.SOURCE_GROUP) != null || graph.getDataProvider(PortConstraintKeys.TARGET_GROUP) != null;
        if (active) {
            buildGroups();
        }
    }

    protected void finish() {
        if (active) {
            // clearDescriptors runs before clearCaches and before super.finish, so the original
            // providers and edge directions are restored before the base class finishes.
            clearDescriptors();
            clearCaches();
            lastKey = null;
            currentKey = null;
            groupLengths.clear();
        }
        super.finish();
    }

    /**
     Assigns a group key to every grouped edge and installs data providers that
     swap source and target values for reversed edges.
     */
    private void buildGroups() {
        CopiedLayoutGraph graph = getContext().getGraph();
        Predicate sourceGroups = graph.getDataProvider(PortConstraintKeys.SOURCE_GROUP);
        Predicate targetGroups = graph.getDataProvider(PortConstraintKeys.TARGET_GROUP);
        // One EdgeKey per grouped edge, published under GROUP_KEY so that BundledEdge, startBatch,
        // beforeEdge and collectGroupKeys can read it.
        Maps.DataMap keys = new Maps.DataMap(new HashMap());
        graph.addDataProvider(BundleKeys.GROUP_KEY, keys);
        flags = new Maps.DataMap(new HashMap());
        for (Cursor2 cursor = graph.edges(); cursor.ok(); cursor.next()) {
            ElementId edge = cursor.edge();
            // A source group takes precedence: an edge with both groups is keyed at its source and
            // is not reversed.
            if (sourceGroups != null && sourceGroups.get(edge) != null) {
                Object groupId = sourceGroups.get(edge);
                // EdgeKey compares the node by identity and the group id by equals, so all edges
                // leaving one node with one group id share a key.
                keys.set(edge, new EdgeKey(edge.source(), groupId));
            } else if (targetGroups != null && targetGroups.get(edge) != null) {
                Object groupId = targetGroups.get(edge);
                // The key takes the original target, which becomes the source after the reversal
                // below. Thus every grouped edge starts at the node of its key.
                keys.set(edge, new EdgeKey(edge.target(), groupId));
                // edges grouped at their target are reversed while routing
                graph.changeEdge(edge, edge.target(), edge.source());
                // The stored edge layout is reversed together with the edge.
                EdgeLayouts.reverse(graph.getEdgeLayout(edge));
                // The flag drives the swapping providers, the length lookup and the restore in
                // clearDescriptors.
                flags.setBool(edge, true);
            }
        }
        // The current providers are kept before being replaced, so the adapters below can still
        // reach the original data.
        savedSourcePorts = graph.getDataProvider(PortConstraintKeys.SOURCE_PORT);
        savedTargetPorts = graph.getDataProvider(PortConstraintKeys.TARGET_PORT);
        savedSourcePortOptions = graph.getDataProvider(PortCandidateKeys.SOURCE_PORT_CANDIDATES);
        savedTargetPortOptions = graph.getDataProvider(PortCandidateKeys.TARGET_PORT_CANDIDATES);
        savedSourceGroups = sourceGroups;
        savedTargetGroups = targetGroups;
        // For a flagged edge, each adapter returns the value given for the opposite original end.
        // A reversed edge thus sees, at its new source, the port data that was given for its
        // target; unflagged edges read through unchanged.
        graph.addDataProvider(PortConstraintKeys.SOURCE_PORT, new PredicateAdapter() {
            public Object get(Object edge) {
                if (BundleRouter.this.flags.getBool(edge)) {
                    return BundleRouter.this.savedTargetPorts != null ? BundleRouter.this.savedTargetPorts.get(edge) : null;
                }
                return BundleRouter.this.savedSourcePorts != null ? BundleRouter.this.savedSourcePorts.get(edge) : null;
            }
        });
        graph.addDataProvider(PortConstraintKeys.TARGET_PORT, new PredicateAdapter() {
            public Object get(Object edge) {
                if (BundleRouter.this.flags.getBool(edge)) {
                    return BundleRouter.this.savedSourcePorts != null ? BundleRouter.this.savedSourcePorts.get(edge) : null;
                }
                return BundleRouter.this.savedTargetPorts != null ? BundleRouter.this.savedTargetPorts.get(edge) : null;
            }
        });
        graph.addDataProvider(PortCandidateKeys.SOURCE_PORT_CANDIDATES, new PredicateAdapter() {
            public Object get(Object edge) {
                if (BundleRouter.this.flags.getBool(edge)) {
                    return BundleRouter.this.savedTargetPortOptions != null ? BundleRouter.this.savedTargetPortOptions.get(edge) : null;
                }
                return BundleRouter.this.savedSourcePortOptions != null ? BundleRouter.this.savedSourcePortOptions.get(edge) : null;
            }
        });
        graph.addDataProvider(PortCandidateKeys.TARGET_PORT_CANDIDATES, new PredicateAdapter() {
            public Object get(Object edge) {
                if (BundleRouter.this.flags.getBool(edge)) {
                    return BundleRouter.this.savedSourcePortOptions != null ? BundleRouter.this.savedSourcePortOptions.get(edge) : null;
                }
                return BundleRouter.this.savedTargetPortOptions != null ? BundleRouter.this.savedTargetPortOptions.get(edge) : null;
            }
        });
        // The group providers are swapped as well, so any code that reads SOURCE_GROUP after start
        // gets the original target group of a reversed edge.
        graph.addDataProvider(PortConstraintKeys.SOURCE_GROUP, new PredicateAdapter() {
            public Object get(Object edge) {
                if (BundleRouter.this.flags.getBool(edge)) {
                    return BundleRouter.this.savedTargetGroups != null ? BundleRouter.this.savedTargetGroups.get(edge) : null;
                }
                return BundleRouter.this.savedSourceGroups != null ? BundleRouter.this.savedSourceGroups.get(edge) : null;
            }
        });
        graph.addDataProvider(PortConstraintKeys.TARGET_GROUP, new PredicateAdapter() {
            public Object get(Object edge) {
                if (BundleRouter.this.flags.getBool(edge)) {
                    return BundleRouter.this.savedSourceGroups != null ? BundleRouter.this.savedSourceGroups.get(edge) : null;
                }
                return BundleRouter.this.savedTargetGroups != null ? BundleRouter.this.savedTargetGroups.get(edge) : null;
            }
        });
        // Descriptors are wrapped only when a descriptor provider already existed; otherwise no
        // BundledEdge is created and startBatch skips the group lengths.
        savedDescriptors = graph.getDataProvider("y.layout.router.polyline.EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY");
        if (savedDescriptors != null) {
            Maps.DataMap descriptors = new Maps.DataMap(new HashMap());
            for (Cursor2 cursor = graph.edges(); cursor.ok(); cursor.next()) {
                ElementId edge = cursor.edge();
                // Each descriptor is taken from the router before the new provider is installed,
                // so BundledEdge wraps the original descriptor and never another wrapper.
                EdgeLayoutDescriptor descriptor = getContext().getRouter().getDescriptor(edge);
                if (keys.get(edge) != null) {
                    // Only edges with a group key get a BundledEdge; all others keep their router
                    // descriptor.
                    descriptors.set(edge, new BundledEdge(descriptor, edge, flags.getBool(edge)));
                } else {
                    descriptors.set(edge, descriptor);
                }
            }
            graph.addDataProvider("y.layout.router.polyline.EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY", descriptors);
        }
        // These maps exist only between start and finish of an active run, because
        // clearDescriptors sets them to null.
        chainsByLane = new Maps.DataMap(new HashMap());
        edgesByGroup = new Maps.DataMap(new HashMap());
        bundlesByGroup = new Maps.DataMap(new HashMap());
    }

    /**
     Restores the original data providers and undoes the edge reversals.
     */
    private void clearDescriptors() {
        CopiedLayoutGraph graph = getContext().getGraph();
        // A saved provider is put back; a null one means the key was absent before start, so the
        // adapter is removed instead. Each of the seven keys below follows this pattern.
        if (savedSourcePorts == null) {
            graph.removeDataProvider(PortConstraintKeys.SOURCE_PORT);
        } else {
            graph.addDataProvider(PortConstraintKeys.SOURCE_PORT, savedSourcePorts);
        }
        savedSourcePorts = null;
        if (savedTargetPorts == null) {
            graph.removeDataProvider(PortConstraintKeys.TARGET_PORT);
        } else {
            graph.addDataProvider(PortConstraintKeys.TARGET_PORT, savedTargetPorts);
        }
        savedTargetPorts = null;
        if (savedSourcePortOptions == null) {
            graph.removeDataProvider(PortCandidateKeys.SOURCE_PORT_CANDIDATES);
        } else {
            graph.addDataProvider(PortCandidateKeys.SOURCE_PORT_CANDIDATES, savedSourcePortOptions);
        }
        savedSourcePortOptions = null;
        if (savedTargetPortOptions == null) {
            graph.removeDataProvider(PortCandidateKeys.TARGET_PORT_CANDIDATES);
        } else {
            graph.addDataProvider(PortCandidateKeys.TARGET_PORT_CANDIDATES, savedTargetPortOptions);
        }
        savedTargetPortOptions = null;
        if (savedSourceGroups == null) {
            graph.removeDataProvider(PortConstraintKeys.SOURCE_GROUP);
        } else {
            graph.addDataProvider(PortConstraintKeys.SOURCE_GROUP, savedSourceGroups);
        }
        savedSourceGroups = null;
        if (savedTargetGroups == null) {
            graph.removeDataProvider(PortConstraintKeys.TARGET_GROUP);
        } else {
            graph.addDataProvider(PortConstraintKeys.TARGET_GROUP, savedTargetGroups);
        }
        savedTargetGroups = null;
        if (savedDescriptors == null) {
            graph.removeDataProvider("y.layout.router.polyline.EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY");
        } else {
            graph.addDataProvider("y.layout.router.polyline.EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY", savedDescriptors);
        }
        savedDescriptors = null;
        // Reversed edges are flipped back by the same changeEdge and layout reversal. This needs
        // flags, which is set to null only at the end of this method.
        for (Cursor2 cursor = graph.edges(); cursor.ok(); cursor.next()) {
            ElementId edge = cursor.edge();
            if (flags.getBool(edge)) {
                graph.changeEdge(edge, edge.target(), edge.source());
                EdgeLayouts.reverse(graph.getEdgeLayout(edge));
            }
        }
        // GROUP_KEY is removed here, but BundledEdge instances keep the group id they read at
        // construction.
        graph.removeDataProvider(BundleKeys.GROUP_KEY);
        chainsByLane = null;
        edgesByGroup = null;
        bundlesByGroup = null;
        flags = null;
    }

    protected void startBatch(RoutingRequest request) {
        super.startBatch(request);
        if (!active) {
            return;
        }
        // Lengths are rebuilt on every batch from the edges of this request only.
        groupLengths.clear();
        Predicate keys = getContext().getGraph().getDataProvider(BundleKeys.GROUP_KEY);
        // Without an original descriptor provider no BundledEdge exists, so no lengths are needed.
        if (savedDescriptors == null) return;
        if (keys == null) return;
        EdgeLayoutDescriptor defaultDescriptor = getContext().getRouter().getDefaultDescriptor();
        for (Cursor2 cursor = request.edges(); cursor.ok(); cursor.next()) {
            ElementId edge = cursor.edge();
            boolean reversed = flags.getBool(edge);
            Object key = keys.get(edge);
            if (key == null) continue;
            EdgeLayoutDescriptor descriptor = (EdgeLayoutDescriptor) savedDescriptors.get(edge);
            // An edge without its own descriptor uses the router's default descriptor.
            if (descriptor == null) descriptor = defaultDescriptor;
            // A reversed edge reads the minimum last segment length where others read the first,
            // matching the swap in BundledEdge.getMinLastSegmentLength.
            double length = reversed ? descriptor.getMinLastSegmentLength() : descriptor.getMinFirstSegmentLength();
            // Keeps the largest value per group key. Example: a forward edge with a first length of
            // 3 and a reversed edge with a last length of 4 in one group both report 4 from
            // BundledEdge.getMinFirstSegmentLength.
            if (!groupLengths.containsKey(key)) {
                groupLengths.put(key, new Double(length));
            } else {
                double largest = (Double) groupLengths.get(key);
                if (largest < length) groupLengths.put(key, new Double(length));
            }
        }
    }

    /**
     * Consecutive edges with the same group key keep the bundle built for the previous edge. Any
     * change of key clears the caches first, so a new group starts with no favoured lanes.
     */
    protected void beforeEdge(RoutingRequest request) {
        super.beforeEdge(request);
        if (!active) {
            return;
        }
        CopiedLayoutGraph graph = getContext().getGraph();
        ElementId edge = request.getCurrent();
        // The early path needs a non-null key, so every ungrouped edge clears the caches. Keys are
        // compared with EdgeKey.equals.
        currentKey = graph.getDataProvider(BundleKeys.GROUP_KEY).get(edge);
        // On the early path this list already exists, because the previous edge with the same key
        // created it.
        List group = (List) edgesByGroup.get(currentKey);
        if (currentKey != null && lastKey != null && lastKey.equals(currentKey)) {
            lastKey = currentKey;
            group.add(edge);
            return;
        }
        clearCaches();
        if (group == null) {
            group = new NodeList2();
            edgesByGroup.set(currentKey, group);
        }
        lastKey = currentKey;
        group.add(edge);
    }

    /**
     * Removes the finished edge from its group list and its chain from the chain list of each of
     * its lanes, so buildCandidates no longer counts that chain when it trims lanes.
     */
    protected void edgeFinished(RoutingRequest request) {
        super.edgeFinished(request);
        if (!active) {
            return;
        }
        List group = (List) edgesByGroup.get(currentKey);
        if (group != null) {
            group.remove(getRequest().getCurrent());
        }
        Chain chain = request.getRoutes().getChain(getRequest().getCurrent());
        if (chain != null) {
            for (int index = 0, count = chain.size(); index < count; index++) {
                Lane lane = chain.getLane(index);
                List chains = (List) chainsByLane.get(lane);
                if (chains != null) {
                    chains.remove(chain);
                }
            }
        }
    }

    /**
     * Resets the per-bundle state. beforeEdge calls it whenever the group key changes, and finish
     * calls it at the end.
     */
    private void clearCaches() {
        visited.clear();
        members.clear();
        reverseMap.clear();
        slotMap.clear();
    }

    /**
     * Builds the bundle for the edge just routed and records it under that edge's group key.
     * addLanes serves it to the next edge of the group, and updateIntervals reads it at batch end.
     */
    protected void chainRouted(RoutingRequest request) {
        if (!active) {
            return;
        }
        buildCandidates(request);
        // The members field itself is stored, not a copy, so every key recorded this way maps to
        // the one list and sees its later clears and refills.
        bundlesByGroup.set(currentKey, members);
    }

    /**
     * The passes run in this order over one key list. Derived lanes are put back before
     * splitGroups compares first lanes and reads path infos.
     */
    protected void batchRouted(RoutingRequest request) {
        if (!active) {
            return;
        }
        List keys = collectGroupKeys(request);
        relinkCandidates(keys);
        updateIntervals(keys);
        splitGroups(request, keys);
    }

    /**
     Returns the distinct group keys of the request's edges in encounter order.
     */
    private List collectGroupKeys(RoutingRequest request) {
        // seenKeys drops repeated keys, while currentKeys keeps first-seen order, so each group is
        // handled once per pass.
        Set seenKeys = new HashSet();
        List currentKeys = new NodeList2();
        Predicate keys = getContext().getGraph().getDataProvider(BundleKeys.GROUP_KEY);
        for (Cursor2 cursor = request.edges(); cursor.ok(); cursor.next()) {
            ElementId edge = cursor.edge();
            if (keys != null && keys.get(edge) != null) {
                if (seenKeys.add(keys.get(edge))) {
                    currentKeys.add(keys.get(edge));
                }
            }
        }
        return currentKeys;
    }

    /**
     * For each chain that holds a derived lane, puts the lane it was copied from at the same index
     * and links the next lane's previous to it. Example: chain A, D, C with D copied from B
     * becomes A, B, C, and C's previous is set to B.
     */
    private void relinkCandidates(List groupKeys) {
        for (Iterator it = groupKeys.iterator(); it.hasNext(); ) {
            Iterator it1 = ((List) edgesByGroup.get(it.next())).iterator();
            while (it1.hasNext()) {
                ElementId edge = (ElementId) it1.next();
                Chain chain = getRequest().getRoutes().getChain(edge);
                // Chains without a derived lane stay as they were routed.
                if (!slotMap.containsKey(chain)) continue;
                Lane entering = (Lane) slotMap.get(chain);
                Lane last = (Lane) reverseMap.get(entering);
                int idx = chain.indexOf(entering);
                chain.setLane(idx, last);
                if (chain.size() > idx + 1) {
                    chain.getLane(idx + 1).setPrevious(last);
                }
            }
        }
    }

    /**
     * Copies each derived lane's trimmed interval onto its origin lane. Origin lanes that joined
     * the bundle unchanged have no reverseMap entry and are skipped.
     */
    private void updateIntervals(List groupKeys) {
        for (Iterator it = groupKeys.iterator(); it.hasNext(); ) {
            List groupMembers = (List) bundlesByGroup.get(it.next());
            if (groupMembers == null || groupMembers.isEmpty()) continue;
            for (Iterator it1 = groupMembers.iterator(); it1.hasNext(); ) {
                Lane candidate = (Lane) it1.next();
                // Copies each replacement's getInterval() onto the lane it was derived from.
                if (!reverseMap.containsKey(candidate)) continue;
                ((Lane) reverseMap.get(candidate)).setInterval(candidate.getInterval());
            }
        }
    }

    /**
     * Within each group, chains are handled in sets that share the same first lane. Each set with
     * at least two chains is split by EdgeGroup, level by level from segment depth 0, until no
     * level yields subgroups.
     */
    private void splitGroups(RoutingRequest request, List groupKeys) {
        for (Iterator it = groupKeys.iterator(); it.hasNext(); ) {
            List groupMembers = (List) edgesByGroup.get(it.next());
            NodeList2 chains = new NodeList2();
            for (Iterator it1 = groupMembers.iterator(); it1.hasNext(); ) {
                ElementId edge = (ElementId) it1.next();
                Chain chain = request.getRoutes().getChain(edge);
                // Edges with no chain are left out.
                if (chain != null) {
                    chains.add(chain);
                }
            }
            // Each pass removes at least the first remaining chain, since it always lands in
            // sameStart, so the loop ends.
            while (!chains.isEmpty()) {
                Lane firstLane = null;
                NodeList2 ends = new NodeList2();
                NodeList2 sameStart = new NodeList2();
                for (Iterator it1 = chains.iterator(); it1.hasNext(); ) {
                    Chain chain = (Chain) it1.next();
                    // Lanes are compared with equals, so chains whose first lanes are equal form
                    // one set.
                    Lane lane = chain.getLane(0);
                    if (firstLane == null) {
                        firstLane = lane;
                        sameStart.add(chain);
                        ends.add(request.getRoutes().getPathInfo(chain));
                    } else if (firstLane.equals(lane)) {
                        ends.add(request.getRoutes().getPathInfo(chain));
                        sameStart.add(chain);
                    }
                }
                if (ends.size() > 1) {
                    NodeList2 groups = new NodeList2();
                    groups.add(new EdgeGroup(ends, 0));
                    // Breadth-first work list: each group is taken from the front and its
                    // subgroups, one segment deeper, are added until none are produced.
                    while (!groups.isEmpty()) {
                        NodeList2 subgroups = ((EdgeGroup) groups.remove(0)).createSubgroups();
                        if (subgroups.size() > 0) {
                            groups.spliceAll(subgroups);
                        }
                    }
                }
                if (chains.size() == sameStart.size()) {
                    chains.clear();
                } else {
                    chains.removeAll(sameStart);
                }
            }
        }
    }

    /**
     * Returns either 0 or the off-bundle cost of the request's router, nothing in between; only
     * lanes outside a non-empty bundle pay.
     */
    protected double laneCost(Lane lane) {
        if (visited.isEmpty()) {
            return 0.0;
        }
        // Lanes already in the bundle add nothing. Every other lane adds the off-bundle cost. While
        // visited is empty, no lane is favoured.
        if (visited.contains(lane)) {
            return 0.0;
        }
        return getRequest().getRouter().getCosts().getOffBundleCost();
    }

    /**
     * Adds the current bundle's lanes to the list the router builds, so the next edge of the group
     * can use them.
     */
    protected void addLanes(List list) {
        if (active) list.addAll(members);
    }

    /**
     Determines the bundling candidates of the request's current chain.
     */
    private void buildCandidates(RoutingRequest request) {
        Chain currentChain = request.getRoutes().getChain(request.getCurrent());
        if (currentChain == null) return;
        NodeList2 cells = new NodeList2();
        HashMap replacements = new HashMap();
        // gatherCells must run before members and visited are cleared below. While a previous
        // bundle exists, it reads them to keep only that bundle's lanes.
        gatherCells(request, cells, replacements);
        members.clear();
        visited.clear();
        for (Iterator it = cells.iterator(); it.hasNext(); ) {
            Lane rep = (Lane) it.next();
            Lane original = (Lane) replacements.get(rep);
            // trim is the piece of this chain's slot for the representative lane. When the chain
            // has no such slot, findSlot falls back to the derived lane recorded for the chain.
            Interval trim = findSlot(currentChain, rep).getPiece();
            // If the trimmed value satisfies covers() against the original lane's getInterval(), the
            // original lane joins the bundle unchanged.
            if (trim.covers(original.getInterval())) {
                visited.add(original);
                members.add(original);
                continue;
            }
            // Otherwise a copy of the representative lane takes the trimmed interval and is
            // recorded in reverseMap, so batchRouted can map it back to the representative.
            Lane member = new Lane(rep);
            member.setInterval(trim);
            reverseMap.put(member, rep);
            NodeList2 edgeList = new NodeList2();
            // Of the chains on the original lane, only those whose own slot piece meets the
            // trimmed interval stay on the new lane.
            for (Iterator it1 = ((List) chainsByLane.get(original)).iterator(); it1.hasNext(); ) {
                Chain chain = (Chain) it1.next();
                if (trim.meets(findSlot(chain, rep).getPiece())) {
                    edgeList.add(chain);
                }
            }
            chainsByLane.set(member, edgeList);
            // A derived lane without chains is left out of the bundle, but its reverseMap and
            // chainsByLane entries remain.
            if (edgeList.size() > 0) {
                visited.add(member);
                members.add(member);
            }
        }
    }

    /**
     Returns the slot of the given chain's end for the given lane, falling back to
     the lane that was replaced in the chain.
     */
    private Slot findSlot(Chain chain, Lane lane) {
        PathInfo end = getRequest().getRoutes().getPathInfo(chain);
        Slot slot = end.getSlot(lane);
        if (slot != null) return slot;
        return end.getSlot((Lane) slotMap.get(chain));
    }

    /**
     Collects the lanes of the request's current chain that may be bundled.
     item[list] receives the representative lanes
     item[map] maps each representative lane to the chain's lane
     */
    private void gatherCells(RoutingRequest request, NodeList2 list, HashMap map) {
        Chain chain = request.getRoutes().getChain(request.getCurrent());
        if (chain == null) return;
        for (int i = 0, count = chain.size(); i < count; i++) {
            Lane lane = chain.getLane(i);
            Cell cell = lane.getCell();
            // Once a bundle exists, only its lanes are considered, so the next bundle is built
            // from the previous bundle's lanes.
            if (members.size() != 0 && !visited.contains(lane)) continue;
            // Cells that overlap the request's source or target area are never bundled.
            if (request.overlapsSource(cell) || request.overlapsTarget(cell)) continue;
            // A derived lane is traced back to its origin, so candidates are always keyed by
            // origin lanes, and the chain is recorded in slotMap.
            Lane rep = reverseMap.containsKey(lane) ? (Lane) reverseMap.get(lane) : lane;
            if (lane != rep) slotMap.put(chain, lane);
            // If two lanes trace to one representative, the later put replaces the earlier lane,
            // while list holds that representative twice.
            map.put(rep, lane);
            list.add(rep);
        }
    }

    /**
     * Registers the chain under each of its lanes. edgeFinished removes these entries.
     */
    protected void registerChain(Chain chain) {
        if (!active) {
            return;
        }
        // Appends without checking for duplicates, so a chain registered twice appears twice in
        // each lane's list.
        for (int i = 0, count = chain.size(); i < count; i++) {
            Lane lane = chain.getLane(i);
            List list = (List) chainsByLane.get(lane);
            if (list == null) {
                list = new NodeList2();
                chainsByLane.set(lane, list);
            }
            list.add(chain);
        }
    }

    /**
     * Descriptor wrapper for a grouped edge. It reports one shared minimum first segment length
     * per group, swaps the last-segment length of reversed edges, and forwards everything else to
     * the original descriptor.
     */
    private class BundledEdge extends EdgeLayoutDescriptor {

        private final EdgeLayoutDescriptor delegate;

        private final boolean reversed;

        private final Object groupId;

        BundledEdge(EdgeLayoutDescriptor delegate, ElementId edge, boolean reversed) {
            this.delegate = delegate;
            this.reversed = reversed;
            // The group id is read once, while GROUP_KEY is installed, and is kept after
            // clearDescriptors removes that provider.
            groupId = BundleRouter.this.getContext().getGraph().getDataProvider(BundleKeys.GROUP_KEY).get(edge);
        }

        public double getMinFirstSegmentLength() {
            // Every edge of a group returns the same group-wide value. groupLengths must already hold
            // groupId; a missing entry throws NullPointerException on unboxing.
            return (Double) BundleRouter.this.groupLengths.get(groupId);
        }

        public double getMinLastSegmentLength() {
            // For a reversed edge the delegate's first length is returned here, while its last
            // length feeds the group value returned by getMinFirstSegmentLength().
            if (reversed) {
                return delegate.getMinFirstSegmentLength();
            }
            return delegate.getMinLastSegmentLength();
        }

        public double getSpacing() {
            return delegate.getSpacing();
        }

        public double getOtherLength() {
            return delegate.getOtherLength();
        }

        public byte getMode() {
            return delegate.getMode();
        }

        public CostSettings getCosts() {
            return delegate.getCosts();
        }

        public void setSpacing(double value) {
            delegate.setSpacing(value);
        }

        /**
         * Writes go to the original descriptor. startBatch reads the originals, so a changed first
         * length shows in the group value from the next batch.
         */
        public void setMinFirstSegmentLength(double value) {
            delegate.setMinFirstSegmentLength(value);
        }

        public void setMode(byte value) {
            delegate.setMode(value);
        }

        public void setCosts(CostSettings value) {
            delegate.setCosts(value);
        }
    }

    /**
     * Key that pairs a node with a group id; two keys are equal when they name the same node
     * instance and equal group ids.
     */
    static final class EdgeKey {

        private final Document2 node;

        private final Object payload;

        EdgeKey(Document2 node, Object payload) {
            this.node = node;
            this.payload = payload;
        }

        /**
         * Nodes are compared by identity and payloads by equals; two null payloads count as equal.
         */
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof EdgeKey)) {
                return false;
            }
            EdgeKey k = (EdgeKey) o;
            if (node != k.node) {
                return false;
            }
            if (payload != null) {
                return payload.equals(k.payload);
            }
            return k.payload == null;
        }

        /**
         * Combines the hashes as 31 * node hash + payload hash, using 0 for null. Equal keys share
         * the node instance and equal payloads, so they get equal hashes.
         */
        public int hashCode() {
            int result = node == null ? 0 : node.hashCode();
            return 31 * result + (payload == null ? 0 : payload.hashCode());
        }
    }

    /**
     * A set of path ends whose segments at one depth may share channels. createSubgroups chooses
     * channels for this depth and returns the groups for the next depth.
     */
    class EdgeGroup {

        /**
         * PathInfo ends. The first one decides leaf and sets the reference side in sortEnds.
         */
        final List members;

        final int depth;

        /**
         * Spans of all candidates created in this group; mergeCandidates checks it before adding a
         * joint candidate.
         */
        final HashSet seen = new HashSet();

        /**
         * Whether the first member's segment at this depth is a leaf; updateCost passes it to the
         * ChannelRule.
         */
        final boolean leaf;

        EdgeGroup(List members, int depth) {
            this.members = members;
            this.depth = depth;
            // Needs a non-empty member list. splitGroups and buildSubgroup only create groups with
            // two or more ends.
            leaf = ((PathInfo) members.get(0)).getSegment(depth).isLeaf();
        }

        /**
         Creates the subgroups of this group.
         return the resulting subgroups
         */
        NodeList2 createSubgroups() {
            NodeList2 majors = new NodeList2();
            // Candidates arrive from sortEnds and keep that order, which decides ties in
            // bestCandidate.
            NodeList2 sorted = sortEnds();
            HashMap map = new HashMap();
            // Costs are computed once here. The map links each end to every candidate node that
            // holds it, so taking one candidate can update all others that share its ends.
            for (Node2 node = sorted.firstNode(); node != null; node = node.nextNode()) {
                Candidate cand = (Candidate) node.item();
                cand.updateCost();
                for (Iterator it = cand.nodes.iterator(); it.hasNext(); ) {
                    PathInfo end = (PathInfo) it.next();
                    List list;
                    if (map.containsKey(end)) {
                        list = (List) map.get(end);
                    } else {
                        list = new NodeList2();
                        map.put(end, list);
                    }
                    list.add(node);
                }
            }
            // Greedy choice: the cheapest candidate is taken and unlinked, and its ends are
            // withdrawn from the rest, until none remain.
            while (sorted.size() > 0) {
                Node2 best = bestCandidate(sorted);
                Candidate cand = (Candidate) best.item();
                sorted.unlink(best);
                EdgeGroup subGroup = buildSubgroup(cand, sorted, map);
                if (subGroup != null) {
                    majors.add(subGroup);
                }
            }
            return majors;
        }

        /**
         Creates a subgroup for the given candidate, if possible.
         item[cand] the chosen candidate
         item[sorted] the remaining candidates
         item[map] the candidate nodes by edge end
         return the resulting subgroup, or null if none was created
         */
        private EdgeGroup buildSubgroup(Candidate cand, NodeList2 sorted, HashMap map) {
            HashSet set = new HashSet();
            List affected = new NodeList2();
            NodeList2 nextMembers = new NodeList2();
            List segments = new NodeList2();
            Channel channel = new Channel(cand.span, segments);
            for (Iterator it = cand.nodes.iterator(); it.hasNext(); ) {
                PathInfo end = (PathInfo) it.next();
                Segment segment = end.getSegment(depth);
                // Only a candidate with two or more ends forms a channel. A single end gets none,
                // but it is still withdrawn from the other candidates below.
                if (cand.nodes.size() > 1) {
                    segments.add(segment);
                    segment.setChannel(channel);
                    for (Iterator it1 = end.getSlots().iterator(); it1.hasNext(); ) {
                        Slot slot = (Slot) it1.next();
                        // Slots whose piece or turn piece lies at this depth are attached to the
                        // channel, so they are placed together with the segments.
                        if (slot.getPiece() != null && slot.getDepth() == depth) {
                            slot.setChannel(channel);
                        }
                        if (slot.getTurnPiece() != null && slot.getTurnDepth() == depth) {
                            slot.setTurnChannel(channel);
                        }
                    }
                    // Ends that have a deeper segment continue into the next-level group.
                    if (end.getSegmentCount() > depth + 1) {
                        nextMembers.add(end);
                    }
                }
                for (Iterator it1 = ((List) map.get(end)).iterator(); it1.hasNext(); ) {
                    Node2 node = (Node2) it1.next();
                    // set ensures that a candidate node sharing several ends with cand is handled
                    // only once.
                    if (node.item() != cand && set.add(node)) {
                        affected.add(node);
                    }
                }
            }
            // The channel is placed at the middle only when it received segments.
            if (channel.getSegments().size() > 0) {
                channel.placeAtMiddle();
            }
            for (Iterator it = affected.iterator(); it.hasNext(); ) {
                Node2 node = (Node2) it.next();
                // Candidates left with no ends are unlinked so bestCandidate no longer sees them;
                // the others get a new cost inside remove.
                if (((Candidate) node.item()).remove(cand.nodes)) {
                    sorted.unlink(node);
                }
            }
            // A next level needs at least two ends, since a single continuing end has nothing to
            // share.
            if (nextMembers.size() > 1) {
                return new EdgeGroup(nextMembers, depth + 1);
            }
            return null;
        }

        /**
         Splits the ends of this group by side, sorts them and merges their candidates.
         return the list of candidates
         */
        private NodeList2 sortEnds() {
            Direction firstSide = null;
            NodeList2 sameSide = new NodeList2();
            NodeList2 otherSide = new NodeList2();
            for (Iterator it = members.iterator(); it.hasNext(); ) {
                PathInfo end = (PathInfo) it.next();
                Direction side = end.getSegment(depth).getDirection();
                if (firstSide == null) {
                    firstSide = side;
                }
                // Directions are compared by reference. Each end whose direction differs from the
                // first end's goes to otherSide.
                if (firstSide == side) {
                    sameSide.add(end);
                } else {
                    otherSide.add(end);
                }
            }
            // Sorting by min, then wider first, puts a span before narrower spans with the same
            // min. Example: [0,10] comes before [0,4], so the enclosing candidate already exists
            // when createCandidates reaches the narrower one.
            Comparator cmp = new Comparator() {

                public int compare(Object o1, Object o2) {
                    AxisSpan s1 = ((PathInfo) o1).getSegment(EdgeGroup.this.depth).getSpan();
                    double min1 = s1.getMin();
                    AxisSpan s2 = ((PathInfo) o2).getSegment(EdgeGroup.this.depth).getSpan();
                    double min2 = s2.getMin();
                    // Ascending by getMin(). Ties go to the greater getMax() first.
                    if (min1 < min2) return -1;
                    if (min1 > min2) return 1;
                    double max1 = s1.getMax();
                    double max2 = s2.getMax();
                    if (max1 > max2) return -1;
                    if (max1 < max2) return 1;
                    return 0;
                }

            };
            sameSide.sort(cmp);
            otherSide.sort(cmp);
            // Same-side candidates are passed as currentSpans and other-side candidates as
            // candidates.
            return mergeCandidates(createCandidates(sameSide), createCandidates(otherSide));
        }

        /**
         Groups the given sorted ends into candidates.
         item[edges] the sorted edge ends
         return a list containing candidates
         */
        private NodeList2 createCandidates(NodeList2 edges) {
            NodeList2 candidates = new NodeList2();
            for (Cursor3 cursor = edges.cursor(); cursor.hasNext2(); cursor.advance()) {
                PathInfo end = (PathInfo) cursor.element();
                AxisSpan span = end.getSegment(depth).getSpan();
                Candidate newCand = new Candidate(end);
                for (Node2 node = candidates.firstNode(); node != null; node = node.nextNode()) {
                    Candidate cand = (Candidate) node.item();
                    // An end with exactly the bounds of an earlier candidate joins it and forms no
                    // candidate of its own; any ends already copied into newCand are dropped with
                    // it.
                    if (cand.span.hasSameBounds(span)) {
                        newCand = null;
                        cand.add(end);
                    } else if (span.liesInside(cand.span) && newCand != null) {
                        for (Iterator it = cand.nodes.iterator(); it.hasNext(); ) {
                            newCand.add((PathInfo) it.next());
                        }
                    }
                }
                if (newCand != null) {
                    candidates.addLast(newCand);
                }
            }
            return candidates;
        }

        /**
         Merges the candidates of both sides, combining overlapping spans.
         item[currentSpans] the candidates of the first side
         item[candidates] the candidates of the other side
         return the merged candidates
         */
        private NodeList2 mergeCandidates(NodeList2 currentSpans, NodeList2 candidates) {
            NodeList2 merged = new NodeList2();
            // Both lists are walked from their last candidate backwards. Each other-side candidate
            // is compared with the same-side candidates until one of them matches.
            for (Node2 node = candidates.lastNode(); node != null; node = node.prevNode()) {
                Candidate cand = (Candidate) node.item();
                AxisSpan span = cand.span;
                for (Node2 node2 = currentSpans.lastNode(); node2 != null; ) {
                    Candidate other = (Candidate) node2.item();
                    AxisSpan otherSpan = other.span;
                    // Equal bounds: the other-side ends are merged into the same-side candidate,
                    // and cand itself is not kept.
                    if (otherSpan.hasSameBounds(span)) {
                        other.merge(cand);
                        break;
                    }
                    // When cand's span lies inside a same-side span, cand takes that candidate's
                    // ends, is kept, and the scan stops.
                    if (span.liesInside(otherSpan)) {
                        cand.addAll(other.nodes);
                        merged.add(cand);
                        break;
                    }
                    // A same-side span inside cand's span takes cand's ends, and the scan goes on.
                    if (otherSpan.liesInside(span)) {
                        other.addAll(cand.nodes);
                    } else if (otherSpan.overlaps(span, EPSILON)) {
                        AxisSpan joint = AxisSpan.intersection(otherSpan, span);
                        if (!seen.contains(joint)) {
                            merged.add(new Candidate(other, cand, joint));
                        }
                    }
                    node2 = node2.prevNode();
                    // A cand that reaches the front with no equal or enclosing same-side span is
                    // kept as well.
                    if (node2 == null) {
                        merged.add(cand);
                    }
                }
            }
            // All same-side candidates are added after the other-side and joint candidates.
            merged.spliceAll(currentSpans);
            return merged;
        }

        /**
         Determines the candidate with the lowest cost.
         item[nodes] the nodes to scan
         return the best candidate node
         */
        private Node2 bestCandidate(NodeList2 nodes) {
            // The strict comparison keeps the first of equally cheap candidates.
            double min = Double.MAX_VALUE;
            Node2 bestNode = null;
            for (Node2 node = nodes.firstNode(); node != null; node = node.nextNode()) {
                double cost = ((Candidate) node.item()).getCost();
                if (cost < min) {
                    min = cost;
                    bestNode = node;
                }
            }
            return bestNode;
        }

        /**
         * A span at the group's depth plus the ends that could share a channel in it. nodes keeps
         * their order, and nodeSet blocks duplicates in add.
         */
        class Candidate {

            NodeList2 nodes;

            Set nodeSet;

            AxisSpan span;

            /**
             * Set by updateCost; bestCandidate prefers the lowest value.
             */
            double cost;

            /**
             Creates a new candidate from a single edge end.
             */
            Candidate(PathInfo end) {
                nodes = new NodeList2();
                nodeSet = new HashSet();
                nodes.add(end);
                nodeSet.add(end);
                span = end.getSegment(EdgeGroup.this.depth).getSpan();
                // Records the span in seen, which mergeCandidates checks before adding a joint
                // candidate.
                EdgeGroup.this.seen.add(span);
            }

            /**
             Creates a new candidate from the given candidates and their joint span.
             */
            Candidate(Candidate c1, Candidate c2, AxisSpan span) {
                nodes = new NodeList2(c1.nodes);
                nodeSet = new HashSet(c1.nodeSet);
                addAll(c2.nodes);
                this.span = span;
                EdgeGroup.this.seen.add(this.span);
            }

            public void add(PathInfo end) {
                boolean added = nodeSet.add(end);
                if (added) {
                    nodes.add(end);
                }
            }

            public void addAll(NodeList2 list) {
                for (Iterator it = list.iterator(); it.hasNext(); ) {
                    add((PathInfo) it.next());
                }
            }

            /**
             * Unlike add, this does not check nodeSet before adding to nodes, so an end held by
             * both candidates is listed twice.
             */
            public void merge(Candidate c2) {
                nodes.spliceAll(c2.nodes);
                nodeSet.addAll(c2.nodeSet);
            }

            public double getCost() {
                return cost;
            }

            /**
             Computes the cost of the candidate.
             */
            private void updateCost() {
                double count = nodes.size();
                // members.size() is this group's end count, so this term falls as the candidate
                // covers more of the group.
                double sizePenalty = (EdgeGroup.this.members.size() / count - 1.0) * SIZE_PENALTY;
                ChannelRule rule = BundleRouter.this.getContext().getRouter().getChannelRule();
                double sidePenalty;
                if (rule == null) {
                    sidePenalty = 0.0;
                } else {
                    rule = BundleRouter.this.getContext().getRouter().getChannelRule();
                    // The rule judges the candidate span together with whether this depth is a
                    // leaf.
                    sidePenalty = !rule.accepts(span, EdgeGroup.this.leaf) ? SIDE_PENALTY : 0.0;
                }
                double totalDist = 0.0;
                for (Iterator it = nodes.iterator(); it.hasNext(); ) {
                    Segment segment = ((PathInfo) it.next()).getSegment(EdgeGroup.this.depth);
                    AxisSpan segmentSpan = segment.getSpan();
                    // A span with getWidth() of zero would divide by zero; it adds nothing here but
                    // still counts in the average below.
                    if (segmentSpan.getWidth() == 0.0) continue;
                    int dir = segment.getPreferredEnd();
                    if (dir == -1) {
                        // The distance is divided by the segment width. Example: width 10 and
                        // distance 5 add 0.5. A segment whose getPreferredEnd() is neither -1 nor
                        // 1 adds nothing but is still counted in the average.
                        totalDist += span.distanceTo(segmentSpan.getMin()) / segmentSpan.getWidth();
                    } else if (dir == 1) {
                        totalDist += span.distanceTo(segmentSpan.getMax()) / segmentSpan.getWidth();
                    }
                }
                // The sum is averaged over all ends, counting skipped ones. Example: two ends
                // adding 0.5 and 0 give 0.25; with a size term of 5 and no side penalty, the cost
                // is 5.25.
                totalDist /= nodes.size();
                cost = sizePenalty + sidePenalty + totalDist;
            }

            /**
             Removes the given edge ends from this candidate.
             return true if this candidate has become empty
             */
            public boolean remove(NodeList2 edges) {
                // When the last end goes, true is returned and nodeSet and cost are left
                // unchanged; the caller then unlinks the candidate.
                nodes.removeAll(edges);
                if (nodes.size() == 0) {
                    return true;
                }
                nodeSet.removeAll(edges);
                updateCost();
                return false;
            }

        }

    }

}

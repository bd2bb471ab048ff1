/*
 * Prepares a graph view for an automatic layout so that edge ends stay on node ports, and carries
 * the layout's results back to the ports afterwards. A caller runs applyPorts on the view, then
 * runs the layout through the stage from createStage, then calls layout on the view; these steps
 * share the saved providers and the changed and pending flags held in this object. applyPorts
 * swaps in port constraints and port groups under the PortConstraintKeys and registers an identity
 * mapper under edgeKey. The stage then moves edge ends onto port positions computed from the
 * laid-out node bounds, and layout removes the mapper, syncs ports with end points and puts back
 * the providers it replaced.
 */
package app.dragdrop;

import app.layout.ports.routing.PortRegion;
import app.geom.Point2;
import app.list.Cursor2;
import app.list.EdgeMap;
import app.list.ElementId;
import app.list.NodeIterator;
import app.list.Predicate;
import app.layout.AbstractLayoutStage;
import app.layout.EdgeLayout;
import app.layout.LayoutGraph;
import app.layout.LayoutStage;
import app.graph.NodeRealizer;
import app.layout.Placement;
import app.layout.PortConstraintKeys;
import app.base.PredicateAdapter;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class PortLayoutStage {
    /**
     * Key under which applyPorts registers a mapper that returns each edge unchanged; the stage
     * reads it to reach the view, and layout removes it again.
     */
    public static final Object edgeKey = "y.view.NodePortLayoutConfigurator#EDGE2D_DPKEY";
    /**
     * Selects port constraints before layout and strong-end snapping after it; when off, ports are
     * instead moved to the laid-out end points.
     */
    private boolean sideRestricted;
    private boolean autoPorts = true;
    /**
     * When false, ends whose node lies in the view's port region keep their current point and get
     * the one-argument placement.
     */
    private boolean mirrored = true;
    /**
     * Providers found under SOURCE_PORT and TARGET_PORT before assignLabelPositions replaced them;
     * placeDeferredLabels puts them back and clears them.
     */
    private Predicate sourceData;
    private Predicate targetData;
    /**
     * Providers found under SOURCE_GROUP and TARGET_GROUP before placeEdgeEnds replaced them;
     * applyDeferredLabels restores them.
     */
    private Predicate sourceSpan;
    private Predicate targetSpan;
    /**
     * Set by placeEdgeEnds when some port has more than one source or target end;
     * applyDeferredLabels does nothing unless it is set.
     */
    private boolean changed;
    /**
     * Set by assignLabelPositions when any edge end has a port; placeDeferredLabels does nothing
     * unless it is set.
     */
    private boolean pending;
    private static final Figure template = createTemplate();
    public static boolean verbose;

    public boolean getSideRestricted() {
        return sideRestricted;
    }

    public void setSideRestricted(boolean sr) {
        sideRestricted = sr;
    }

    public boolean getAutoPorts() {
        return autoPorts;
    }

    public void setAutoPorts(boolean ap) {
        autoPorts = ap;
    }

    public boolean getMirrored() {
        return mirrored;
    }

    public void setMirrored(boolean m) {
        mirrored = m;
    }

    /**
     * Must run before the stage from createStage, which returns early when no mapper is found
     * under edgeKey; each step saves the providers it replaces so layout can restore them.
     */
    public void applyPorts(Graph view) {
        if (getSideRestricted()) {
            assignLabelPositions(view);
        }
        if (getAutoPorts()) {
            placeEdgeEnds(view);
        }
        registerIdentityMapper(view);
    }

    private void registerIdentityMapper(Graph view) {
        // The mapper hands back the key it is asked for, so ep.get(edge) in the stage yields the
        // edge itself.
        PredicateAdapter mapper = new PredicateAdapter() {
            public Object get(Object key) {
                return key;
            }
        };

        // Any provider already under this key is removed first, so a repeated call replaces it.
        view.removeDataProvider(edgeKey);
        view.addDataProvider(edgeKey, mapper);
    }

    // Groups the edges of every port that is shared by more than one edge end.
    protected void placeEdgeEnds(Graph view) {
        // The maps hold the shared port candidate per edge as its group id; changed is reset so it
        // reflects only this run.
        EdgeMap src = view.createEdgeMap();
        EdgeMap tgt = view.createEdgeMap();
        changed = false;
        for (NodeIterator it = view.nodes(); it.ok(); it.next()) {
            Figure figure = view.getRealizer(it.node());
            if (figure.getItemCount() > 0) {
                Iterator it2 = figure.itemIterator();
                while (it2.hasNext()) {
                    PortCandidate cand = (PortCandidate) it2.next();
                    Cursor2 c = cand.targetEdges();
                    // A port with a single target end needs no group, so only counts above one are
                    // recorded; three incoming edges at one port all map to that same candidate.
                    if (c.size() > 1) {
                        for (; c.ok(); c.next()) {
                            tgt.set(c.edge(), cand);
                        }
                        changed = true;
                    }
                    c = cand.sourceEdges();
                    if (c.size() > 1) {
                        for (; c.ok(); c.next()) {
                            src.set(c.edge(), cand);
                        }
                        changed = true;
                    }
                }
            }
        }

        // With nothing grouped the maps are disposed and no provider is touched, which is why
        // applyDeferredLabels checks changed.
        if (!changed) {
            view.disposeEdgeMap(src);
            view.disposeEdgeMap(tgt);
            return;
        }

        Object key = PortConstraintKeys.SOURCE_GROUP;
        this.sourceSpan = view.getDataProvider(key);
        if (this.sourceSpan != null) {
            view.removeDataProvider(key);
        }
        view.addDataProvider(key, src);

        key = PortConstraintKeys.TARGET_GROUP;
        this.targetSpan = view.getDataProvider(key);
        if (this.targetSpan != null) {
            view.removeDataProvider(key);
        }
        view.addDataProvider(key, tgt);
    }

    // Registers a port constraint for every edge end that is attached to a port.
    protected void assignLabelPositions(Graph view) {
        EdgeMap sourcePlacements = view.createEdgeMap();
        EdgeMap targetPlacements = view.createEdgeMap();
        // Local flag, copied to the field only after the loop.
        boolean pending = false;
        PortRegion portRegion = view.getPortRegion();
        boolean hasPortRegion = portRegion != null;
        boolean fixVertical = !getMirrored();

        for (Cursor2 cursor = view.edges(); cursor.ok(); cursor.next()) {
            ElementId edge = cursor.edge();
            // Ends without a port candidate are skipped and get no placement.
            PortCandidate source = PortCandidate.forEdge(view, edge, true);
            if (source != null) {
                // Ends whose node is outside the port region, and every end when mirrored is on or
                // no region exists, are moved to the port's location now and get a placement with
                // the true flag; the rest keep their point.
                if (!fixVertical || !hasPortRegion || !portRegion.contains(edge.source())) {
                    view.getEdgeRealizer(edge).setSourcePoint(PortCandidate.getLocation(source));
                    sourcePlacements.set(edge, Placement.create(computeSide(source), true));
                } else {
                    sourcePlacements.set(edge, Placement.create(computeSide(source)));
                }
                pending = true;
            }

            PortCandidate target = PortCandidate.forEdge(view, edge, false);
            if (target != null) {
                if (!fixVertical || !hasPortRegion || !portRegion.contains(edge.target())) {
                    view.getEdgeRealizer(edge).setTargetPoint(PortCandidate.getLocation(target));
                    targetPlacements.set(edge, Placement.create(computeSide(target), true));
                } else {
                    targetPlacements.set(edge, Placement.create(computeSide(target)));
                }
                pending = true;
            }
        }

        this.pending = pending;
        // Without any port constraint the maps are disposed and no provider is replaced, so
        // placeDeferredLabels later skips its work.
        if (!pending) {
            view.disposeEdgeMap(sourcePlacements);
            view.disposeEdgeMap(targetPlacements);
            return;
        }

        Object key = PortConstraintKeys.SOURCE_PORT;
        // The existing provider is saved before being replaced so placeDeferredLabels can restore
        // it.
        this.sourceData = view.getDataProvider(key);
        if (this.sourceData != null) {
            view.removeDataProvider(key);
        }
        view.addDataProvider(key, sourcePlacements);

        key = PortConstraintKeys.TARGET_PORT;
        this.targetData = view.getDataProvider(key);
        if (this.targetData != null) {
            view.removeDataProvider(key);
        }
        view.addDataProvider(key, targetPlacements);
    }

    // Returns 0 for a port near the center, otherwise the side of the node closest to the port.
    protected byte computeSide(PortCandidate port) {
        Point2 point = port.getPosition();
        Figure figure = port.getOwner();
        double centerX = figure.getCenterX();
        double centerY = figure.getCenterY();
        double width = figure.getWidth();
        double height = figure.getHeight();
        // The central zone spans half the width and half the height; a 100 by 40 node at (0,0) has
        // center (50,20), dx 25 and dy 10, so (60,25) lies in it and yields 0.
        double dx = width * 0.25;
        double dy = height * 0.25;

        if (centerX - dx <= point.getX() && point.getX() <= centerX + dx
                && centerY - dy <= point.getY() && point.getY() <= centerY + dy) {
            return 0;
        }

        // Otherwise the nearest border wins, checked as getY() (1), getY()+height (2), getX() (8),
        // getX()+width (4); strict tests keep the earlier side on a tie. For (95,20) on that node
        // the distances are 20, 20, 95 and 5, giving 4.
        byte side = 0;
        double minDist = Double.POSITIVE_INFINITY;
        double fX = figure.getX();
        double fY = figure.getY();

        double dist = Math.abs(fY - point.getY());
        if (minDist > dist) {
            minDist = dist;
            side = 1;
        }
        dist = Math.abs(fY + height - point.getY());
        if (minDist > dist) {
            minDist = dist;
            side = 2;
        }
        dist = Math.abs(fX - point.getX());
        if (minDist > dist) {
            minDist = dist;
            side = 8;
        }
        dist = Math.abs(fX + width - point.getX());
        if (minDist > dist) {
            side = 4;
        }
        return side;
    }

    public void layout(Graph view) {
        // The mapper is dropped first because only the stage reads it.
        removeEdgeKey(view);

        // With side restriction, ends and ports are synced by the strong flags; otherwise each
        // port is moved to where the layout put an end of its edges.
        if (getSideRestricted()) {
            placeDeferredLabels(view);
        } else {
            assignPorts(view);
        }

        if (getAutoPorts()) {
            applyDeferredLabels(view);
        }
    }

    private void removeEdgeKey(Graph view) {
        view.removeDataProvider(edgeKey);
    }

    // Removes the port groups and puts back the data providers that were registered before.
    protected void applyDeferredLabels(Graph view) {
        if (!this.changed) {
            return;
        }

        Object key = PortConstraintKeys.SOURCE_GROUP;
        Predicate current = view.getDataProvider(key);
        if (current != null) {
            view.removeDataProvider(key);
            // Only EdgeMaps are disposed, matching what placeEdgeEnds created; the provider is
            // removed in any case.
            if (current instanceof EdgeMap) {
                view.disposeEdgeMap((EdgeMap) current);
            }
        }
        // The saved provider is put back once and cleared so a later call does not register it
        // again.
        if (this.sourceSpan != null) {
            view.addDataProvider(key, this.sourceSpan);
            this.sourceSpan = null;
        }

        key = PortConstraintKeys.TARGET_GROUP;
        current = view.getDataProvider(key);
        if (current != null) {
            view.removeDataProvider(key);
            if (current instanceof EdgeMap) {
                view.disposeEdgeMap((EdgeMap) current);
            }
        }
        if (this.targetSpan == null) {
            return;
        }
        view.addDataProvider(key, this.targetSpan);
        this.targetSpan = null;
    }

    // Copies the end points back, then removes the port constraints and restores the previous providers.
    protected void placeDeferredLabels(Graph view) {
        if (!this.pending) {
            return;
        }

        // These are the placement maps from assignLabelPositions, read before the loop because
        // they are removed after it.
        Predicate sources = view.getDataProvider(PortConstraintKeys.SOURCE_PORT);
        Object key = PortConstraintKeys.TARGET_PORT;
        Predicate targets = view.getDataProvider(key);

        for (Cursor2 cursor = view.edges(); cursor.ok(); cursor.next()) {
            ElementId edge = cursor.edge();
            EdgeRealizer realizer = view.getEdgeRealizer(edge);
            PortCandidate source = PortCandidate.forEdge(view, edge, true);
            if (source != null) {
                // Strong ends snap back to their port; other ends keep the layout's point and the
                // port is moved there instead.
                if (isFlagged(sources, edge)) {
                    realizer.setSourcePoint(PortCandidate.getLocation(source));
                } else {
                    PortCandidate.setLocation(source, realizer.getSourcePoint());
                }
            }
            PortCandidate target = PortCandidate.forEdge(view, edge, false);
            if (target != null) {
                if (isFlagged(targets, edge)) {
                    realizer.setTargetPoint(PortCandidate.getLocation(target));
                } else {
                    PortCandidate.setLocation(target, realizer.getTargetPoint());
                }
            }
        }

        key = PortConstraintKeys.SOURCE_PORT;
        if (sources != null) {
            view.removeDataProvider(key);
            // The placement map is disposed here because assignLabelPositions created it; a saved
            // provider is then restored.
            if (sources instanceof EdgeMap) {
                view.disposeEdgeMap((EdgeMap) sources);
            }
        }
        if (this.sourceData != null) {
            view.addDataProvider(key, this.sourceData);
            this.sourceData = null;
        }

        key = PortConstraintKeys.TARGET_PORT;
        if (targets == null) {
            return;
        }
        view.removeDataProvider(key);
        if (targets instanceof EdgeMap) {
            view.disposeEdgeMap((EdgeMap) targets);
        }
        if (this.targetData == null) {
            return;
        }
        view.addDataProvider(key, this.targetData);
        this.targetData = null;
    }

    /**
     * Runs assignEdgePort on every port of every node that has ports.
     */
    protected void assignPorts(Graph view) {
        for (NodeIterator it = view.nodes(); it.ok(); it.next()) {
            Figure f = view.getRealizer(it.node());
            if (f.getItemCount() > 0) {
                Iterator it2 = f.itemIterator();
                while (it2.hasNext()) {
                    assignEdgePort(view, (PortCandidate) it2.next());
                }
            }
        }
    }

    // Moves the port to the matching end point of one of its edges, preferring edges that are no self-loops.
    private void assignEdgePort(Graph view, PortCandidate candidate) {
        Cursor2 cursor = candidate.edges();
        if (!cursor.ok()) {
            return;
        }

        ElementId selfLoop = null;
        ElementId regular = null;
        // regular and selfLoop keep the last edge of each kind seen, so with several non-self-loop
        // edges the last one decides.
        for (; cursor.ok(); cursor.next()) {
            ElementId edge = cursor.edge();
            if (!edge.isSelfLoop()) {
                regular = edge;
            } else {
                selfLoop = edge;
            }
        }

        // The source end is checked before the target, so a self-loop with both ends on this port
        // takes the source point; a port at neither end is left unchanged.
        EdgeRealizer realizer = view.getEdgeRealizer(regular == null ? selfLoop : regular);
        if (PortCandidate.sourcePortOf(realizer) == candidate) {
            PortCandidate.setLocation(candidate, realizer.getSourcePoint());
            return;
        }
        if (PortCandidate.targetPortOf(realizer) != candidate) {
            return;
        }
        PortCandidate.setLocation(candidate, realizer.getTargetPoint());
    }

    public LayoutStage createStage() {
        return new PortStage();
    }

    /**
     * Returns false for a missing provider or an edge without a placement, else the placement's
     * isStrong result.
     */
    private static boolean isFlagged(Predicate data, ElementId edge) {
        if (data == null) {
            return false;
        }
        Object flag = data.get(edge);
        if (flag == null) {
            return false;
        }
        return ((Placement) flag).isStrong();
    }

    private static Figure createTemplate() {
        // A zero-size figure with no fill, line colour or labels and one port; the stage copies it
        // and sets its frame to a laid-out node so the port model yields a point on those bounds.
        GraphBuilder builder = new GraphBuilder();
        builder.setSize(0.0, 0.0);
        builder.setFillColor((Color) null);
        builder.setFillColor2((Color) null);
        builder.setLineColor((Color) null);
        // Labels are removed from index 0 until none remain.
        while (builder.labelCount() > 0) {
            builder.removeLabel(builder.getLabel(0));
        }
        builder.addPort(new PortCandidate());
        return builder;
    }

    /**
     * Collects the layout edges whose source or target ends sit on one port, together with the
     * single point they will all receive.
     */
    private static final class PortGroup {
        private final Collection targets = new ArrayList<>(1);
        private final Collection sources = new ArrayList<>(1);
        /**
         * style is the shared end point; placeTargetLabels sets it before the first edge is added.
         */
        private Point2 style = Point2.ORIGIN;
        /**
         * allSimple starts true and stays true only while every added edge is a self-loop, which
         * lets a later non-self-loop edge replace a point taken from a self-loop.
         */
        private boolean allSimple = true;

        PortGroup() {
        }

        void addTargetEdge(ElementId edge) {
            this.targets.add(edge);
            this.allSimple &= edge.isSelfLoop();
        }

        Iterator targetEdges() {
            return this.targets.iterator();
        }

        void addSourceEdge(ElementId edge) {
            this.sources.add(edge);
            this.allSimple &= edge.isSelfLoop();
        }

        Iterator sourceEdges() {
            return this.sources.iterator();
        }

        boolean isEmpty() {
            if (!this.targets.isEmpty()) {
                return false;
            }
            return this.sources.isEmpty();
        }

        boolean isAllSimple() {
            return this.allSimple;
        }

        Point2 getStyle() {
            return this.style;
        }

        void setStyle(Point2 style) {
            this.style = style;
        }
    }

    /**
     * Runs the core layout and then fixes edge ends from port data; it reads the enclosing
     * object's flags, so it belongs between applyPorts and layout.
     */
    private final class PortStage extends AbstractLayoutStage {
        public boolean canLayout(LayoutGraph context) {
            // Whether layout is possible is left to the core layouter.
            return canLayoutCore(context);
        }

        public void doLayout(LayoutGraph context) {
            doLayoutCore(context);

            // The post-step follows the same choice as layout: strong-end snapping with side
            // restriction, shared port points otherwise.
            if (PortLayoutStage.this.getSideRestricted()) {
                placeSourceLabels(context);
            } else {
                placeTargetLabels(context);
            }
        }

        // Moves the fixed edge ends of the layout onto the positions of their ports.
        private void placeSourceLabels(LayoutGraph context) {
            Predicate ep = context.getDataProvider(edgeKey);
            Predicate sd = context.getDataProvider(PortConstraintKeys.SOURCE_PORT);
            Predicate td = context.getDataProvider(PortConstraintKeys.TARGET_PORT);
            // The mapper and at least one edge are needed to find the view; without them the
            // layout result is left as is.
            if (ep == null) {
                return;
            }
            if (context.edgeCount() <= 0) {
                return;
            }
            // The mapper returns the edge itself, and its graph is taken as the view holding the
            // ports.
            Graph view = (Graph) ((ElementId) ep.get(context.firstEdge())).getGraph();
            // A fresh copy of the template per run; its single port p1 is repositioned for each
            // end.
            GraphBuilder b = new GraphBuilder(template);
            PortCandidate p1 = b.getPort(0);

            for (Cursor2 cr = context.edges(); cr.ok(); cr.next()) {
                ElementId edge = cr.edge();
                ElementId key = (ElementId) ep.get(edge);

                PortCandidate p2 = PortCandidate.forEdge(view, key, true);
                // Only ends with a strong placement are moved: the template is framed to the
                // source node's new bounds and given the port's model parameter, so p1's location
                // is where the port sits on the moved node.
                if (p2 != null && isFlagged(sd, edge)) {
                    NodeRealizer pc = context.getNodeLayout(edge.source());
                    b.setFrame(pc.getX(), pc.getY(), pc.getWidth(), pc.getHeight());
                    p1.setModelParameter(p2.getModelParameter());
                    Point2 point = PortCandidate.getLocation(p1);
                    EdgeLayout l = context.getEdgeLayout(edge);
                    // The point is written only when it differs from the current one.
                    if (!point.equals(l.getSourcePoint())) {
                        l.setSourcePoint(point);
                    }
                }

                PortCandidate p3 = PortCandidate.forEdge(view, key, false);
                if (p3 != null && isFlagged(td, edge)) {
                    NodeRealizer pc = context.getNodeLayout(edge.target());
                    b.setFrame(pc.getX(), pc.getY(), pc.getWidth(), pc.getHeight());
                    p1.setModelParameter(p3.getModelParameter());
                    Point2 point = PortCandidate.getLocation(p1);
                    EdgeLayout l = context.getEdgeLayout(edge);
                    if (!point.equals(l.getTargetPoint())) {
                        l.setTargetPoint(point);
                    }
                }
            }
        }

        // Gives all edge ends that share a port the same position.
        private void placeTargetLabels(LayoutGraph context) {
            Predicate ep = context.getDataProvider(edgeKey);
            if (ep == null) {
                return;
            }
            if (context.edgeCount() <= 0) {
                return;
            }
            Graph view = (Graph) ((ElementId) ep.get(context.firstEdge())).getGraph();
            GraphBuilder b = new GraphBuilder(template);
            PortCandidate p1 = b.getPort(0);
            // Maps each port candidate to its group, so source and target ends on the same port
            // share one group.
            HashMap map = new HashMap<>();

            for (Cursor2 cr = context.edges(); cr.ok(); cr.next()) {
                ElementId edge = cr.edge();
                ElementId key = (ElementId) ep.get(edge);

                PortCandidate p2 = PortCandidate.forEdge(view, key, true);
                if (p2 != null) {
                    PortGroup group = (PortGroup) map.get(p2);
                    if (group == null) {
                        group = new PortGroup();
                        map.put(p2, group);
                    }
                    // the position is taken from the first edge, or from the first edge that is no self-loop
                    if (group.isEmpty() || (group.isAllSimple() && !edge.isSelfLoop())) {
                        NodeRealizer pc = context.getNodeLayout(edge.source());
                        b.setFrame(pc.getX(), pc.getY(), pc.getWidth(), pc.getHeight());
                        // A parameter of the port's own model is created for the layout's relative
                        // source point on the framed template, and the template port's location
                        // for it becomes the group point.
                        p1.setModelParameter(p2.getModelParameter().getModel()
                                .createParameter(b, context.getSourcePointRel(edge)));
                        group.setStyle(PortCandidate.getLocation(p1));
                    }
                    // The edge is added after the check, so a self-loop followed by a regular edge
                    // takes the regular edge's point, and any third edge changes nothing.
                    group.addSourceEdge(edge);
                }

                PortCandidate p3 = PortCandidate.forEdge(view, key, false);
                if (p3 != null) {
                    PortGroup group = (PortGroup) map.get(p3);
                    if (group == null) {
                        group = new PortGroup();
                        map.put(p3, group);
                    }
                    if (group.isEmpty() || (group.isAllSimple() && !edge.isSelfLoop())) {
                        NodeRealizer pc = context.getNodeLayout(edge.target());
                        b.setFrame(pc.getX(), pc.getY(), pc.getWidth(), pc.getHeight());
                        p1.setModelParameter(p3.getModelParameter().getModel()
                                .createParameter(b, context.getTargetPointRel(edge)));
                        group.setStyle(PortCandidate.getLocation(p1));
                    }
                    group.addTargetEdge(edge);
                }
            }

            // The final point is written only after all edges are grouped, so the chosen edge sets
            // every end of the port.
            for (PortGroup group : (Collection<PortGroup>) map.values()) {
                for (Iterator it = group.targetEdges(); it.hasNext(); ) {
                    context.getEdgeLayout((ElementId) it.next()).setTargetPoint(group.getStyle());
                }
                for (Iterator it = group.sourceEdges(); it.hasNext(); ) {
                    context.getEdgeLayout((ElementId) it.next()).setSourcePoint(group.getStyle());
                }
            }
        }
    }
}

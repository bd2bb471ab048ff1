package app.edge.bundle;

import app.edge.Side;
import app.geom.Point2;
import app.geom.Rect;
import app.graph.CopiedLayoutGraph;
import app.graph.NodeRealizer;
import app.layout.EdgeLayout;
import app.layout.LayoutGraph;
import app.layout.Layouter;
import app.layout.PortConstraint;
import app.layout.PortConstraintKeys;
import app.list.Cursor2;
import app.list.Document2;
import app.list.ElementId;
import app.list.NodeIterator;
import app.list.NodeList2;
import app.list.Predicate;
import b.i.Direction;
import b.i.h.a.PathInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.PriorityQueue;

/**
 * Plain version of the bundling edge router. It lays a coarse grid of cells over the graph and
 * routes each edge as a chain of lanes (a cell passed along one axis) by a shortest-path search
 * that avoids the cells of other nodes, keeps to the sides of port constraints and pays for each
 * cell and each bend. A BundleRouter rides along through the hooks of RouterExtension: it reverses the edges
 * grouped at their target, makes the lanes of a group cheap for the group's next edge and, once
 * all edges are routed, puts the shared segments of a group into one channel. The router then
 * places each segment (channel segments on their channel's line, others apart by the spacing)
 * and writes the paths to the edges. It routes a copy of the graph (a CopiedLayoutGraph).
 */
public class GridRouter implements Layouter {
    /** The key of the edge layout descriptors that BundleRouter reads and replaces. */
    static final Object DESCRIPTORS = "y.layout.router.polyline.EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY";

    private static final double BEND_COST = 1.0;

    private final double cellSize = 20;

    private final CostSettings costs = new CostSettings(2.0);

    private final EdgeLayoutDescriptor defaults = new EdgeLayoutDescriptor();

    private CopiedLayoutGraph graph;

    private Cell[][] cells;

    private double left;

    private double top;

    public boolean canLayout(LayoutGraph layoutGraph) {
        return true;
    }

    public void doLayout(LayoutGraph layoutGraph) {
        if (layoutGraph.nodeCount() == 0) {
            return;
        }
        CopiedLayoutGraph copy = new CopiedLayoutGraph(layoutGraph);
        graph = copy;
        buildGrid();
        RouterExtension extension = new BundleRouter();
        extension.start(new RoutingContext(copy, this));
        Routes routes = new Routes();
        RoutingRequest request = new RoutingRequest(copy, this, routes);
        extension.startBatch(request);
        List order = routingOrder();
        for (int i = 0; i < order.size(); i++) {
            ElementId edge = (ElementId) order.get(i);
            request.setCurrent(edge);
            extension.beforeEdge(request);
            List lanes = new ArrayList();
            extension.addLanes(lanes);
            Chain chain = search(edge, extension, lanes);
            if (chain != null) {
                routes.put(edge, chain, pathInfo(edge, chain));
                extension.registerChain(chain);
            }
            extension.chainRouted(request);
        }
        extension.batchRouted(request);
        // The edges leave their groups and lanes only once the batch has its channels.
        for (int i = 0; i < order.size(); i++) {
            request.setCurrent((ElementId) order.get(i));
            extension.edgeFinished(request);
        }
        place(order, routes);
        extension.finish();
        for (Cursor2 cursor = copy.edges(); cursor.ok(); cursor.next()) {
            EdgeLayout path = copy.getEdgeLayout(cursor.edge());
            ElementId original = (ElementId) copy.getOriginal(cursor.edge());
            layoutGraph.setSourcePointRel(original, path.getSourcePoint());
            layoutGraph.setTargetPointRel(original, path.getTargetPoint());
            layoutGraph.setPath(original, path.getPoints());
        }
        graph = null;
        cells = null;
    }

    /** The descriptor of the edge, or the default one. */
    EdgeLayoutDescriptor getDescriptor(ElementId edge) {
        Predicate descriptors = edge.getGraph().getDataProvider(DESCRIPTORS);
        Object value = descriptors == null ? null : descriptors.get(edge);
        return value instanceof EdgeLayoutDescriptor ? (EdgeLayoutDescriptor) value : defaults;
    }

    EdgeLayoutDescriptor getDefaultDescriptor() {
        return defaults;
    }

    /** The rule for channel spans; the plain router has none. */
    ChannelRule getChannelRule() {
        return null;
    }

    CostSettings getCosts() {
        return costs;
    }

    private void buildGrid() {
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        for (NodeIterator it = graph.nodes(); it.ok(); it.next()) {
            NodeRealizer r = graph.getRealizer(it.node());
            minX = Math.min(minX, r.getX());
            minY = Math.min(minY, r.getY());
            maxX = Math.max(maxX, r.getX() + r.getWidth());
            maxY = Math.max(maxY, r.getY() + r.getHeight());
        }
        for (Cursor2 cursor = graph.edges(); cursor.ok(); cursor.next()) {
            Point2[] ends = {sourcePoint(cursor.edge()), targetPoint(cursor.edge())};
            for (int i = 0; i < 2; i++) {
                minX = Math.min(minX, ends[i].x);
                minY = Math.min(minY, ends[i].y);
                maxX = Math.max(maxX, ends[i].x);
                maxY = Math.max(maxY, ends[i].y);
            }
        }
        left = minX - cellSize;
        top = minY - cellSize;
        int cols = (int) Math.ceil((maxX - minX) / cellSize) + 2;
        int rows = (int) Math.ceil((maxY - minY) / cellSize) + 2;
        cells = new Cell[cols][rows];
        for (int i = 0; i < cols; i++) {
            for (int j = 0; j < rows; j++) {
                cells[i][j] = new Cell(i, j, left + i * cellSize, top + j * cellSize, cellSize);
            }
        }
        for (NodeIterator it = graph.nodes(); it.ok(); it.next()) {
            NodeRealizer r = graph.getRealizer(it.node());
            Rect box = new Rect(r.getX(), r.getY(), r.getWidth(), r.getHeight());
            for (int i = 0; i < cols; i++) {
                for (int j = 0; j < rows; j++) {
                    if (cells[i][j].intersects(box)) {
                        cells[i][j].nodes.add(it.node());
                    }
                }
            }
        }
    }

    /** The edges with the edges of one group next to each other, groups in first-seen order. */
    private List routingOrder() {
        Predicate keys = graph.getDataProvider(BundleKeys.GROUP_KEY);
        LinkedHashMap groups = new LinkedHashMap();
        for (Cursor2 cursor = graph.edges(); cursor.ok(); cursor.next()) {
            Object key = keys == null ? null : keys.get(cursor.edge());
            if (key == null) {
                key = cursor.edge();
            }
            List group = (List) groups.get(key);
            if (group == null) {
                group = new ArrayList();
                groups.put(key, group);
            }
            group.add(cursor.edge());
        }
        List order = new ArrayList();
        for (Iterator it = groups.values().iterator(); it.hasNext(); ) {
            order.addAll((List) it.next());
        }
        return order;
    }

    private Point2 sourcePoint(ElementId edge) {
        Point2 rel = graph.getSourcePointRel(edge);
        return new Point2(graph.getX(edge.source()) + rel.x, graph.getY(edge.source()) + rel.y);
    }

    private Point2 targetPoint(ElementId edge) {
        Point2 rel = graph.getTargetPointRel(edge);
        return new Point2(graph.getX(edge.target()) + rel.x, graph.getY(edge.target()) + rel.y);
    }

    private Cell cellAt(Point2 p) {
        int i = (int) Math.floor((p.x - left) / cellSize);
        int j = (int) Math.floor((p.y - top) / cellSize);
        i = Math.max(0, Math.min(cells.length - 1, i));
        j = Math.max(0, Math.min(cells[0].length - 1, j));
        return cells[i][j];
    }

    /** The neighbour in the direction (a Side ordinal: up, right, down, left), or null. */
    private Cell neighbour(Cell cell, int dir) {
        int i = cell.col + (dir == 1 ? 1 : dir == 3 ? -1 : 0);
        int j = cell.row + (dir == 2 ? 1 : dir == 0 ? -1 : 0);
        if (i < 0 || j < 0 || i >= cells.length || j >= cells[0].length) {
            return null;
        }
        return cells[i][j];
    }

    private static int direction(Cell from, Cell to) {
        if (to.col != from.col) {
            return to.col > from.col ? 1 : 3;
        }
        return to.row > from.row ? 2 : 0;
    }

    /** The side of the port constraint under the key as a direction, or -1 for any side. */
    private int constrainedSide(Object key, ElementId edge) {
        Predicate constraints = graph.getDataProvider(key);
        Object value = constraints == null ? null : constraints.get(edge);
        if (!(value instanceof PortConstraint)) {
            return -1;
        }
        switch (((PortConstraint) value).getSide()) {
            case 1:
                return Side.TOP.ordinal();
            case 2:
                return Side.BOTTOM.ordinal();
            case 4:
                return Side.RIGHT.ordinal();
            case 8:
                return Side.LEFT.ordinal();
            default:
                return -1;
        }
    }

    /** The lane of the cell along the axis; a lane the extension added for it takes its place. */
    private static Lane lane(Cell cell, boolean horizontal, HashMap replacements) {
        Lane lane = horizontal ? cell.horizontal : cell.vertical;
        Lane replacement = (Lane) replacements.get(lane);
        return replacement != null ? replacement : lane;
    }

    /** The cheapest chain from the source cell to the target cell of the edge, or null. */
    private Chain search(ElementId edge, RouterExtension extension, List extraLanes) {
        Point2 s = sourcePoint(edge);
        Point2 t = targetPoint(edge);
        Cell from = cellAt(s);
        Cell to = cellAt(t);
        boolean wide = Math.abs(t.x - s.x) >= Math.abs(t.y - s.y);
        HashMap replacements = new HashMap();
        for (int i = 0; i < extraLanes.size(); i++) {
            Lane lane = (Lane) extraLanes.get(i);
            replacements.put(lane.isHorizontal() ? lane.getCell().horizontal : lane.getCell().vertical, lane);
        }
        EdgeLayoutDescriptor descriptor = getDescriptor(edge);
        int sourceSide = constrainedSide(PortConstraintKeys.SOURCE_PORT, edge);
        int targetSide = constrainedSide(PortConstraintKeys.TARGET_PORT, edge);
        HashMap cost = new HashMap();
        HashMap arrival = new HashMap();
        HashSet done = new HashSet();
        PriorityQueue open = new PriorityQueue(16, new Comparator() {
            public int compare(Object o1, Object o2) {
                return Double.compare(((Entry) o1).cost, ((Entry) o2).cost);
            }
        });
        for (int axis = 0; axis < 2; axis++) {
            boolean horizontal = axis == 0;
            if (sourceSide >= 0 && horizontal != (sourceSide % 2 == 1)) {
                continue;
            }
            Lane start = lane(from, horizontal, replacements);
            start.setPrevious(null);
            // Of two equal paths, the one leaving along the longer distance to the target wins.
            double value = extension.laneCost(start) + (horizontal == wide ? 0 : BEND_COST / 2);
            cost.put(start, Double.valueOf(value));
            open.add(new Entry(start, value));
        }
        Lane goal = null;
        Lane fallback = null;
        while (!open.isEmpty() && goal == null) {
            Entry entry = (Entry) open.poll();
            Lane lane = entry.lane;
            if (!done.add(lane)) {
                continue;
            }
            Integer arrived = (Integer) arrival.get(lane);
            if (lane.getCell() == to) {
                if (fallback == null) {
                    fallback = lane;
                }
                // Entering through a side means moving towards the opposite one.
                // The last segment runs from the cell of the last bend to this one.
                Integer lastRun = run(lane, false);
                boolean longEnough = lastRun == null || lastRun.intValue() * cellSize >= descriptor.getMinLastSegmentLength();
                if (longEnough && (targetSide < 0 || arrived == null || arrived.intValue() == (targetSide + 2) % 4)) {
                    goal = lane;
                }
                continue;
            }
            // The first segment runs from the source cell to the cell it bends in.
            Integer firstRun = run(lane, true);
            boolean tooShortToBend = firstRun != null && firstRun.intValue() * cellSize < descriptor.getMinFirstSegmentLength();
            for (int dir = 0; dir < 4; dir++) {
                boolean horizontal = dir % 2 == 1;
                if (arrived == null) {
                    // The first lane is left along its own axis.
                    if (horizontal != lane.isHorizontal() || (sourceSide >= 0 && dir != sourceSide)) {
                        continue;
                    }
                } else if (dir == (arrived.intValue() + 2) % 4) {
                    continue;
                }
                if (horizontal != lane.isHorizontal() && tooShortToBend) {
                    continue;
                }
                Cell next = neighbour(lane.getCell(), dir);
                if (next == null || blocked(next, edge)) {
                    continue;
                }
                Lane nextLane = lane(next, horizontal, replacements);
                if (done.contains(nextLane)) {
                    continue;
                }
                double value = entry.cost + 1 + (horizontal != lane.isHorizontal() ? BEND_COST : 0)
                        + extension.laneCost(nextLane);
                Double known = (Double) cost.get(nextLane);
                if (known == null || value < known.doubleValue()) {
                    cost.put(nextLane, Double.valueOf(value));
                    arrival.put(nextLane, Integer.valueOf(dir));
                    nextLane.setPrevious(lane);
                    open.add(new Entry(nextLane, value));
                }
            }
        }
        if (goal == null) {
            goal = fallback;
        }
        if (goal == null) {
            return null;
        }
        List lanes = new ArrayList();
        for (Lane lane = goal; lane != null; lane = lane.getPrevious()) {
            lanes.add(0, lane);
        }
        Chain chain = new Chain();
        for (int i = 0; i < lanes.size(); i++) {
            chain.add((Lane) lanes.get(i));
        }
        return chain;
    }

    /**
     * The number of lanes before this one along its axis, back to the path's first lane (first)
     * or to its last bend; null when the path reaches back past a bend (first) or to its first
     * lane (not first).
     */
    private static Integer run(Lane lane, boolean first) {
        int count = 0;
        Lane from = lane;
        while (from.getPrevious() != null && from.getPrevious().isHorizontal() == lane.isHorizontal()) {
            from = from.getPrevious();
            count++;
        }
        boolean atStart = from.getPrevious() == null;
        if (first != atStart) {
            return null;
        }
        return Integer.valueOf(first ? count : count + 1);
    }

    /** True when the cell overlaps a node other than the ends of the edge. */
    private static boolean blocked(Cell cell, ElementId edge) {
        for (int i = 0; i < cell.nodes.size(); i++) {
            Object node = cell.nodes.get(i);
            if (node != edge.source() && node != edge.target()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Splits the chain into its straight segments (runs of lanes along one axis) and records, for
     * each lane, the slot of the edge in it.
     */
    private PathInfo pathInfo(ElementId edge, Chain chain) {
        List runs = new ArrayList();
        int start = 0;
        for (int i = 1; i <= chain.size(); i++) {
            if (i == chain.size() || chain.getLane(i).isHorizontal() != chain.getLane(start).isHorizontal()) {
                runs.add(new int[] {start, i - 1});
                start = i;
            }
        }
        int[] directions = new int[runs.size()];
        AxisSpan[] spans = new AxisSpan[runs.size()];
        for (int k = 0; k < runs.size(); k++) {
            int[] run = (int[]) runs.get(k);
            boolean horizontal = chain.getLane(run[0]).isHorizontal();
            if (run[1] > run[0]) {
                directions[k] = direction(chain.getLane(run[0]).getCell(), chain.getLane(run[0] + 1).getCell());
            } else if (run[0] > 0) {
                directions[k] = direction(chain.getLane(run[0] - 1).getCell(), chain.getLane(run[0]).getCell());
            } else {
                Point2 s = sourcePoint(edge);
                Point2 t = targetPoint(edge);
                directions[k] = horizontal ? (t.x >= s.x ? 1 : 3) : (t.y >= s.y ? 2 : 0);
            }
            AxisSpan span = chain.getLane(run[0]).getInterval();
            for (int i = run[0] + 1; i <= run[1]; i++) {
                span = AxisSpan.intersection(span, chain.getLane(i).getInterval());
            }
            if (k == 0) {
                span = AxisSpan.intersection(span, across(edge.source(), horizontal));
            }
            if (k == runs.size() - 1) {
                span = AxisSpan.intersection(span, across(edge.target(), horizontal));
            }
            spans[k] = span;
        }
        PathInfo info = new PathInfo();
        for (int k = 0; k < runs.size(); k++) {
            int[] run = (int[]) runs.get(k);
            boolean horizontal = chain.getLane(run[0]).isHorizontal();
            int preferred = 0;
            if (k < runs.size() - 1) {
                // Turning up or left prefers the low end of the span.
                preferred = directions[k + 1] == 0 || directions[k + 1] == 3 ? -1 : 1;
            }
            int line = horizontal ? chain.getLane(run[0]).getCell().row : chain.getLane(run[0]).getCell().col;
            info.add(new Segment(horizontal, Direction.of(Side.values()[directions[k]]), spans[k], preferred,
                    k == runs.size() - 1, line));
            for (int i = run[0]; i <= run[1]; i++) {
                Lane lane = chain.getLane(i);
                Slot slot = new Slot(clip(lane.getInterval(), spans[k]), k);
                if (i == run[1] && k < runs.size() - 1) {
                    Cell cell = lane.getCell();
                    AxisSpan cross = horizontal ? cell.vertical.getInterval() : cell.horizontal.getInterval();
                    slot.setTurn(clip(cross, spans[k + 1]), k + 1);
                }
                info.put(lane, slot);
            }
        }
        return info;
    }

    /** The extent of the node's box across a segment along the axis. */
    private AxisSpan across(Document2 node, boolean horizontal) {
        NodeRealizer r = graph.getRealizer(node);
        return horizontal ? new AxisSpan(r.getY(), r.getY() + r.getHeight()) : new AxisSpan(r.getX(), r.getX() + r.getWidth());
    }

    private static Interval clip(AxisSpan s1, AxisSpan s2) {
        AxisSpan both = AxisSpan.intersection(s1, s2);
        return new Interval(both.getMin(), both.getMax());
    }

    /**
     * Gives each segment its position: channel segments keep the one their channel gave them,
     * the others take the free place nearest to the middle of their span on their grid line.
     * Then writes the bends and moves the end points onto the first and last segment.
     */
    private void place(List order, Routes routes) {
        HashMap taken = new HashMap();
        for (int i = 0; i < order.size(); i++) {
            ElementId edge = (ElementId) order.get(i);
            Chain chain = routes.getChain(edge);
            if (chain == null) {
                graph.setPath(edge, new NodeList2());
                continue;
            }
            PathInfo info = routes.getPathInfo(chain);
            double spacing = getDescriptor(edge).getSpacing();
            for (int k = 0; k < info.getSegmentCount(); k++) {
                Segment segment = info.getSegment(k);
                String line = (segment.isHorizontal() ? "h" : "v") + segment.getLine();
                List positions = (List) taken.get(line);
                if (positions == null) {
                    positions = new ArrayList();
                    taken.put(line, positions);
                }
                if (!segment.isPlaced()) {
                    segment.place(freePosition(segment.getSpan(), positions, spacing));
                }
                positions.add(Double.valueOf(segment.getPosition()));
            }
            NodeList2 bends = new NodeList2();
            for (int k = 0; k + 1 < info.getSegmentCount(); k++) {
                Segment segment = info.getSegment(k);
                Segment next = info.getSegment(k + 1);
                bends.add(segment.isHorizontal() ? new Point2(next.getPosition(), segment.getPosition())
                        : new Point2(segment.getPosition(), next.getPosition()));
            }
            Segment first = info.getSegment(0);
            Segment last = info.getSegment(info.getSegmentCount() - 1);
            Point2 s = graph.getSourcePointRel(edge);
            Point2 t = graph.getTargetPointRel(edge);
            double sx = graph.getX(edge.source());
            double sy = graph.getY(edge.source());
            double tx = graph.getX(edge.target());
            double ty = graph.getY(edge.target());
            graph.setSourcePointRel(edge, first.isHorizontal() ? new Point2(s.x, first.getPosition() - sy)
                    : new Point2(first.getPosition() - sx, s.y));
            graph.setTargetPointRel(edge, last.isHorizontal() ? new Point2(t.x, last.getPosition() - ty)
                    : new Point2(last.getPosition() - tx, t.y));
            graph.setPath(edge, bends);
        }
    }

    /** The place in the span nearest to its middle that keeps the spacing to the taken ones. */
    private static double freePosition(AxisSpan span, List positions, double spacing) {
        double middle = (span.getMin() + span.getMax()) / 2;
        for (int step = 0; spacing > 0 && step * spacing / 2 <= span.getWidth(); step++) {
            double candidate = middle + ((step + 1) / 2) * spacing * (step % 2 == 0 ? 1 : -1);
            if (candidate < span.getMin() || candidate > span.getMax()) {
                continue;
            }
            boolean free = true;
            for (int i = 0; i < positions.size() && free; i++) {
                free = Math.abs(((Double) positions.get(i)).doubleValue() - candidate) >= spacing;
            }
            if (free) {
                return candidate;
            }
        }
        return middle;
    }

    private static class Entry {
        final Lane lane;
        final double cost;

        Entry(Lane lane, double cost) {
            this.lane = lane;
            this.cost = cost;
        }
    }
}

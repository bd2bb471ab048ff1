package app.edge.bundle;

import app.graph.CopiedLayoutGraph;
import app.list.Cursor2;
import app.list.ElementId;

/** A routing batch: its edges, the edge being routed and the chains routed so far. */
class RoutingRequest {
    private final CopiedLayoutGraph graph;
    private final GridRouter router;
    private final Routes routes;
    private ElementId current;

    RoutingRequest(CopiedLayoutGraph graph, GridRouter router, Routes routes) {
        this.graph = graph;
        this.router = router;
        this.routes = routes;
    }

    void setCurrent(ElementId edge) {
        current = edge;
    }

    /** The edges of the batch. */
    Cursor2 edges() {
        return graph.edges();
    }

    /** The edge being routed. */
    ElementId getCurrent() {
        return current;
    }

    Routes getRoutes() {
        return routes;
    }

    GridRouter getRouter() {
        return router;
    }

    /** True when the cell overlaps the source node of the edge being routed. */
    boolean overlapsSource(Cell cell) {
        return cell.nodes.contains(current.source());
    }

    boolean overlapsTarget(Cell cell) {
        return cell.nodes.contains(current.target());
    }
}

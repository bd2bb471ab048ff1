package app.edge.bundle;

import app.graph.CopiedLayoutGraph;
import app.list.Cursor2;
import app.list.ElementId;

/** A routing batch: its edges, the edge being routed and the chains routed so far. */
class aI {
    private final CopiedLayoutGraph graph;
    private final GridRouter router;
    private final Routes routes;
    private ElementId current;

    aI(CopiedLayoutGraph graph, GridRouter router, Routes routes) {
        this.graph = graph;
        this.router = router;
        this.routes = routes;
    }

    void setCurrent(ElementId edge) {
        current = edge;
    }

    /** The edges of the batch. */
    Cursor2 d() {
        return graph.edges();
    }

    /** The edge being routed. */
    ElementId k() {
        return current;
    }

    Routes i() {
        return routes;
    }

    Routes g() {
        return routes;
    }

    GridRouter l() {
        return router;
    }

    /** True when the cell overlaps the source node of the edge being routed. */
    boolean c(W cell) {
        return cell.nodes.contains(current.source());
    }

    boolean a(W cell) {
        return cell.nodes.contains(current.target());
    }
}

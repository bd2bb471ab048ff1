package app.edge.bundle;

import app.graph.CopiedLayoutGraph;

/** What a router extension sees of a routing run: the graph and the router. */
class RoutingContext {
    private final CopiedLayoutGraph graph;
    private final GridRouter router;

    RoutingContext(CopiedLayoutGraph graph, GridRouter router) {
        this.graph = graph;
        this.router = router;
    }

    CopiedLayoutGraph getGraph() {
        return graph;
    }

    GridRouter getRouter() {
        return router;
    }
}

package app.edge.bundle;

import app.graph.CopiedLayoutGraph;

/** What a router extension sees of a routing run: the graph and the router. */
class ah {
    private final CopiedLayoutGraph graph;
    private final GridRouter router;

    ah(CopiedLayoutGraph graph, GridRouter router) {
        this.graph = graph;
        this.router = router;
    }

    CopiedLayoutGraph a() {
        return graph;
    }

    GridRouter d() {
        return router;
    }
}

package app.edge.bundle;

/** What a router extension sees of a routing run: the graph and the router. */
class ah {
    private final b.i.B graph;
    private final GridRouter router;

    ah(b.i.B graph, GridRouter router) {
        this.graph = graph;
        this.router = router;
    }

    b.i.B a() {
        return graph;
    }

    GridRouter d() {
        return router;
    }
}

package app.edge.bundle;

import java.util.List;

/**
 * An extension of the router. The router calls start before routing and startBatch with the batch;
 * then for each edge beforeEdge, addLanes for the lanes it may use, laneCost for each lane it
 * weighs, registerChain with the edge's chain and chainRouted; then batchRouted with the batch,
 * edgeFinished for each edge, and finish at the end.
 */
abstract class RouterExtension {
    private RoutingContext context;
    private RoutingRequest request;

    protected void start(RoutingContext context) {
        this.context = context;
    }

    protected void finish() {
        context = null;
        request = null;
    }

    protected void startBatch(RoutingRequest request) {
        this.request = request;
    }

    /** An edge is about to be routed. */
    protected void beforeEdge(RoutingRequest request) {
    }

    /** The edge's chain is routed and registered. */
    protected void chainRouted(RoutingRequest request) {
    }

    /** The edge is finished. */
    protected void edgeFinished(RoutingRequest request) {
    }

    /** All edges of the batch are routed. */
    protected void batchRouted(RoutingRequest request) {
    }

    /** The extra cost of a lane. */
    protected double laneCost(Lane lane) {
        return 0.0;
    }

    /** Adds lanes the search may use in place of the grid's own lanes. */
    protected void addLanes(List lanes) {
    }

    /** Registers a routed chain. */
    protected void registerChain(Chain chain) {
    }

    RoutingContext getContext() {
        return context;
    }

    RoutingRequest getRequest() {
        return request;
    }
}

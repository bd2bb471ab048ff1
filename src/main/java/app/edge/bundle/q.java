package app.edge.bundle;

import java.util.List;

/**
 * An extension of the router. The router calls a(RoutingContext) before routing and a(RoutingRequest) with the batch;
 * then for each edge b(RoutingRequest), a(List) for the lanes it may use, b(Lane) for each lane it weighs, a(Chain)
 * with the edge's chain and d(RoutingRequest); then c(RoutingRequest) with the batch, e(RoutingRequest) for each edge, and c() at
 * the end.
 */
abstract class q {
    private RoutingContext context;
    private RoutingRequest request;

    protected void a(RoutingContext context) {
        this.context = context;
    }

    protected void c() {
        context = null;
        request = null;
    }

    protected void a(RoutingRequest request) {
        this.request = request;
    }

    /** An edge is about to be routed. */
    protected void b(RoutingRequest request) {
    }

    /** The edge's chain is routed and registered. */
    protected void d(RoutingRequest request) {
    }

    /** The edge is finished. */
    protected void e(RoutingRequest request) {
    }

    /** All edges of the batch are routed. */
    protected void c(RoutingRequest request) {
    }

    /** The extra cost of a lane. */
    protected double b(Lane lane) {
        return 0.0;
    }

    /** Adds lanes the search may use in place of the grid's own lanes. */
    protected void a(List lanes) {
    }

    /** Registers a routed chain. */
    protected void a(Chain chain) {
    }

    RoutingContext b() {
        return context;
    }

    RoutingRequest a() {
        return request;
    }
}

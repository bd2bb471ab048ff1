package app.edge.bundle;

import app.list.ElementId;

import java.util.HashMap;

/** The chains of the routed edges and the path info of each chain. */
class Routes {
    private final HashMap chains = new HashMap();
    private final HashMap ends = new HashMap();

    void put(ElementId edge, K chain, b.i.h.a.j end) {
        chains.put(edge, chain);
        ends.put(chain, end);
    }

    /** The chain of the edge, or null. */
    K a(ElementId edge) {
        return (K) chains.get(edge);
    }

    b.i.h.a.j a(K chain) {
        return (b.i.h.a.j) ends.get(chain);
    }
}

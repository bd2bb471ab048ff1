package app.edge.bundle;

import app.list.ElementId;
import b.i.h.a.PathInfo;

import java.util.HashMap;

/** The chains of the routed edges and the path info of each chain. */
class Routes {
    private final HashMap chains = new HashMap();
    private final HashMap ends = new HashMap();

    void put(ElementId edge, K chain, PathInfo end) {
        chains.put(edge, chain);
        ends.put(chain, end);
    }

    /** The chain of the edge, or null. */
    K a(ElementId edge) {
        return (K) chains.get(edge);
    }

    PathInfo a(K chain) {
        return (PathInfo) ends.get(chain);
    }
}

package app.edge.bundle;

import app.list.ElementId;
import b.i.h.a.PathInfo;

import java.util.HashMap;

/** The chains of the routed edges and the path info of each chain. */
class Routes {
    private final HashMap chains = new HashMap();
    private final HashMap pathInfos = new HashMap();

    void put(ElementId edge, Chain chain, PathInfo pathInfo) {
        chains.put(edge, chain);
        pathInfos.put(chain, pathInfo);
    }

    /** The chain of the edge, or null. */
    Chain getChain(ElementId edge) {
        return (Chain) chains.get(edge);
    }

    PathInfo getPathInfo(Chain chain) {
        return (PathInfo) pathInfos.get(chain);
    }
}

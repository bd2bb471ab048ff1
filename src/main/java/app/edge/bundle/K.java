package app.edge.bundle;

import java.util.ArrayList;
import java.util.List;

/** A chain: the lanes an edge's path runs through, from its source to its target. */
class K {
    private final List lanes = new ArrayList();

    void add(c lane) {
        lanes.add(lane);
    }

    int d() {
        return lanes.size();
    }

    c a(int index) {
        return (c) lanes.get(index);
    }

    int a(c lane) {
        return lanes.indexOf(lane);
    }

    void a(int index, c lane) {
        lanes.set(index, lane);
    }
}

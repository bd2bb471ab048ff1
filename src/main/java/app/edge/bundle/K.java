package app.edge.bundle;

import java.util.ArrayList;
import java.util.List;

/** A chain: the lanes an edge's path runs through, from its source to its target. */
class K {
    private final List lanes = new ArrayList();

    void add(Lane lane) {
        lanes.add(lane);
    }

    int d() {
        return lanes.size();
    }

    Lane a(int index) {
        return (Lane) lanes.get(index);
    }

    int a(Lane lane) {
        return lanes.indexOf(lane);
    }

    void a(int index, Lane lane) {
        lanes.set(index, lane);
    }
}

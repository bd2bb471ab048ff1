package app.edge.bundle;

import java.util.ArrayList;
import java.util.List;

/** A chain: the lanes an edge's path runs through, from its source to its target. */
class Chain {
    private final List lanes = new ArrayList();

    void add(Lane lane) {
        lanes.add(lane);
    }

    int size() {
        return lanes.size();
    }

    Lane getLane(int index) {
        return (Lane) lanes.get(index);
    }

    int indexOf(Lane lane) {
        return lanes.indexOf(lane);
    }

    void setLane(int index, Lane lane) {
        lanes.set(index, lane);
    }
}

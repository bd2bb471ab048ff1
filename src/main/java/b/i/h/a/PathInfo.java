package b.i.h.a;

import app.edge.bundle.Lane;
import app.edge.bundle.Segment;
import app.edge.bundle.Slot;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/** The path info of a routed edge: its segments by depth and its slot in each lane. */
public class PathInfo {
    private final List segments = new ArrayList();
    private final Map slots = new IdentityHashMap();
    private final List allSlots = new ArrayList();

    public void add(Segment segment) {
        segments.add(segment);
    }

    public void put(Lane lane, Slot slot) {
        slots.put(lane, slot);
        allSlots.add(slot);
    }

    /** The segment at the depth. */
    public Segment getSegment(int depth) {
        return (Segment) segments.get(depth);
    }

    /** The slot in the lane, or null. */
    public Slot getSlot(Lane lane) {
        return (Slot) slots.get(lane);
    }

    public List getSlots() {
        return allSlots;
    }

    /** The number of segments. */
    public int getSegmentCount() {
        return segments.size();
    }
}

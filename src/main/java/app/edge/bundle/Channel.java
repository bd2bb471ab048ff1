package app.edge.bundle;

import java.util.List;

/** A channel: segments of several edges that run on one line inside a common span. */
class Channel {
    private final AxisSpan span;
    private final List segments;

    Channel(AxisSpan span, List segments) {
        this.span = span;
        this.segments = segments;
    }

    /** The segments in the channel. */
    List getSegments() {
        return segments;
    }

    /** Puts every segment of the channel on the middle of its span. */
    void placeAtMiddle() {
        double position = (span.getMin() + span.getMax()) / 2;
        for (int i = 0; i < segments.size(); i++) {
            ((Segment) segments.get(i)).place(position);
        }
    }
}

package app.edge.bundle;

import java.util.List;

/** A channel: segments of several edges that run on one line inside a common span. */
class ak {
    private final AxisSpan span;
    private final List ports;

    ak(AxisSpan span, List ports) {
        this.span = span;
        this.ports = ports;
    }

    /** The segments (T) in the channel. */
    List b() {
        return ports;
    }

    /** Puts every segment of the channel on the middle of its span. */
    void c() {
        double position = (span.getMin() + span.getMax()) / 2;
        for (int i = 0; i < ports.size(); i++) {
            ((T) ports.get(i)).place(position);
        }
    }
}

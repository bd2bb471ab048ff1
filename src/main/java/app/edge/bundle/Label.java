package app.edge.bundle;

import app.edge.Side;
import app.list.ElementId;

/**
 * A sweep event of an edge: its index, the side it lies on, the segment it covers, the span
 * joining it to the rest of the edge, the span of its context and the node box.
 */
public class Label {
    private final ElementId edge;
    private final int index;
    private final Side side;
    private final Span segment;
    private final Span join;
    private final Span context;
    private final Vertex vertex;

    public Label(ElementId edge, int index, Side side, Span segment, Span join, Span context, Vertex vertex) {
        this.edge = edge;
        this.index = index;
        this.side = side;
        this.segment = segment;
        this.join = join;
        this.context = context;
        this.vertex = vertex;
    }

    public int getIndex() {
        return index;
    }

    public Side getSide() {
        return side;
    }

    public String toString() {
        return index + ":" + side + " " + segment + " join " + join;
    }
}

package app.edge.bundle;

/** The segments of a sweep edge's ranges, taken when the cache is made. */
class SweepCache {
    private final SweepEdge edge;
    private final Span start;
    private final Span end;

    SweepCache(SweepEdge edge) {
        this.edge = edge;
        start = edge.getStart() == null ? null : edge.getStart().getSegment();
        end = edge.getEnd() == null ? null : edge.getEnd().getSegment();
    }
}

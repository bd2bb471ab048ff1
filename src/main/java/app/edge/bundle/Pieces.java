package app.edge.bundle;

/** The pieces of a sweep edge: the values its start and end are collapsed to. */
class Pieces {
    private final Height start;
    private final Height end;

    Pieces(Height start, Height end) {
        this.start = start;
        this.end = end;
    }
}

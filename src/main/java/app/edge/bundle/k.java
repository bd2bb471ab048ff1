package app.edge.bundle;

/** Data provider keys of the bundling router. */
class k {
    /** Edge to the key of its group, registered while routing. */
    static final Object t = "app.edge.bundle.k.GROUP_KEY";
}

package app.edge.bundle;

/** Data provider keys of the bundling router. */
class BundleKeys {
    /** Edge to the key of its group, registered while routing. */
    static final Object GROUP_KEY = "app.edge.bundle.k.GROUP_KEY";
}

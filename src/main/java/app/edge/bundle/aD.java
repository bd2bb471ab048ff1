package app.edge.bundle;

/** Decides whether a channel may take a span; a refused span costs a penalty. */
interface aD {
    boolean a(AxisSpan span, boolean leaf);
}

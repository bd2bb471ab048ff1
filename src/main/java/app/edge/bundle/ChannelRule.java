package app.edge.bundle;

/** Decides whether a channel may take a span; a refused span costs a penalty. */
interface ChannelRule {
    boolean accepts(AxisSpan span, boolean leaf);
}

package app.layout.tree;

/** Result type of a placer's fallback placement; the plain tree layout has none. */
public class LayoutResult {
}

// Plain version of the layout engine (see LayoutEngine): a part that takes part in every step.
package app.layout.engine;

/**
 * A part of a layout run. The engine calls {@link #step} in every step, then {@link #write} for
 * every feature once all have stepped, and {@link #reset} when it is reset.
 */
public abstract class Feature {

    protected void step(LayoutEngine engine) {}

    protected void write(LayoutEngine engine) {}

    protected void reset() {}
}

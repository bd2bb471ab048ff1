package app.layout;

/** A layouter that wraps a core layouter and runs it between its own steps. */
public interface LayoutStage extends Layouter {
    Layouter getCoreLayouter();

    void setCoreLayouter(Layouter coreLayouter);
}

package app.layout;

/** Runs a layout stage with the given layouter installed as its core. */
public class SweepCache implements Layouter {
    private final LayoutStage stage;
    private final Layouter core;

    public SweepCache(LayoutStage stage, Layouter core) {
        this.stage = stage;
        this.core = core;
    }

    public boolean canLayout(LayoutGraph graph) {
        stage.setCoreLayouter(core);
        return stage.canLayout(graph);
    }

    public void doLayout(LayoutGraph graph) {
        stage.setCoreLayouter(core);
        stage.doLayout(graph);
    }
}

package app.layout;

/** Base of the layout stages: holds the core layouter and runs it on request. */
public abstract class AbstractLayoutStage implements LayoutStage {
    private Layouter coreLayouter;

    public AbstractLayoutStage() {
    }

    public AbstractLayoutStage(Layouter coreLayouter) {
        this.coreLayouter = coreLayouter;
    }

    public Layouter getCoreLayouter() {
        return coreLayouter;
    }

    public void setCoreLayouter(Layouter coreLayouter) {
        this.coreLayouter = coreLayouter;
    }

    /** True without a core layouter, else the core's answer. */
    protected boolean canLayoutCore(LayoutGraph graph) {
        return coreLayouter == null || coreLayouter.canLayout(graph);
    }

    protected void doLayoutCore(LayoutGraph graph) {
        if (coreLayouter != null) {
            coreLayouter.doLayout(graph);
        }
    }
}

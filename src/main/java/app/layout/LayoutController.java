package app.layout;

import app.geom.Point2;
import app.graph.CopiedLayoutGraph;
import app.layout.engine.Cages;
import app.layout.engine.CoreFeature;
import app.layout.engine.Decoration;
import app.layout.engine.DirectFeature;
import app.layout.engine.GraphSyncListener;
import app.layout.engine.LayoutEngine;
import app.layout.engine.NodeState;
import app.layout.engine.SnapshotFeature;
import app.list.Config;
import app.list.Document2;
import app.list.ElementId;
import app.model.Graph;

/**
 * A class for computing automatic layouts of graphs.
 */
public class LayoutController implements Layouter {

    public static int instanceCount = 0;

    private final LayoutEngine engine;
    private LayoutGraph graph;
    private Decoration clock;
    private GraphSyncListener listener;
    private Cages.BoundsCage boundsCage;
    private Cages.PointCage pointCage;
    private boolean running;
    private OutputRestriction restriction = OutputRestriction.NONE;
    private OutputRestriction attachedRestriction = OutputRestriction.NONE;

    /**
     * Creates a new <code>LayoutController</code> object with its own engine
     * and clock <code>Decoration</code>.  The new object is initialized
     * to the reset state.
     * 
     * @see #reset
     */
    public LayoutController() {
        // Features are added before reset() so that reset runs with the clock and core features
        // already installed.
        engine = new LayoutEngine(false);
        clock = new Decoration();

        engine.addFeature(clock);
        engine.addFeature(new CoreFeature());
        reset();

    }
    
    /**
     * Resets the layout engine to its initial state.
     *
     * @see #stop
     */
    public void reset() {
        engine.reset();
    }

    /**
     * Returns whether a listener is registered on the source graph
     * when a copied graph is attached for layout.
     */
    public boolean getRunning() {
        return running;
    }

    /**
     * Sets whether a listener is registered on the source graph
     * when a copied graph is attached for layout.
     */
    public void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * Returns whether or not the layout engine can layout the given graph.
     */
    public boolean canLayout(LayoutGraph graph) { return engine.canLayout(graph); }

    /**
     * Layout the given graph on the calling thread.
     * 
     * @see #runOnLayoutThread(LayoutGraph)
     */
    public void doLayout(LayoutGraph graph) {

        // The finally block pairs every attach with a detach, so a layout that throws still
        // removes the source-graph listener and the cage regions.
        attachGraph(graph);
        try {
            engine.doLayout(graph);
        } finally {
            detachGraph(graph);
        }
    }

    /**
     * Attaches a graph to the layout engine, creating any 
     * resources that are necessary to perform the layout.
     */
    private void attachGraph(LayoutGraph graph) {
        // The graph is kept in a field so runCage, measureCage and refreshCopiedGraph can reach it
        // while a layout is running.
        this.graph = graph;
        listener = null;
        if (graph instanceof CopiedLayoutGraph) {
            CopiedLayoutGraph copied = (CopiedLayoutGraph)graph;
            Graph original = copied.getSource();
            // create a listener
            if ((running) && (original instanceof Config)) {
                listener = new GraphSyncListener(engine,copied);
                ((Config)original).addListener(listener);
            }
            engine.addFeature(new SnapshotFeature(engine));
        } else {
            engine.addFeature(new DirectFeature());
        }

        // Every attach applies the current restriction. With the default NONE, this clears the
        // cage and installs one if absent.
        restriction.apply(engine);
        restriction.applyCageBefore(engine,graph);
        attachedRestriction = restriction;
    }

    /**
     * Detaches the controller from a graph and releases any
     * listeners or other resources that were allocated to
     * perform the layout.
     */
    private void detachGraph(LayoutGraph graph) {
       // This uses the restriction attachGraph applied, so it undoes those regions even if
       // setRestriction was called in between.
       attachedRestriction.applyCageAfter(engine,graph);
        // listener is non-null only when attachGraph saw a CopiedLayoutGraph with a Config source,
        // so both casts hold here.
        if (listener!=null) {
            ((Config)((CopiedLayoutGraph)graph).getSource()).removeListener(listener);
            listener = null;
        }
        this.graph = null;
        boundsCage = null;
        pointCage = null;
    }

    /**
     * Layout the given graph on a new daemon thread, which is
     * started and returned.
     * 
     * @see #doLayout(LayoutGraph)
     */
    public Thread runOnLayoutThread(final LayoutGraph graph) {

        // Threaded mode must be set before the thread starts, because doLayout runs on that
        // thread.
        engine.setThreaded(true); // the engine will run on its own thread.
            
        Thread t = new Thread(new Runnable() {
                public void run() { doLayout(graph); } 
            });
        // As a daemon, the layout thread does not keep the JVM alive on exit.
        t.setDaemon(true);
        t.start();
        return t;
        
    }

    /**
     * Detaches the currently attached graph, attaches the specified graph
     * and returns the engine's <code>StepListener</code> for it.
     *
     * @param graph The graph to be laid out.
     * @see StepListener
     */
    public StepListener layoutSteps(LayoutGraph graph)
    {
        // The previous graph is detached first, releasing its listener and cage regions. Unlike
        // doLayout, the new graph stays attached after this returns.
        detachGraph(this.graph);
        attachGraph(graph);
        return engine.layoutSteps(graph);
    }

    /**
     * Applies a bounds cage to the attached graph.  Does nothing if
     * the engine is not busy or no graph is attached.
     */
    public void runCage() {
        // Only while the engine is busy and a graph is attached
        if (!engine.isBusy() || graph == null) return;
        // Lazy initialize the Cage.
        if (boundsCage==null) {
            // The cage is built once for the attached graph and reused until it is detached.
            boundsCage = new Cages.BoundsCage(engine,graph);
        }

        boundsCage.apply();
    }

    /**
     * Measures the specified point with a point cage on the attached graph.
     * @param px The X coordinate of the point to be tested.
     * @param py The Y coordinate of the point to be tested.
     * @return The measured value, or 0 if the engine is not busy or no graph is attached.
     */
    public double measureCage(double px, double py)
    {
        // Only while the engine is busy and a graph is attached
        if (!engine.isBusy() || graph == null) return 0;
        // Lazy initialize the Cage.
        if (pointCage==null) pointCage = new Cages.PointCage(engine,graph);

        // A return of 0 from the idle guard cannot be told apart from a measured 0.
        return pointCage.measure(px,py);
    }


    /**
     * Stop running layout operations on this object.
     */
    public void stop() {
        engine.stop();
    }

    /**
     * Returns the elapsed time of the layout engine.
     */
    public long elapsedTime() {
        return engine.getElapsedTime();
    }

    /**
     * Queues the given runnable on the command queue of the layout engine.
     */
    public void invokeOnLayoutThread(final Runnable aRunnable) {
        // The runnable is queued, not run here. It executes when the engine processes its command
        // queue.
        engine.getCommandQueue().post(aRunnable);
    }

    /**
     * Halts an ongoing layout operation.
     * 
     * @see #runOnLayoutThread(LayoutGraph)
     */
    public void halt() {
        engine.halt();
    }

    /**
     * Returns true if the layout engine is finished doing the layout.
     */
    public boolean isDone() {
        return engine.isDone();
    }

    /**
     * Returns true if the layout engine is paused.
     */
    public boolean isPaused() {
        return engine.isPaused();
    }

    /**
     * Returns true if the layout engine is busy.
     */
    public boolean isBusy() {
        return engine.isBusy();
    }


    /**
     * Get the temperature of the layout engine.
     */
    public double getTemperature() {
        return engine.getTemperature();
    }

    /** 
     * Set the temperature of the layout engine
     */
    public void setTemperature(double temperature) {
        engine.setTemperature(temperature);
    }

    /**
     * Set the step size of the layout engine
     */
    public void setStepSize(double stepSize) {
        engine.setStepSize(stepSize);
    }

    /**
     * Set the speed of the layout engine.
     */
    public void setSpeed(double speed) {
        engine.setSpeed(speed);
    }

    public void setElementWeight(ElementId anElement,double weight) {
        // Setters go through the command queue, so they take effect when the queue is processed,
        // not on return. Getters read engine state directly.
        engine.getCommandQueue().setElementWeight(anElement,weight);
    }

    public void setWeight(Document2 node,double weight) {
        engine.getCommandQueue().setWeight(node,weight);
    }

    public void setPosition(Document2 node,double x,double y) {
        engine.getCommandQueue().setPosition(node,x,y);
    }

    public void setMass(Document2 node,double mass) {
        engine.getCommandQueue().setMass(node,mass);
    }


    public void setSize(Document2 node,double size) {
        engine.getCommandQueue().setSize(node,size);
    }

    public double getSize(Document2 node) {
        NodeState s = engine.getState(node);
        // Yields 0 for a node the engine has no state for.
        return s!=null?s.getSize() : 0;
    }

    public void setCharge(Document2 node,double charge) {
        engine.getCommandQueue().setCharge(node,charge);
    }


    public void setDamping(Document2 node,double damping) {
        engine.getCommandQueue().setDamping(node,damping);
    }

    public Point2 getPosition(Document2 node) {
        return engine.getPosition(node);
    }

    public double getY(Document2 node) {
        return engine.getPosition(node).getY();
    }

    public double getX(Document2 node) {
        return engine.getPosition(node).getX();
    }


    /**
     * Clock accessors act directly on the Decoration feature, bypassing the command queue.
     */
    public void setClockTime(long value) { clock.setTime(value); }

    public void setClockRate(double value) { clock.setRate(value); }

    public long getClockTime() { return clock.getTime(); }

    public double getClockRate() { return clock.getRate(); }
    
    /**
     * Queues a refresh of the attached copied graph on the layout engine.  Does nothing if the
     * engine is not busy or no graph is attached, and throws an <code>IllegalStateException</code>
     * if the attached graph is not a copied graph.
     */
    public void refreshCopiedGraph() {
        // Only run while the engine is busy
        if(isBusy()) {
            if(graph == null) {
                return;
            }
            else {
                // When the engine is not busy, nothing happens, even for a graph that is not
                // copied. The exception is only thrown while busy.
                if (graph instanceof CopiedLayoutGraph) {
                    // The refresh is posted to the command queue so it runs on the engine's side,
                    // not the caller's.
                    engine.getCommandQueue().post(new Runnable() {
                        public void run() { ((CopiedLayoutGraph)graph).refresh(); }
                    });
                } else {
                    throw new IllegalStateException("The given graph is not an instance of CopiedGraphLayout");
                }
            }
        }
    }

    /**
     * Attaches a <code>OutputRestriction</code> to this <code>LayoutController</code>.
     */
    public void setRestriction(OutputRestriction restriction) {
        // Takes effect at the next attach. A graph that is already attached keeps the regions of
        // the previous restriction.
        this.restriction = restriction;
    }
    
    /**
     * Returns the <code>OutputRestriction</code> attached to this
     * <code>LayoutController</code>.
     */
    public OutputRestriction getRestriction() {
        return this.restriction;
    }

    public void release() {
        engine.release();
    }

    public interface StepListener {
        public void onStep(long aStepNumber);
        public void onDone();
    }

}

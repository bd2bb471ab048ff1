/*
 * Plain version of the layout engine behind app.layout.LayoutController: a small force simulation
 * with springs along the edges (weighted by the edge weight), repulsion between nodes (by their
 * charge and size), a pull to the centre (by the node weight), mass, damping and a cooling
 * temperature. Node positions are kept in the cage and the regions; the clock, the command queue,
 * and runs on the caller's thread, on a layout thread or step by step complete it.
 */
package app.layout.engine;

import app.geom.Point2;
import app.layout.LayoutController;
import app.layout.LayoutGraph;
import app.list.Cursor2;
import app.list.Document2;
import app.list.ElementId;
import app.graph.NodeRealizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Runs the force simulation on a layout graph. The features installed on it take part in
 * every step: the core forces, the cage, the clock and the feature that writes the positions
 * back to the graph.
 */
public class LayoutEngine extends Label {

    static final double START_TEMPERATURE = 1;
    static final double MIN_TEMPERATURE = 0.005;
    static final double COOLING = 0.95;

    private final CommandQueue queue = new CommandQueue(this);
    private final Map states = new HashMap();
    private final Map edgeWeights = new HashMap();
    private List active = new ArrayList();
    private List edges = new ArrayList();
    private LayoutGraph graph;

    private boolean threaded;
    private volatile boolean busy, done, paused, halted, stopped;
    private volatile double temperature;
    private double stepSize;
    private double speed;
    private double length = 60;
    private long startTime;
    private long elapsed;

    /**
     * @param threaded whether the next run is a threaded run: one that goes on, paused, when it
     * has cooled down and wakes up for commands, until it is halted or stopped.
     */
    public LayoutEngine(boolean threaded) {
        this.threaded = threaded;
        temperature = START_TEMPERATURE;
        stepSize = 1;
    }

    /**
     * Forgets the node states, edge weights and queued commands and resets the settings and
     * the features.
     */
    public void reset() {
        synchronized (states) {
            states.clear();
        }
        edgeWeights.clear();
        queue.clear();
        temperature = START_TEMPERATURE;
        stepSize = 1;
        speed = 0;
        done = false;
        elapsed = 0;
        for (Iterator it = getFeatures().iterator(); it.hasNext();) {
            ((Feature)it.next()).reset();
        }
    }

    public boolean canLayout(LayoutGraph graph) {
        return graph != null;
    }

    /**
     * Lays out the graph on the calling thread. A run cools down and ends; a threaded run
     * (see {@link #setThreaded}) pauses when cool, waiting for commands, until halted or stopped.
     */
    public void doLayout(LayoutGraph graph) {
        boolean threadedRun;
        synchronized (this) {
            threadedRun = threaded;
            threaded = false;
            busy = true;
        }
        try {
            start(graph);
            while (!halted && !stopped) {
                if (temperature < MIN_TEMPERATURE && queue.isEmpty()) {
                    if (!threadedRun) break;
                    paused = true;
                    queue.await(50);
                    paused = false;
                    continue;
                }
                step();
                if (threadedRun) pace();
            }
        } finally {
            finish();
        }
    }

    /**
     * Makes the next run a threaded one.
     */
    public synchronized void setThreaded(boolean threaded) {
        this.threaded = threaded;
    }

    /**
     * Starts a run on the graph; the returned listener makes one step per {@link
     * LayoutController.StepListener#onStep} and ends the run on {@link
     * LayoutController.StepListener#onDone}.
     */
    public LayoutController.StepListener layoutSteps(LayoutGraph graph) {
        start(graph);
        return new LayoutController.StepListener() {
            private boolean ended;

            public void onStep(long aStepNumber) {
                if (!ended && !halted && !stopped) step();
            }

            public void onDone() {
                if (!ended) {
                    ended = true;
                    finish();
                }
            }
        };
    }

    private void start(LayoutGraph graph) {
        synchronized (this) {
            busy = true;
            done = false;
        }
        this.graph = graph;
        startTime = System.currentTimeMillis();
        if (temperature < MIN_TEMPERATURE) temperature = START_TEMPERATURE;
        sync(true);
        spread();
        if (queue.drain()) sync(false);
    }

    /**
     * One step: the queued commands, the features, the regions, cooling, then the write-back.
     */
    void step() {
        if (queue.drain()) {
            sync(false);
            temperature = Math.max(temperature, 0.2);
        }
        for (Iterator it = getFeatures().iterator(); it.hasNext();) {
            ((Feature)it.next()).step(this);
        }
        for (int r = 0; r < getInnerRegions().size(); r++) clamp(active, (Region)getInnerRegions().get(r));
        for (int r = 0; r < getOuterRegions().size(); r++) clamp(active, (Region)getOuterRegions().get(r));
        temperature *= COOLING;
        write();
    }

    private void write() {
        for (Iterator it = getFeatures().iterator(); it.hasNext();) {
            ((Feature)it.next()).write(this);
        }
    }

    private void finish() {
        try {
            write();
        } finally {
            elapsed = System.currentTimeMillis() - startTime;
            synchronized (this) {
                done = !halted;
                halted = stopped = false;
                busy = false;
            }
        }
    }

    private void pace() {
        if (speed > 0) {
            try {
                Thread.sleep((long)(1000/speed));
            } catch (InterruptedException e) {
                halted = true;
            }
        } else {
            Thread.yield();
        }
    }

    /**
     * Reads the graph's nodes and edges; a node new to the engine, or every node if
     * <code>readPositions</code>, takes its position from the graph.
     */
    private void sync(boolean readPositions) {
        List nodes = new ArrayList();
        synchronized (states) {
            Document2[] array = graph.getNodeArray();
            for (int i = 0; i < array.length; i++) {
                Document2 node = array[i];
                NodeState s = (NodeState)states.get(node);
                if (s == null) {
                    s = new NodeState(node);
                    states.put(node, s);
                    readPositions(s);
                } else if (readPositions) {
                    readPositions(s);
                }
                if (!s.sizeSet) {
                    NodeRealizer box = graph.realizerOf(node);
                    s.size = box == null ? 0 : Math.max(box.getWidth(), box.getHeight())/2;
                }
                nodes.add(s);
            }
        }
        List list = new ArrayList();
        for (Cursor2 c = graph.edges(); c.ok(); c.next()) {
            list.add(c.edge());
        }
        active = nodes;
        edges = list;
    }

    private void readPositions(NodeState s) {
        s.x = graph.getX(s.node);
        s.y = graph.getY(s.node);
        s.vx = s.vy = 0;
    }

    /**
     * Moves each node that lies on an earlier node a little aside, along a spiral.
     */
    private void spread() {
        for (int i = 1; i < active.size(); i++) {
            NodeState s = (NodeState)active.get(i);
            for (int j = 0; j < i; j++) {
                NodeState t = (NodeState)active.get(j);
                if (s.x == t.x && s.y == t.y) {
                    double angle = i*2.39996323;
                    double r = length*0.5*Math.sqrt(i);
                    s.x += r*Math.cos(angle);
                    s.y += r*Math.sin(angle);
                    break;
                }
            }
        }
    }

    /**
     * Moves each of the node states that lies outside the region onto its border, and stops it.
     */
    static void clamp(List states, Region region) {
        for (int i = 0; i < states.size(); i++) {
            NodeState s = (NodeState)states.get(i);
            double[] p = region.clamp(s.x, s.y, s.size);
            if (p[0] != s.x || p[1] != s.y) {
                s.x = p[0];
                s.y = p[1];
                s.vx = s.vy = 0;
            }
        }
    }

    public boolean isBusy() {
        return busy;
    }

    public boolean isDone() {
        return done;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Ends the current run after its step; the layout counts as finished.
     */
    public synchronized void stop() {
        if (busy || threaded) stopped = true;
        queue.wake();
    }

    /**
     * Ends the current run after its step; the layout counts as not finished.
     */
    public synchronized void halt() {
        if (busy || threaded) halted = true;
        queue.wake();
    }

    /**
     * Milliseconds since the current run began, or the length of the last run.
     */
    public long getElapsedTime() {
        return busy ? System.currentTimeMillis() - startTime : elapsed;
    }

    /**
     * Halts a run and frees the node states and queued commands.
     */
    public void release() {
        halt();
        queue.clear();
        synchronized (states) {
            states.clear();
        }
        edgeWeights.clear();
    }

    public CommandQueue getCommandQueue() {
        return queue;
    }

    public double getTemperature() {
        return temperature;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    /**
     * Sets the factor of each step's move.
     */
    public void setStepSize(double stepSize) {
        this.stepSize = stepSize;
    }

    /**
     * Sets the steps per second of a threaded run; 0 runs it as fast as it can.
     */
    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public NodeState getState(Object node) {
        synchronized (states) {
            return (NodeState)states.get(node);
        }
    }

    /**
     * Returns the engine's position of the node's centre, or null for a node it does not know.
     */
    public Point2 getPosition(Document2 node) {
        NodeState s = getState(node);
        return s == null ? null : new Point2(s.x, s.y);
    }

    LayoutGraph getGraph() {
        return graph;
    }

    List getStates() {
        return active;
    }

    List getEdges() {
        return edges;
    }

    double getLength() {
        return length;
    }

    double getStepSize() {
        return stepSize;
    }

    double getEdgeWeight(ElementId edge) {
        Double w = (Double)edgeWeights.get(edge);
        return w == null ? 1 : w.doubleValue();
    }

    void setEdgeWeight(ElementId edge, double weight) {
        edgeWeights.put(edge, Double.valueOf(weight));
    }
}

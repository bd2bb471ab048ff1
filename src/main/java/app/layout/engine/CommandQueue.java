// Plain version of the layout engine (see LayoutEngine): the queue of commands run between steps.
package app.layout.engine;

import app.list.Document2;
import app.list.ElementId;

import java.util.ArrayList;
import java.util.List;

/**
 * Commands for the engine. They are stored and run by the engine before its next step, on
 * the engine's side, not on return.
 */
public class CommandQueue {

    private final LayoutEngine engine;
    private List commands = new ArrayList();

    CommandQueue(LayoutEngine engine) {
        this.engine = engine;
    }

    public synchronized void post(Runnable command) {
        commands.add(command);
        notifyAll();
    }

    /**
     * Runs the commands queued so far; returns false if there were none.
     */
    boolean drain() {
        List run;
        synchronized (this) {
            if (commands.isEmpty()) return false;
            run = commands;
            commands = new ArrayList();
        }
        for (int i = 0; i < run.size(); i++) {
            ((Runnable)run.get(i)).run();
        }
        return true;
    }

    synchronized boolean isEmpty() {
        return commands.isEmpty();
    }

    synchronized void clear() {
        commands.clear();
    }

    /**
     * Waits until a command is posted, {@link #wake()} is called or the time is up.
     */
    synchronized void await(long millis) {
        if (!commands.isEmpty()) return;
        try {
            wait(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    synchronized void wake() {
        notifyAll();
    }

    public void setElementWeight(final ElementId edge, final double weight) {
        post(new Runnable() {
            public void run() { engine.setEdgeWeight(edge, weight); }
        });
    }

    public void setWeight(Document2 node, final double weight) {
        post(new StateCommand(node) {
            void apply(NodeState s) { s.weight = weight; }
        });
    }

    public void setPosition(Document2 node, final double x, final double y) {
        post(new StateCommand(node) {
            void apply(NodeState s) {
                s.x = x;
                s.y = y;
                s.vx = s.vy = 0;
            }
        });
    }

    public void setMass(Document2 node, final double mass) {
        post(new StateCommand(node) {
            void apply(NodeState s) { s.mass = mass; }
        });
    }

    public void setSize(Document2 node, final double size) {
        post(new StateCommand(node) {
            void apply(NodeState s) {
                s.size = size;
                s.sizeSet = true;
            }
        });
    }

    public void setCharge(Document2 node, final double charge) {
        post(new StateCommand(node) {
            void apply(NodeState s) { s.charge = charge; }
        });
    }

    public void setDamping(Document2 node, final double damping) {
        post(new StateCommand(node) {
            void apply(NodeState s) { s.damping = damping; }
        });
    }

    /**
     * A command on the state of one node; it does nothing for a node the engine does not know.
     */
    abstract class StateCommand implements Runnable {
        private final Document2 node;

        StateCommand(Document2 node) {
            this.node = node;
        }

        public void run() {
            NodeState s = engine.getState(node);
            if (s != null) apply(s);
        }

        abstract void apply(NodeState s);
    }
}

// Plain version of the layout engine (see LayoutEngine): the engine's data for one node.
package app.layout.engine;

import app.list.Document2;

/**
 * The engine's state of a node: centre position, velocity, and the physics settings
 * (mass, charge, damping, weight) and size (radius) that the command queue sets.
 */
public class NodeState {

    final Document2 node;
    double x, y;
    double vx, vy;
    double fx, fy;
    double mass = 1;
    double charge = 1;
    double damping = 0.5;
    double weight = 1;
    double size;
    boolean sizeSet;

    NodeState(Document2 node) {
        this.node = node;
    }

    public double getSize() {
        return size;
    }
}

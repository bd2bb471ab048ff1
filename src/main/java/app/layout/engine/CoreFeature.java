// Plain version of the layout engine (see LayoutEngine): the core forces.
package app.layout.engine;

import app.list.ElementId;

import java.util.List;

/**
 * The core forces of a step: nodes repel each other by their charges, the nearer the more,
 * measured between their borders (the node size); an edge pulls its ends together by its
 * weight once their borders are apart; the node weight pulls a node to the centre of the
 * layout. Each node then moves by force / mass, keeps what damping leaves of its velocity,
 * and moves no further than temperature * ideal length.
 */
public class CoreFeature extends Feature {

    static final double GRAVITY = 0.2;

    protected void step(LayoutEngine engine) {
        List states = engine.getStates();
        int n = states.size();
        if (n == 0) return;
        double len = engine.getLength();
        double cx = 0, cy = 0;
        for (int i = 0; i < n; i++) {
            NodeState s = (NodeState)states.get(i);
            s.fx = s.fy = 0;
            cx += s.x;
            cy += s.y;
        }
        cx /= n;
        cy /= n;
        for (int i = 0; i < n; i++) {
            NodeState a = (NodeState)states.get(i);
            for (int j = i+1; j < n; j++) {
                NodeState b = (NodeState)states.get(j);
                double dx = a.x - b.x, dy = a.y - b.y;
                double d = Math.sqrt(dx*dx + dy*dy);
                if (d < 1e-3) {
                    dx = d = 1e-3;
                    dy = 0;
                }
                double gap = Math.max(d - a.size - b.size, len*0.05);
                double f = a.charge*b.charge*len*len/gap/d;
                a.fx += dx*f;
                a.fy += dy*f;
                b.fx -= dx*f;
                b.fy -= dy*f;
            }
        }
        List edges = engine.getEdges();
        for (int i = 0; i < edges.size(); i++) {
            ElementId e = (ElementId)edges.get(i);
            NodeState a = engine.getState(e.source());
            NodeState b = engine.getState(e.target());
            if (a == null || b == null || a == b) continue;
            double dx = b.x - a.x, dy = b.y - a.y;
            double d = Math.sqrt(dx*dx + dy*dy);
            if (d < 1e-3) continue;
            double gap = Math.max(d - a.size - b.size, 0);
            double f = engine.getEdgeWeight(e)*gap*gap/len/d;
            a.fx += dx*f;
            a.fy += dy*f;
            b.fx -= dx*f;
            b.fy -= dy*f;
        }
        double max = engine.getTemperature()*len;
        double step = engine.getStepSize();
        for (int i = 0; i < n; i++) {
            NodeState s = (NodeState)states.get(i);
            s.fx += s.weight*GRAVITY*(cx - s.x);
            s.fy += s.weight*GRAVITY*(cy - s.y);
            s.vx = s.vx*(1 - s.damping) + s.fx/s.mass*step;
            s.vy = s.vy*(1 - s.damping) + s.fy/s.mass*step;
            double v = Math.sqrt(s.vx*s.vx + s.vy*s.vy);
            if (v > max) {
                s.vx *= max/v;
                s.vy *= max/v;
            }
            s.x += s.vx;
            s.y += s.vy;
        }
    }
}

// Plain version of the layout engine (see LayoutEngine): cages used while a layout runs.
package app.layout.engine;

import app.layout.LayoutGraph;
import app.layout.LayoutTool;

import java.util.Iterator;

/**
 * Cages over the region a running layout is kept in: the engine's first inner region, else
 * its cage shape, else the bounds the graph's nodes had when the cage was made.
 */
public class Cages {

    static Region regionOf(LayoutEngine engine, LayoutGraph graph) {
        if (!engine.getInnerRegions().isEmpty()) return (Region)engine.getInnerRegions().get(0);
        for (Iterator it = engine.getFeatures().iterator(); it.hasNext();) {
            Object f = it.next();
            if (f instanceof Cage && ((Cage)f).getShape() != null) return ((Cage)f).getShape();
        }
        return new RectangleRegion(LayoutTool.getBoundingBox(graph, graph.nodes()));
    }

    /**
     * Pulls the nodes of the running layout into the region, before the engine's next step.
     */
    public static class BoundsCage {
        private final LayoutEngine engine;
        private final Region region;

        public BoundsCage(LayoutEngine engine, LayoutGraph graph) {
            this.engine = engine;
            this.region = regionOf(engine, graph);
        }

        public void apply() {
            engine.getCommandQueue().post(new Runnable() {
                public void run() {
                    LayoutEngine.clamp(engine.getStates(), region);
                }
            });
        }
    }

    /**
     * Measures how far a point lies outside the region (0 inside).
     */
    public static class PointCage {
        private final Region region;

        public PointCage(LayoutEngine engine, LayoutGraph graph) {
            this.region = regionOf(engine, graph);
        }

        public double measure(double x, double y) {
            double[] p = region.clamp(x, y, 0);
            return Math.sqrt((p[0]-x)*(p[0]-x) + (p[1]-y)*(p[1]-y));
        }
    }
}

// Plain version of the layout engine (see LayoutEngine): a shape node positions are kept in.
package app.layout.engine;

public interface Region {

    /**
     * Returns the point nearest to (x, y), or on the way to the centre, that lies inside this
     * region shrunk by <code>margin</code> on every side: {x, y}.
     */
    double[] clamp(double x, double y, double margin);
}

/*
 * Gives each thread one lazily made SharedShapes, so painting code can reuse its rectangle instead
 * of allocating one per call.
 */
package app.dragdrop;

import java.awt.geom.Rectangle2D;

/**
 * Scratch shapes reused while painting, one set per thread.
 */
public class SharedShapes {
    private static final ThreadLocal instances = new ThreadLocal();

    public final Rectangle2D.Double rect = new Rectangle2D.Double();

    public static SharedShapes getInstance() {
        // The first call on a thread creates and stores the instance; later calls on that thread
        // return it.
        SharedShapes shapes = (SharedShapes) instances.get();
        if (shapes == null) {
            shapes = new SharedShapes();
            instances.set(shapes);
        }
        return shapes;
    }
}

package app.layout;

import app.layout.engine.Cage;
import app.layout.engine.EllipseRegion;
import app.layout.engine.Feature;
import app.layout.engine.Label;
import app.layout.engine.RectangleRegion;
import app.layout.engine.Region;

import java.awt.geom.Rectangle2D;
import java.util.Iterator;

/**
 * An abstract class allowing the output of a layout controller to be "filtered" with
 * controller settings such as cages.  In general, output restrictions are specified
 * in the form of cages that constrain the cordinate space of generated layouts.  This
 * class provides specialized instances for applying simple transformations, and static
 * methods for creating common types of restrictions.
 */
public abstract class OutputRestriction {

    public static int guardMode = 0;
    public static int collectMode;

    /**
     * Create a rectangular cage with the specified bounds.
     * @param x The x coordinate of the topleft corner of the cage interior.
     * @param y The y coordinate of the topleft corner of the cage interior.
     * @param w The width of the cage interior.
     * @param h The height of the cage interior.
     */
    public static OutputRestriction rectangularCage(final double x,final double y,final double w,final double h) {
        return new OutputRestriction() {

            // One region instance serves as both outer and inner. The same instance must be passed
            // to the remove calls, so it is held in a field.
            private Region cage = new RectangleRegion(new Rectangle2D.Double(x,y,w,h));

            void apply(Label engine) {
                findCage(engine).setRectangle(x,y,w,h);
            }

            void applyCageBefore(Label engine, LayoutGraph graph) {
                engine.addOuterRegion(cage);
                engine.addInnerRegion(cage);
            }
            void applyCageAfter(Label engine, LayoutGraph graph) {
                engine.removeOuterRegion(cage);
                engine.removeInnerRegion(cage);
            }

            public String toString() { return "Rectangular Cage OutputRestriction x:"+x+" y:"+y+" w:"+w+" h:"+h; }
        };
    }

    /**
     * Returns the <code>Cage</code> applied to the <code>engine</code>
     * or a newly installed <code>Cage</code>. 
     */
    Cage findCage(Label engine) {
        // The static modes are read once per call.
        int guard = guardMode;
        int collect = collectMode;
        Iterator itr = engine.getFeatures().iterator();
        Feature result;
        loop:
        while (true) {
            // With no Cage among the features, a new one is created and installed, so later calls
            // on the same engine find it.
            if (!itr.hasNext()) {
                // Create a Cage to be installed
                result = new Cage();
                break;
            }
            Feature next = (Feature)itr.next();
            result = next;
            do {
                // Features that are not a Cage are skipped.
                if (!(result instanceof Cage)) continue loop;
                result = (Cage) next;
            } while (guard != 0);
            // With collectMode 0, the first Cage found is returned as is. Otherwise it is added to
            // the engine again before returning.
            if (collect == 0) {
                return (Cage) result;
            }
            break;
        }

        // Install the Cage
        engine.addFeature(result);
        return (Cage) result;
    }

    /**
     * Create a circular cage with the specified center and radius.
     * @param x The x coordinate of the center of the cage.
     * @param y The y coordinate of the center of the cage.
     * @param radius The radius of the cage.
     */
    public static OutputRestriction circularCage(final double x,final double y,final double radius) {
        return new OutputRestriction() {
            // The outer region is the bounding square of the circle. For example, x=10, y=20,
            // radius=5 gives a square at (5,15) of size 10 by 10.
            private Region outer = new RectangleRegion(
                    new Rectangle2D.Double(x-radius,y-radius,radius*2,radius*2));
            // The inner region is the circle itself, an ellipse with equal radii centered on
            // (x,y).
            private Region inner = new EllipseRegion(x,y,radius,radius);
            void apply(Label engine) {
                findCage(engine).setCircle(x,y,radius);
            }

            void applyCageBefore(Label engine, LayoutGraph graph) {
                engine.addOuterRegion(outer);
                engine.addInnerRegion(inner);
            }

            void applyCageAfter(Label engine, LayoutGraph graph) {
                engine.removeOuterRegion(outer);
                engine.removeInnerRegion(inner);
            }

            public String toString() { return "Circular Cage OutputRestriction center x:"+x+" center y:"+y+" radius:"+radius; }
        };
    }

    public static OutputRestriction ellipticalCage(final double x,final double y,final double w,final double h) {
        return new OutputRestriction() {
            // Here x and y are the top-left corner, unlike circularCage, where they are the
            // center.
            private Region outer = new RectangleRegion(new Rectangle2D.Double(x,y,w,h));

            // The ellipse is inscribed in the outer rectangle. For example, x=0, y=0, w=100, h=50
            // gives center (50,25) and radii 50 and 25.
            private Region inner = new EllipseRegion(x+w*0.5,y+h*0.5,w*0.5,h*0.5);

            void apply(Label engine) {
                findCage(engine).setEllipse(x,y,w,h);
            }


            void applyCageBefore(Label engine,LayoutGraph graph) {
                engine.addOuterRegion(outer);
                engine.addInnerRegion(inner);
            }

            void applyCageAfter(Label engine,LayoutGraph graph) {
                engine.removeOuterRegion(outer);
                engine.removeInnerRegion(inner);
            }

            public String toString() { return "Elliptical Cage OutputRestriction x:"+x+" y:"+y+" width:"+w+" height:"+h; }
        };
    }


    /**
     * Create a Cage that restricts coordinates to agree with a 
     * specified aspect ratio.
     */
    public static OutputRestriction aspectRatio(final double ratio) {
        // No regions are added, so the inherited applyCageBefore and applyCageAfter do nothing.
        return new OutputRestriction() {
            void apply(Label engine) {
                findCage(engine).setAspectRatio(ratio);
            }

            public String toString() { return "Aspect Ratio OutputRestriction "+ratio; }
        };
    }

    /**
     * This is the default restriction of a LayoutController. It clears the cage and adds no
     * regions.
     */
    public static final OutputRestriction NONE = new OutputRestriction() {
        void apply(Label engine) {
            findCage(engine).clear();
        }

        public String toString() { return "OutputRestriction.NONE"; }
    };


    /**
     * A private constructor means only the factories and NONE in this class can create
     * restrictions.
     */
    private OutputRestriction() {}
    abstract void apply(Label engine);
    /**
     * Restrictions without regions keep these no-op defaults.
     */
    void applyCageBefore(Label engine,LayoutGraph graph) {}
    void applyCageAfter(Label engine,LayoutGraph graph) {}
}

package app.dragdrop;

/**
 * A hit test that a view may use in place of the default one.
 */
public interface HitTester {

    HitInfo hitTest(double x, double y, int mode, boolean firstOnly);

}

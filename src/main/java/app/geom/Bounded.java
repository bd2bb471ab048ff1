package app.geom;

/** Something with a bounding rectangle. */
public interface Bounded {
    Rect getBounds();
}

/*
 * Copies a Rectangle2D's origin and size into a new Rect.
 */
package app.base;

import app.geom.Rect;

import java.awt.geom.Rectangle2D;

/** Conversions to Rect. */
public class Rectangles {

    public static Rect of(Rectangle2D r) {
        return new Rect(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }
}

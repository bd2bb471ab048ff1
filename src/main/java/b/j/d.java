package b.j;

import app.list.Cursor2;

/** An edge cursor (Cursor2) under the short names. */
public interface d extends Cursor2 {

    default boolean f() {
        return ok();
    }

    default void c() {
        next();
    }

    default j c_3() {
        return (j) edge();
    }
}

package b.j;

import app.list.Cursor3;

/** A read cursor (Cursor3) under the short names. */
public interface g extends Cursor3 {

    default boolean f() {
        return hasNext2();
    }

    default void c() {
        advance();
    }

    default Object d() {
        return element();
    }
}

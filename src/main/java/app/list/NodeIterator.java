/*
 * Maps each Cursor3 method onto a node-cursor method as a default. An implementer therefore writes
 * only ok, node, next, prev, toFirst, toLast and size.
 */
package app.list;

/** A cursor over nodes. */
public interface NodeIterator<T> extends Cursor3 {
    boolean ok();

    Document2 node();

    void next();

    void prev();

    void toFirst();

    void toLast();

    int size();

    default boolean isValid() {
        return ok();
    }

    /**
     * The cast is unchecked, so a wrong T fails only where the caller uses the result.
     */
    default T current() {
        return (T) node();
    }

    default boolean hasNext2() {
        return ok();
    }

    default void advance() {
        next();
    }

    default void retreat() {
        prev();
    }

    default void toStart() {
        toFirst();
    }

    default void toEnd() {
        toLast();
    }

    default int size2() {
        return size();
    }

    default Object element() {
        return node();
    }
}

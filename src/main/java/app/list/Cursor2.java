/*
 * Edge cursor whose default methods are aliases forwarding to ok, edge, next, prev, toFirst,
 * toLast and size, so either name acts on one position.
 */
package app.list;

/** A cursor over edges. */
public interface Cursor2 extends Cursor3 {
    boolean ok();

    ElementId edge();

    void next();

    void prev();

    void toFirst();

    void toLast();

    int size();

    default boolean isValid() {
        return ok();
    }

    default ElementId current() {
        return edge();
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

    /**
     * Gives the current edge typed as Object.
     */
    default Object element() {
        return edge();
    }
}

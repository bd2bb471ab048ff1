package app.list;

/**
 * A read cursor over a sequence. It neither is an Iterator nor a Collection, so NodeList2's
 * constructors that take one of the three stay apart.
 */
public interface Cursor3 {
    boolean hasNext2();

    void advance();

    void retreat();

    void toStart();

    void toEnd();

    int size2();

    Object element();

    default boolean isValid() {
        return hasNext2();
    }

    default Object current() {
        return element();
    }
}

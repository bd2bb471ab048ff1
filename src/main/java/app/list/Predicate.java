package app.list;

/** Gives a value for a key (a node, an edge or any object). */
public interface Predicate {
    Object get(Object key);

    boolean getBool(Object key);

    int getInt(Object key);

    double getDouble(Object key);
}

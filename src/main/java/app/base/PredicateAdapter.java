package app.base;

import app.list.Predicate;

/** A data provider that overrides only the getters it serves; the others throw. */
public abstract class PredicateAdapter implements Predicate {

    public Object get(Object key) {
        throw new UnsupportedOperationException();
    }

    public boolean getBool(Object key) {
        throw new UnsupportedOperationException();
    }

    public int getInt(Object key) {
        throw new UnsupportedOperationException();
    }

    public double getDouble(Object key) {
        throw new UnsupportedOperationException();
    }
}

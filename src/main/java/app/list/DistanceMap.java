package app.list;

/** Values keyed by nodes; an unset node reads as null, false or 0. */
public interface DistanceMap extends Predicate, DataAcceptor {
    void put(Object key, Object value);
}

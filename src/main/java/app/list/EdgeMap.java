package app.list;

/** Values keyed by edges; an unset edge reads as null, false or 0. */
public interface EdgeMap extends Predicate, DataAcceptor {
}

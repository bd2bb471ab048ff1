package b.j;

import app.list.Predicate;

/** A data provider (Predicate). */
public interface u extends Predicate {
}

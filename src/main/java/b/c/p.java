package b.c;

import app.base.PredicateAdapter;

/** A data provider that overrides only the getters it serves. */
public abstract class p extends PredicateAdapter implements b.j.u {
}

package app.list;

/** Identifies an entity hit in a view. */
public interface EntityId {
}

/*
 * Extends NodeList2 with cursors whose edge() casts the current element to ElementId. Both edges()
 * and cursor() return a fresh cursor.
 */
package app.list;

/** A list of edges. */
public class EdgeList extends NodeList2 {

    public EdgeList() {
    }

    public Cursor2 edges() {
        return new EdgeCursor();
    }

    public Cursor2 cursor() {
        return new EdgeCursor();
    }

    class EdgeCursor extends ListCursor implements Cursor2 {
        public ElementId edge() {
            return (ElementId) element();
        }
    }
}

package b.j;

import app.list.Node2;
import app.list.NodeList2;

import java.util.Collection;
import java.util.Comparator;

/** The linked list (NodeList2) with its cells typed as a_2. */
public class m extends NodeList2 {

    public m() {
    }

    public m(Collection collection) {
        super(collection);
    }

    protected Node2 newNode(Object value) {
        return new a_2(value);
    }

    /** The first cell, or null. */
    public a_2 f() {
        return (a_2) firstNode();
    }

    /** The last cell, or null. */
    public a_2 h() {
        return (a_2) lastNode();
    }

    public g d() {
        return new Cursor();
    }

    /** Appends the value and returns its cell. */
    public a_2 e(Object value) {
        return (a_2) addLast(value);
    }

    public Object g(a_2 cell) {
        return unlink(cell);
    }

    public void a(Comparator comparator) {
        sort(comparator);
    }

    /** Moves all values of the other list to the end of this one. */
    public void a(m other) {
        spliceAll(other);
    }

    private class Cursor extends ListCursor implements g {
    }
}

package app.list;

/** A list of nodes. */
public class NodeList3<T> extends NodeList2 {

    public NodeList3() {
    }

    /** A list holding v alone. */
    public NodeList3(Document2 v) {
        add(v);
    }

    public NodeIterator<T> nodes() {
        return new NodeCursor();
    }

    /** Removes and returns the first node. */
    public Document2 pop() {
        return (Document2) super.pop();
    }

    /** Puts v first. */
    public void push(Document2 v) {
        addFirst(v);
    }

    class NodeCursor extends ListCursor implements NodeIterator<T> {
        public Document2 node() {
            return (Document2) element();
        }
    }
}

/*
 * Holds one item of a doubly linked list, with its neighbour links. item() and data() return the
 * same item, and next() returns the same cell as nextNode().
 */
package app.list;

/** A cell of NodeList2. */
public class Node2 {
    Object item;
    Node2 next;
    Node2 prev;

    public Node2(Object item) {
        this.item = item;
    }

    public Object item() {
        return this.item;
    }

    public Object data() {
        return this.item;
    }

    public void setItem(Object item) {
        this.item = item;
    }

    public Node2 nextNode() {
        return this.next;
    }

    public Node2 next() {
        return this.next;
    }

    public Node2 prevNode() {
        return this.prev;
    }
}

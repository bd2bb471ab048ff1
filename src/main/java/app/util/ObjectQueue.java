/*
 * Backs the queue with an ArrayDeque: enqueue adds at the tail and dequeue takes from the head.
 */
package app.util;

import java.util.ArrayDeque;

/** A first-in first-out queue. */
public class ObjectQueue {
    private final ArrayDeque items = new ArrayDeque();

    public void enqueue(Object o) {
        this.items.addLast(o);
    }

    /**
     * Throws NoSuchElementException when the queue is empty, so check isEmpty first.
     */
    public Object dequeue() {
        return this.items.removeFirst();
    }

    public boolean isEmpty() {
        return this.items.isEmpty();
    }
}

/*
 * Implements a doubly linked list of Node2 elements that acts both as a java.util List and as a
 * store whose nodes callers can hold and relink directly. Every add goes through newNode and every
 * removal through unlink, and each structural change updates count and modCount; the nested
 * iterators compare modCount against their own copy to detect changes made behind them. ListCursor
 * is an inner cursor that reads the enclosing list's head, tail and count on each call, while
 * ListIter and NodeIter are static iterators that keep a reference to their owner. Most methods
 * also read the static debugFlag and flagBits, and the behaviour noted in these comments is the
 * path taken when debugFlag is false and flagBits is zero.
 */
package app.list;

import app.util.Logger;

import app.util.Sorter;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Vector;

/**
 * Raw types are used throughout, so elements are plain Objects and no element type is checked.
 */
public class NodeList2 implements Collection, List {
    /**
     * Number of linked nodes; every link and unlink method keeps it in step, and size returns it
     * without walking.
     */
    int count;
    /**
     * First node, or null when the list is empty; forward walks start here.
     */
    Node2 head;
    /**
     * Last node, or null when the list is empty; it lets addLast and linkLast append without
     * walking and lets nodeAt walk backward.
     */
    Node2 tail;
    /**
     * Bumped on every structural change; iterators keep a copy and throw
     * ConcurrentModificationException once it has moved. Only inequality is tested, so starting at
     * Integer.MIN_VALUE and wrapping on overflow do not matter.
     */
    int modCount;
    /**
     * Read by most methods; the full walks and early returns described in these comments are the
     * ones taken while it is zero.
     */
    public static int flagBits;
    /**
     * Read by most methods; the ordinary list behaviour described in these comments is the path
     * taken while it is false.
     */
    public static boolean debugFlag;

    /**
     * Inner rather than static, so each cursor reads head, tail and count of the list that created
     * it at the moment of each call; nodes added or removed meanwhile are seen directly, and no
     * modification check is made.
     */
    public class ListCursor implements Cursor3 {
        Node2 node;
        public static int cursorFlag;

        /**
         * Starts on the head, so on an empty list the cursor is past the end from the start.
         */
        protected ListCursor() {
            toStart();
        }

        /**
         * True while the cursor sits on a node; it turns false after advancing past the tail or
         * retreating past the head.
         */
        public boolean hasNext2() {
            return this.node != null;
        }

        /**
         * Follows next without a null check, so calling it once hasNext2 is false throws
         * NullPointerException.
         */
        public void advance() {
            this.node = this.node.next;
        }

        public void retreat() {
            this.node = this.node.prev;
        }

        public void toStart() {
            this.node = NodeList2.this.head;
        }

        public void toEnd() {
            this.node = NodeList2.this.tail;
        }

        public int size2() {
            return NodeList2.this.count;
        }

        /**
         * Reads the current node's item; like advance, it needs hasNext2 to be true.
         */
        public Object element() {
            return this.node.item;
        }

        // The edge and node cursors' names (Cursor2, NodeIterator) for the moves above.
        public boolean ok() {
            return hasNext2();
        }

        public void next() {
            advance();
        }

        public void prev() {
            retreat();
        }

        public void toFirst() {
            toStart();
        }

        public void toLast() {
            toEnd();
        }

        public int size() {
            return size2();
        }
    }

    /**
     * Keeps three pieces of state: next, the node the following next() call returns (null at the
     * end); index, the position of that node; and lastReturned, the node that set and remove act
     * on. The owner is held explicitly because the class is static.
     */
    static final class ListIter implements ListIterator {
        final NodeList2 owner;
        private int index;
        private int expectedModCount;
        private Node2 lastReturned;
        private Node2 next;

        ListIter(NodeList2 theOwner, int index, Node2 first) {
            this.owner = theOwner;
            this.index = index;
            this.next = first;
            // The copy taken here is compared on every call, so any change made through the list
            // rather than through this iterator makes later calls throw.
            this.expectedModCount = theOwner.modCount;
        }

        /**
         * The catch only rethrows, so this is a plain comparison that throws
         * ConcurrentModificationException on a mismatch.
         */
        private final void checkForComodification() {
            try {
                if (this.expectedModCount != this.owner.modCount) {
                    throw new ConcurrentModificationException();
                }
            } catch (ConcurrentModificationException e) {
                throw e;
            }
        }

        /**
         * Replaces the item of the node most recently returned by next or previous. After add or
         * remove, lastReturned is null and the call throws IllegalStateException.
         */
        public void set(Object value) {
            checkForComodification();
            if (NodeList2.debugFlag || this.lastReturned != null) {
                this.lastReturned.setItem(value);
                if (NodeList2.flagBits == 0) {
                    return;
                }
            }
            throw new IllegalStateException();
        }

        /**
         * Inserts before next so the new element sits just behind the cursor, or appends when the
         * cursor is at the end. index++ keeps nextIndex pointing at the same following element,
         * and resyncing expectedModCount lets the iterator survive its own change.
         */
        public void add(Object value) {
            checkForComodification();
            boolean append = true;
            if (!NodeList2.debugFlag && this.next != null) {
                this.owner.insertBefore(value, this.next);
                append = NodeList2.flagBits != 0;
            }
            if (append) {
                this.owner.add(value);
            }
            this.expectedModCount = this.owner.modCount;
            this.index++;
            this.lastReturned = null;
        }

        /**
         * lastReturned is the node from the last next or previous call; the two checks below tell
         * which of those calls it came from before the node is unlinked.
         */
        public void remove() {
            checkForComodification();
            if (!NodeList2.debugFlag) {
                if (this.lastReturned == null) {
                    throw new IllegalStateException();
                }
                // The node came from next(), so it lay before the cursor and every later position
                // shifts down by one. Example: at index 2 after returning element 1, removing that
                // element leaves nextIndex at 1.
                if (this.lastReturned.next == this.next) {
                    this.index--;
                }
                // The node came from previous(), so next points at the node being removed. The
                // cursor moves to its successor and index stays, because that successor now takes
                // the removed node's position.
                if (this.lastReturned == this.next) {
                    this.next = this.lastReturned.next;
                }
                this.owner.unlink(this.lastReturned);
            }
            // Clearing lastReturned forbids a second remove or set until next or previous is
            // called again.
            this.lastReturned = null;
            this.expectedModCount = this.owner.modCount;
            if (NodeList2.flagBits == 0) {
                return;
            }
            throw new IllegalStateException();
        }

        public int previousIndex() {
            checkForComodification();
            return this.index - 1;
        }

        /**
         * Steps back so that next points at the returned node; this is why remove tests
         * lastReturned == next to recognise a preceding previous call.
         */
        public Object previous() {
            checkForComodification();
            if (NodeList2.debugFlag) {
                return this.next;
            }
            if (this.next != null) {
                // The cursor is on the head, so no element lies before it.
                if (this.next.prev == null) {
                    throw new NoSuchElementException();
                }
                this.next = this.next.prev;
                this.lastReturned = this.next;
                this.index--;
                return this.next.item;
            }
            // At the end: step back onto the tail.
            this.next = this.owner.tail;
            if (this.next == null) {
                throw new NoSuchElementException();
            }
            this.lastReturned = this.next;
            this.index--;
            return this.next.item;
        }

        public int nextIndex() {
            checkForComodification();
            return this.index;
        }

        /**
         * Returns the item and moves next along; calling hasNext first avoids the
         * NoSuchElementException thrown at the end.
         */
        public Object next() {
            checkForComodification();
            Object result = this.next;
            if (!NodeList2.debugFlag) {
                if (this.next == null) {
                    throw new NoSuchElementException();
                }
                result = this.next.item();
            }
            this.lastReturned = this.next;
            this.index++;
            this.next = this.next.nextNode();
            return result;
        }

        /**
         * At the end next is null, so a previous element exists exactly when the list has a tail.
         */
        public boolean hasPrevious() {
            checkForComodification();
            Node2 node = this.next;
            if (!NodeList2.debugFlag) {
                if (node == null) {
                    return this.owner.tail != null;
                }
                node = this.next.prev;
            }
            return node != null;
        }

        public boolean hasNext() {
            try {
                checkForComodification();
                return this.next != null;
            } catch (ConcurrentModificationException e) {
                throw e;
            }
        }
    }

    /**
     * Forward-only iterator that stores only the next node; it finds the last returned node again
     * through that node's prev link instead of keeping it.
     */
    static final class NodeIter implements Iterator {
        private Node2 next;
        private final NodeList2 owner;
        private int expectedModCount;

        NodeIter(NodeList2 theOwner, Node2 first) {
            this.next = first;
            this.owner = theOwner;
            this.expectedModCount = theOwner.modCount;
        }

        private final void checkForComodification() {
            try {
                if (this.expectedModCount != this.owner.modCount) {
                    throw new ConcurrentModificationException();
                }
            } catch (ConcurrentModificationException e) {
                throw e;
            }
        }

        public final boolean hasNext() {
            try {
                checkForComodification();
                if (this.next != null) {
                    return true;
                }
                return false;
            } catch (ConcurrentModificationException e) {
                throw e;
            }
        }

        /**
         * Removes the node before next, which is the one the preceding next() call returned. When
         * next is null, that node is the tail.
         */
        public final void remove() {
            boolean debug = NodeList2.debugFlag;
            int flags = NodeList2.flagBits;
            checkForComodification();
            if (!debug) {
                if (this.next == null) {
                    // Past the end: the last returned element is the tail.
                    if (this.owner.tail == null) {
                        throw new IllegalStateException();
                    }
                    this.owner.unlink(this.owner.tail);
                    if (flags != 0) {
                        throw new IllegalStateException();
                    }
                    this.expectedModCount = this.owner.modCount;
                    return;
                }
                // next is still the head, so next() has not returned anything yet.
                if (this.next.prev == null) {
                    throw new IllegalStateException();
                }
                this.owner.unlink(this.next.prev);
            }
            this.expectedModCount = this.owner.modCount;
            if (flags == 0) {
                return;
            }
            throw new IllegalStateException();
        }

        /**
         * Reads the item before advancing, so the returned value belongs to the node just passed.
         */
        public final Object next() {
            checkForComodification();
            Object result = this.next;
            if (!NodeList2.debugFlag) {
                if (this.next == null) {
                    throw new NoSuchElementException();
                }
                result = this.next.item();
            }
            this.next = this.next.nextNode();
            return result;
        }
    }

    static {
        // Constructs a Logger once, when the class is initialised; the instance is not kept.
        new Logger();
    }

    /**
     * Starting at Integer.MIN_VALUE gives iterators a fixed baseline; only changes to the value
     * are compared.
     */
    public NodeList2() {
        this.modCount = Integer.MIN_VALUE;
    }

    /**
     * Copies the elements in the collection's iteration order through the iterator constructor.
     */
    public NodeList2(Collection collection) {
        this(collection.iterator());
    }

    /**
     * Appends each remaining element with addLast, so the list keeps the iterator's order, then
     * resets modCount to Integer.MIN_VALUE, the same starting value the no-argument constructor
     * uses. The iterator is left exhausted.
     */
    public NodeList2(Iterator iterator) {
        boolean debug = debugFlag;
        int flags = flagBits;
        while (true) {
            boolean done = !iterator.hasNext();
            while (true) {
                if (!done) {
                    addLast(iterator.next());
                    if (!debug && flags != 0) {
                        return;
                    }
                    if (flags == 0) {
                        break;
                    }
                    done = true;
                }
                if (!debug) {
                    this.modCount = Integer.MIN_VALUE;
                    return;
                }
                done = false;
            }
        }
    }

    /**
     * Rewinds the cursor before copying, appends each element in turn, and leaves the cursor past
     * the end.
     */
    public NodeList2(Cursor3 cursor) {
        boolean debug = debugFlag;
        int flags = flagBits;
        cursor.toStart();
        while (true) {
            boolean done = !cursor.hasNext2();
            while (true) {
                if (!done) {
                    addLast(cursor.element());
                    cursor.advance();
                    if (!debug && flags != 0) {
                        return;
                    }
                    if (flags == 0) {
                        break;
                    }
                    done = true;
                }
                if (!debug) {
                    this.modCount = Integer.MIN_VALUE;
                    return;
                }
                done = false;
            }
        }
    }

    /**
     * Works like the cursor constructor but appends only the elements for which predicate.getBool
     * returns true, keeping their relative order.
     */
    public NodeList2(Cursor3 cursor, Predicate predicate) {
        boolean debug = debugFlag;
        int flags = flagBits;
        cursor.toStart();
        while (true) {
            int state;
            boolean accepted = false;
            if (cursor.hasNext2()) {
                accepted = predicate.getBool(cursor.element());
                if (debug) {
                    state = 1;
                } else {
                    if (accepted) {
                        addLast(cursor.element());
                    }
                    cursor.advance();
                    state = 0;
                }
            } else {
                state = 2;
            }
            while (true) {
                if (state == 0) {
                    accepted = flags != 0;
                    state = 1;
                }
                if (state == 1) {
                    if (!accepted) {
                        break;
                    }
                    state = 2;
                }
                this.modCount = Integer.MIN_VALUE;
                if (!debug) {
                    return;
                }
                state = 0;
            }
        }
    }

    /**
     * Walks the array from its last slot to its first with addFirst, so the list keeps array
     * order. For {a,b,c} it adds c, then b in front, then a, giving a,b,c. An empty array leaves
     * the list empty.
     */
    public NodeList2(Object[] objects) {
        boolean debug = debugFlag;
        int flags = flagBits;
        int index = objects.length - 1;
        while (true) {
            boolean done = index < 0;
            while (true) {
                if (!done) {
                    addFirst(objects[index]);
                    index--;
                    if (!debug && flags != 0) {
                        return;
                    }
                    if (flags == 0) {
                        break;
                    }
                    done = true;
                }
                if (!debug) {
                    this.modCount = Integer.MIN_VALUE;
                    return;
                }
                done = false;
            }
        }
    }

    /**
     * Returns the new node so callers can keep it as a handle for insertBefore, insertAfter or
     * unlink. On an empty list the node becomes both head and tail and the method returns early.
     */
    public Node2 addFirst(Object value) {
        boolean debug = debugFlag;
        Node2 node = newNode(value);
        Node2 first = this.head;
        if (!debug) {
            if (first == null) {
                this.tail = node;
                this.head = node;
                if (flagBits == 0) {
                    this.count++;
                    this.modCount++;
                    return node;
                }
            }
            // Non-empty case: the old head is linked back to the node, and the line after the
            // block points the node forward to the old head.
            this.head.prev = node;
            first = node;
        }
        first.next = this.head;
        this.head = node;
        this.count++;
        this.modCount++;
        return node;
    }

    /**
     * Same shape as addFirst at the other end: on an empty list the node becomes head and tail,
     * otherwise it is hung off the old tail.
     */
    public Node2 addLast(Object value) {
        Node2 node = newNode(value);
        if (this.tail == null) {
            this.tail = node;
            this.head = node;
        } else {
            this.tail.next = node;
            node.prev = this.tail;
            this.tail = node;
        }
        this.count++;
        this.modCount++;
        return node;
    }

    /**
     * Links an existing node, such as one taken out with unlink, at the end. Its old prev and next
     * are cleared first because unlink leaves them set.
     */
    public void linkLast(Node2 node) {
        boolean debug = debugFlag;
        node.prev = null;
        node.next = null;
        Node2 last = this.tail;
        if (!debug) {
            if (last == null) {
                this.tail = node;
                this.head = node;
                if (flagBits == 0) {
                    this.modCount++;
                    this.count++;
                    return;
                }
            }
            this.tail.next = node;
            last = node;
        }
        last.prev = this.tail;
        this.tail = node;
        this.modCount++;
        this.count++;
    }

    /**
     * Mirror of linkLast at the front; the caller supplies the node, so newNode is not called.
     */
    public void linkFirst(Node2 node) {
        boolean debug = debugFlag;
        node.prev = null;
        node.next = null;
        Node2 first = this.head;
        if (!debug) {
            if (first == null) {
                this.tail = node;
                this.head = node;
                if (flagBits == 0) {
                    this.modCount++;
                    this.count++;
                    return;
                }
            }
            this.head.prev = node;
            first = node;
        }
        first.next = this.head;
        this.head = node;
        this.modCount++;
        this.count++;
    }

    /**
     * Always returns true, as List.add requires of a list that accepted the element.
     */
    public boolean add(Object o) {
        addLast(o);
        return true;
    }

    /**
     * Returns true exactly when at least one element was appended; since add always returns true,
     * that means whenever the source had any element.
     */
    public boolean addAll(Collection collection) {
        boolean debug = debugFlag;
        int flags = flagBits;
        boolean changed = false;
        // A NodeList2 source is walked through its nodes directly, without an iterator or its
        // modification checks.
        if (!debug && collection instanceof NodeList2) {
            for (Node2 node = ((NodeList2) collection).firstNode(); node != null; node = node.nextNode()) {
                boolean added = add(node.item());
                if (flags != 0) {
                    return added;
                }
                if (added) {
                    changed = true;
                }
            }
            return changed;
        }
        Iterator iterator = collection.iterator();
        while (iterator.hasNext()) {
            boolean added = add(iterator.next());
            if (debug) {
                if (added) {
                    break;
                }
                continue;
            }
            if (added) {
                if (flags != 0) {
                    return true;
                }
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Starts from the cursor's current position rather than rewinding it, so only the remaining
     * elements are appended; the cursor is left past the end.
     */
    public void appendAll(Cursor3 cursor) {
        boolean debug = debugFlag;
        int flags = flagBits;
        while (true) {
            boolean done;
            if (cursor.hasNext2()) {
                addLast(cursor.element());
                cursor.advance();
                done = false;
            } else {
                done = true;
            }
            while (true) {
                if (done) {
                    if (!debug) {
                        return;
                    }
                    done = false;
                    continue;
                }
                if (flags == 0) {
                    break;
                }
                done = true;
            }
        }
    }

    /**
     * The head and null cases go through addFirst and addLast, so a null before means appending at
     * the end. Otherwise a fresh node is linked in front of before.
     */
    public Node2 insertBefore(Object value, Node2 before) {
        Node2 node = before;
        if (!debugFlag) {
            if (before == this.head) {
                return addFirst(value);
            }
            if (before == null) {
                return addLast(value);
            }
            node = newNode(value);
        }
        linkBefore(node, before);
        return node;
    }

    /**
     * Links an existing node in front of succ. Unlike insertBefore, a null succ places the node at
     * the front.
     */
    public void linkBefore(Node2 node, Node2 succ) {
        boolean debug = debugFlag;
        int flags = flagBits;
        Node2 prev = succ;
        if (!debug) {
            if (succ == null) {
                linkFirst(node);
                if (flags == 0) {
                    return;
                }
            }
            if (succ == this.head) {
                linkFirst(node);
                if (flags == 0) {
                    return;
                }
            }
            if (this.tail == null) {
                node.prev = null;
                node.next = null;
                this.tail = node;
                this.head = node;
                if (flags == 0) {
                    this.count++;
                    this.modCount++;
                    return;
                }
            }
            // General case: prev is succ's current predecessor, and the four assignments below
            // splice node in between prev and succ.
            prev = succ.prev;
        }
        succ.prev = node;
        node.next = succ;
        prev.next = node;
        node.prev = prev;
        this.count++;
        this.modCount++;
    }

    /**
     * Links an existing node behind after; when after is null or is the tail, the node is appended
     * via linkLast.
     */
    public void linkAfter(Node2 node, Node2 after) {
        boolean debug = debugFlag;
        int flags = flagBits;
        Node2 next = after;
        if (!debug) {
            if (after == null) {
                linkLast(node);
                if (flags == 0) {
                    return;
                }
            }
            if (after == this.tail) {
                linkLast(node);
                if (flags == 0) {
                    return;
                }
            }
            if (this.head == null) {
                node.prev = null;
                node.next = null;
                this.tail = node;
                this.head = node;
                if (flags == 0) {
                    this.count++;
                    this.modCount++;
                    return;
                }
            }
            // next is after's current successor, and the assignments below splice node in between
            // after and next.
            next = after.next;
        }
        after.next = node;
        node.next = next;
        next.prev = node;
        node.prev = after;
        this.count++;
        this.modCount++;
    }

    /**
     * The tail test comes first, so on an empty list a null after matches the null tail and the
     * element is appended. On a non-empty list, null means inserting at the front.
     */
    public Node2 insertAfter(Object value, Node2 after) {
        Node2 node = after;
        if (!debugFlag) {
            if (after == this.tail) {
                return addLast(value);
            }
            if (after == null) {
                return addFirst(value);
            }
            node = newNode(value);
        }
        linkAfter(node, after);
        return node;
    }

    public int size() {
        return this.count;
    }

    /**
     * Maps a count of 0 to 1 and any other count to 0, then tests the low bit, so the result is
     * count == 0.
     */
    public boolean isEmpty() {
        try {
            int value = this.count;
            if (!debugFlag) {
                value = value == 0 ? 1 : 0;
            }
            return (value & 1) != 0;
        } catch (IndexOutOfBoundsException e) {
            throw e;
        }
    }

    /**
     * Drops the references to head and tail without unlinking the nodes from each other. A list
     * that is already empty returns before modCount changes, so open iterators stay valid.
     */
    public void clear() {
        if (!debugFlag) {
            if (this.count <= 0) {
                return;
            }
            this.tail = null;
            this.head = null;
            this.count = 0;
        }
        this.modCount++;
    }

    /**
     * Reads head directly, so on an empty list it throws NullPointerException rather than
     * returning null.
     */
    public Object peekFirst() {
        return this.head.item;
    }

    /**
     * Reads the item before unlinking, and on an empty list it throws as peekFirst does.
     */
    public Object pop() {
        Object first = peekFirst();
        unlink(firstNode());
        return first;
    }

    public Node2 prepend(Object value) {
        return addFirst(value);
    }

    public Object peek() {
        return peekFirst();
    }

    /**
     * Like peekFirst, it throws NullPointerException on an empty list.
     */
    public Object peekLast() {
        return this.tail.item;
    }

    public Object removeLast() {
        return unlink(this.tail);
    }

    // Out-of-range positions yield null rather than an exception.
    public Object valueAt(int index) {
        // Walks from the head counting positions, so the cost grows with index; nodeAt, used by
        // get, can start from the tail instead.
        boolean debug = debugFlag;
        int flags = flagBits;
        if (!debug) {
            if (index < 0 || index >= size()) {
                return null;
            }
        }
        int position = 0;
        Node2 node = this.head;
        while (true) {
            int state;
            int value = 0;
            if (node != null) {
                if (debug) {
                    value = index;
                    state = 1;
                } else {
                    if (index == position) {
                        return node.item;
                    }
                    node = node.next;
                    position++;
                    state = 0;
                }
            } else {
                state = 2;
            }
            while (true) {
                if (state == 0) {
                    value = flags;
                    state = 1;
                }
                if (state == 1) {
                    if (value == 0) {
                        break;
                    }
                    state = 2;
                }
                if (!debug) {
                    return null;
                }
                state = 0;
            }
        }
    }

    /**
     * Tests identity before equals, so searching for null finds the first null item. Example: in
     * [x, null, y], indexOf(null) is 1. A null item is never asked to compare.
     */
    public int indexOf(Object o) {
        boolean debug = debugFlag;
        int flags = flagBits;
        int index = 0;
        Node2 node = this.head;
        while (node != null) {
            Object item = node.item;
            if (!debug && item == o) {
                return index;
            }
            if (item != null) {
                boolean equal = item.equals(o);
                if (debug) {
                    if (equal) {
                        break;
                    }
                    continue;
                }
                if (equal) {
                    return index;
                }
            }
            node = node.next;
            index++;
            if (flags != 0) {
                break;
            }
        }
        return -1;
    }

    public Node2 firstNode() {
        return this.head;
    }

    public Node2 lastNode() {
        return this.tail;
    }

    public Node2 nextOf(Node2 node) {
        return node.next;
    }

    public Node2 prevOf(Node2 node) {
        return node.prev;
    }

    /**
     * Wraps from the tail to the head, so on a one-node list it returns that same node.
     */
    public Node2 nextCircular(Node2 node) {
        if (debugFlag || node.next != null) {
            return node.next;
        }
        return this.head;
    }

    /**
     * Wraps from the head to the tail, so on a one-node list it returns that same node.
     */
    public Node2 prevCircular(Node2 node) {
        if (debugFlag || node.prev != null) {
            return node.prev;
        }
        return this.tail;
    }

    public Object valueOf(Node2 node) {
        return node.item;
    }

    public void setValue(Node2 node, Object value) {
        node.item = value;
    }

    /**
     * Removes only the first node that findNode matches, searching from the head.
     */
    public boolean remove(Object o) {
        Node2 node = findNode(o);
        if (debugFlag) {
            return true;
        }
        if (node == null) {
            return false;
        }
        unlink(node);
        return true;
    }

    /**
     * A non-Set argument is copied into a HashSet, so each membership test is a hash lookup rather
     * than a scan; matching then follows the set's hashCode and equals.
     */
    public boolean removeAll(Collection c) {
        boolean debug = debugFlag;
        int flags = flagBits;
        int size = size();
        Set set;
        if (debug || c instanceof Set) {
            set = (Set) c;
        } else {
            set = new HashSet(c);
        }
        Node2 node = firstNode();
        int before;
        int after;
        while (true) {
            if (node != null) {
                before = set.contains(node.item()) ? 1 : 0;
                after = flags;
                if (debug) {
                    break;
                }
                if (flags == 0) {
                    // Stepping on from a node after unlinking it works because unlink keeps the
                    // node's next link.
                    if (before != 0) {
                        unlink(node);
                    }
                    node = node.nextNode();
                    continue;
                }
            } else {
                if (debug) {
                    return false;
                }
                before = size;
            }
            // Reached once the walk ends: before holds the starting size and after the current
            // size, so the result tells whether anything was removed.
            after = size();
            break;
        }
        return before != after;
    }

    /**
     * Mirror of removeAll: it unlinks the nodes whose item is absent from the set and reports true
     * when the size shrank.
     */
    public boolean retainAll(Collection c) {
        boolean debug = debugFlag;
        int flags = flagBits;
        int size = size();
        Set set;
        if (debug || c instanceof Set) {
            set = (Set) c;
        } else {
            set = new HashSet(c);
        }
        Node2 node = firstNode();
        int before;
        int after;
        while (true) {
            if (node != null) {
                before = set.contains(node.item()) ? 1 : 0;
                after = flags;
                if (debug) {
                    break;
                }
                if (flags == 0) {
                    if (before == 0) {
                        unlink(node);
                    }
                    node = node.nextNode();
                    continue;
                }
            } else {
                if (debug) {
                    return false;
                }
                before = size;
            }
            after = size();
            break;
        }
        return before != after;
    }

    // The unlinked node keeps its own links, so iteration may continue from it.
    public Object unlink(Node2 node) {
        // Splices the node out by pointing its neighbours at each other, and moves head or tail
        // when the node sat at an end. Callers must pass a node of this list, because the method
        // relies on its links and adjusts this list's count.
        boolean debug = debugFlag;
        int flags = flagBits;
        if (debug) {
            node.prev = this.head;
            return node.item;
        }
        if (node == this.head) {
            this.head = node.next;
        } else {
            node.prev.next = node.next;
            if (flags != 0) {
                this.head = node.next;
            }
        }
        if (node == this.tail) {
            this.tail = node.prev;
        } else {
            node.next.prev = node.prev;
            if (flags != 0) {
                this.tail = node.prev;
            }
        }
        this.modCount++;
        this.count--;
        return node.item;
    }

    /**
     * Only a ListCursor from cursor() can be passed, since any other Cursor3 fails the cast. The
     * cursor still holds the unlinked node, whose kept links let it advance.
     */
    public Object removeCursor(Cursor3 cursor) {
        return unlink(((ListCursor) cursor).node);
    }

    public Cursor3 cursor() {
        return new ListCursor();
    }

    /**
     * The iterator starts on the current head and copies modCount at this moment.
     */
    public Iterator iterator() {
        return new NodeIter(this, this.head);
    }

    public ListIterator listIterator() {
        return new ListIter(this, 0, this.head);
    }

    public boolean contains(Object o) {
        try {
            if (findNode(o) != null) {
                return true;
            }
            return false;
        } catch (IndexOutOfBoundsException e) {
            throw e;
        }
    }

    /**
     * Stops at the first element not found, and an empty argument gives true. Each lookup is a
     * linear findNode walk.
     */
    public boolean containsAll(Collection c) {
        boolean debug = debugFlag;
        Iterator iterator = c.iterator();
        while (iterator.hasNext()) {
            boolean found = contains(iterator.next());
            while (!found) {
                if (!debug) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns the first node, from the head, whose item is identical to o or equals it. Items are
     * asked to compare, never o, so o's own equals is not used.
     */
    public Node2 findNode(Object o) {
        int flags = flagBits;
        Node2 node = this.head;
        if (debugFlag) {
            return node;
        }
        while (node != null) {
            if (node.item == o) {
                return node;
            }
            if (node.item != null && node.item.equals(o)) {
                return node;
            }
            node = node.next;
            if (flags != 0) {
                return null;
            }
        }
        return null;
    }

    // Items are separated by ',' only; the tail is appended last.
    public String toString() {
        // The loop writes each node before the tail followed by ',', and the tail item is added
        // last without one: a,b,c gives [a,b,c], a single item gives [a], and an empty list, where
        // head and tail are both null, gives []. No spaces are inserted.
        boolean debug = debugFlag;
        int flags = flagBits;
        StringBuffer buffer = new StringBuffer(80);
        buffer.append('[');
        Node2 node = this.head;
        while (true) {
            if (node != this.tail) {
                buffer.append(node.item);
                buffer.append(',');
                if (debug) {
                    return buffer.toString();
                }
                node = node.next;
                if (flags != 0) {
                    return buffer.toString();
                }
                continue;
            }
            if (debug) {
                node = this.tail;
                if (flags != 0) {
                    return buffer.toString();
                }
                continue;
            }
            if (this.tail != null) {
                buffer.append(this.tail.item);
            }
            buffer.append(']');
            return buffer.toString();
        }
    }

    /**
     * Sized from count, then filled in list order.
     */
    public Object[] toArray() {
        boolean debug = debugFlag;
        int flags = flagBits;
        Object[] result = new Object[size()];
        int index = 0;
        Node2 node = this.head;
        while (true) {
            boolean done = true;
            if (node != null) {
                int slot = flags;
                if (!debug) {
                    if (slot != 0) {
                        return result;
                    }
                    slot = index;
                }
                result[slot] = node.item;
                node = node.next;
                index++;
                done = false;
            }
            while (true) {
                if (!done) {
                    if (flags == 0) {
                        break;
                    }
                    done = true;
                }
                if (!debug) {
                    return result;
                }
                done = false;
            }
        }
    }

    /**
     * A too-short array is replaced by a new one of the same component type with exactly count
     * slots; otherwise the given array is filled in place. Example: an array of length 5 and three
     * items fill slots 0 to 2 and set slot 3 to null to mark the end.
     */
    public Object[] toArray(Object[] a) {
        int flags = flagBits;
        Object[] arr = a;
        int length = arr.length;
        if (debugFlag) {
            return arr;
        }
        if (length < this.count) {
            arr = (Object[]) Array.newInstance(arr.getClass().getComponentType(), this.count);
        }
        int index = 0;
        Node2 node = this.head;
        while (node != null) {
            arr[index++] = node.item;
            node = node.next;
            if (flags != 0) {
                return arr;
            }
        }
        if (arr.length > index) {
            arr[index] = null;
        }
        return arr;
    }

    /**
     * Preallocates the Vector with size(), then appends the items in list order.
     */
    public Vector toVector() {
        boolean debug = debugFlag;
        int flags = flagBits;
        Vector result = new Vector(size());
        Node2 node = this.head;
        while (true) {
            boolean done = true;
            if (node != null) {
                if (flags != 0) {
                    return result;
                }
                result.addElement(node.item);
                node = node.next;
                done = false;
            }
            while (true) {
                if (!done) {
                    if (flags == 0) {
                        break;
                    }
                    done = true;
                }
                if (!debug) {
                    return result;
                }
                done = false;
            }
        }
    }

    /**
     * Swaps each node's next and prev, moves on through the new prev (the old next), and finally
     * trades head and tail. Example: a<->b<->c becomes c<->b<->a using the same node objects.
     */
    public void reverse() {
        boolean debug = debugFlag;
        int flags = flagBits;
        Node2 node = this.head;
        while (true) {
            boolean done = true;
            if (node != null) {
                Node2 next = node.next;
                node.next = node.prev;
                node.prev = next;
                node = node.prev;
                done = false;
            }
            while (true) {
                if (!done) {
                    if (!debug && flags != 0) {
                        return;
                    }
                    if (flags == 0) {
                        break;
                    }
                    done = true;
                }
                Node2 first = this.head;
                this.head = this.tail;
                this.tail = first;
                if (!debug) {
                    this.modCount++;
                    return;
                }
                done = false;
            }
        }
    }

    /**
     * Copies the items into an array, sorts it with Sorter and writes them back in node order.
     * Nodes keep their positions and only their items move, so node handles held by callers then
     * see different items. Lists of zero or one item are returned untouched.
     */
    public void sort(Comparator comparator) {
        boolean debug = debugFlag;
        int flags = flagBits;
        if (!debug) {
            if (this.count <= 1) {
                return;
            }
            // Two elements: swap in place instead of sorting an array.
            if (this.count == 2 && comparator != null) {
                // Already in order when the comparator does not rank head above tail; equal items
                // are left as they are.
                if (comparator.compare(this.head.item, this.tail.item) <= 0) {
                    return;
                }
                Object first = this.head.item;
                this.head.item = this.tail.item;
                this.tail.item = first;
                if (flags == 0) {
                    return;
                }
            }
        } else if (this.count == 1) {
            this.head.item = this.tail.item;
        }
        Object[] array = toArray();
        Sorter.sort(array, comparator);
        int index = 0;
        Node2 node = this.head;
        while (node != null) {
            node.item = array[index];
            node = node.next;
            index++;
            if (flags != 0) {
                break;
            }
        }
    }

    /**
     * Uses the same copy, sort and write-back as sort, passing a null comparator to Sorter.sort.
     */
    public void sortNatural() {
        int flags = flagBits;
        if (!debugFlag && this.count <= 1) {
            return;
        }
        Object[] array = toArray();
        Sorter.sort(array, null);
        int index = 0;
        Node2 node = this.head;
        while (node != null) {
            node.item = array[index];
            node = node.next;
            index++;
            if (flags != 0) {
                break;
            }
        }
    }

    // Moves all nodes of the other list to the end of this one and empties it.
    public void spliceAll(NodeList2 other) {
        // When this list is empty it simply takes other's head and tail; otherwise other's chain
        // is hung off this tail. No nodes are copied, so other's nodes now belong to this list.
        boolean link = true;
        if (!debugFlag) {
            if (other.count <= 0) {
                return;
            }
            if (this.head == null) {
                this.head = other.head;
                this.tail = other.tail;
                link = flagBits != 0;
            }
        }
        if (link && other.head != null) {
            this.tail.next = other.head;
            other.head.prev = this.tail;
            this.tail = other.tail;
        }
        this.count += other.count;
        other.tail = null;
        other.head = null;
        other.count = 0;
        // Both modCounts move, so iterators over either list fail on their next call.
        other.modCount++;
        this.modCount++;
    }

    /**
     * Every add path that builds a node (addFirst, addLast, insertBefore and insertAfter) calls
     * this, so a subclass can override it to supply Node2 subtypes.
     */
    protected Node2 newNode(Object value) {
        return new Node2(value);
    }

    // Elements go in after the node at index.
    public boolean addAll(int index, Collection collection) {
        boolean debug = debugFlag;
        int flags = flagBits;
        // nodeAt throws IndexOutOfBoundsException unless 0 <= index < size, so an empty list
        // always throws, even for index 0.
        Node2 node = nodeAt(index);
        Iterator iterator = null;
        boolean finished = false;
        // The anchor is the tail, so the elements are simply appended in order.
        if (node.next == null) {
            iterator = collection.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    finished = true;
                    break;
                }
                add(iterator.next());
                if (flags != 0) {
                    if (!debug) {
                        return false;
                    }
                    break;
                }
            }
        }
        if (!finished) {
            iterator = collection.iterator();
        }
        while (true) {
            int value;
            if (finished) {
                // Returns true exactly when the collection had elements.
                boolean empty = collection.isEmpty();
                if (!debug) {
                    return !empty;
                }
                value = empty ? 1 : 0;
            } else {
                if (!iterator.hasNext()) {
                    finished = true;
                    continue;
                }
                // Each new node becomes the next anchor, so the elements keep their collection
                // order: inserting a,b after x gives x,a,b rather than x,b,a.
                node = insertAfter(iterator.next(), node);
                value = flags;
                if (!debug && value != 0) {
                    return false;
                }
            }
            finished = value != 0;
        }
    }

    /**
     * Throws IndexOutOfBoundsException, with the index as its message, for any index outside 0 to
     * count-1.
     */
    public final Node2 nodeAt(int elementIndex) {
        boolean debug = debugFlag;
        int flags = flagBits;
        if (!debug) {
            if (elementIndex < 0) {
                throw new IndexOutOfBoundsException(Integer.toString(elementIndex));
            }
            if (elementIndex >= this.count) {
                throw new IndexOutOfBoundsException(Integer.toString(elementIndex));
            }
        }
        // Walk from whichever end is nearer.
        if (!debug && elementIndex <= this.count / 2) {
            Node2 node = this.head;
            for (int steps = elementIndex; steps > 0; steps--) {
                node = node.next;
                if (flags != 0) {
                    return node;
                }
            }
            return node;
        }
        // Backward walk from position count-1. Example: with count 5 and index 3, 3 is greater
        // than 5/2 = 2, so the walk starts at position 4 on the tail and takes one prev step.
        int position = debug ? elementIndex - this.count : this.count - 1;
        Node2 node = this.tail;
        while (true) {
            if (position > elementIndex) {
                position--;
                if (!debug) {
                    node = node.prev;
                    if (flags != 0) {
                        return node;
                    }
                }
                continue;
            }
            if (!debug) {
                return node;
            }
        }
    }

    /**
     * Walks from the tail with index starting at count-1 and uses the same identity-then-equals
     * test as indexOf, so the first hit is the last occurrence.
     */
    public int lastIndexOf(Object o) {
        boolean debug = debugFlag;
        int flags = flagBits;
        int index = this.count - 1;
        Node2 node = this.tail;
        while (node != null) {
            Object item = node.item;
            if (!debug && item == o) {
                return index;
            }
            if (item != null) {
                boolean equal = item.equals(o);
                if (debug) {
                    if (equal) {
                        break;
                    }
                    continue;
                }
                if (equal) {
                    return index;
                }
            }
            node = node.prev;
            index--;
            if (flags != 0) {
                break;
            }
        }
        return -1;
    }

    /**
     * Replaces the item in place and returns the old one. The node and its links are not touched,
     * so modCount stays the same and iterators keep working.
     */
    public Object set(int index, Object element) {
        Node2 cur = nodeAt(index);
        Object oldVal = cur.item;
        cur.item = element;
        return oldVal;
    }

    public Object remove(int i) {
        try {
            return unlink(nodeAt(i));
        } catch (IndexOutOfBoundsException e) {
            throw e;
        }
    }

    /**
     * An index equal to count gives an iterator past the end: it starts on the tail at count-1 and
     * calls next once, leaving nextIndex at count and lastReturned on the tail. Any other index is
     * checked by nodeAt.
     */
    public ListIterator listIterator(int index) {
        if (index == this.count) {
            if (this.tail == null) {
                // Empty list: there is no node to step over, so the iterator starts at the end
                // with index 0.
                return new ListIter(this, 0, null);
            }
            ListIterator listIterator = new ListIter(this, index - 1, this.tail);
            listIterator.next();
            return listIterator;
        }
        return new ListIter(this, index, nodeAt(index));
    }

    public Object get(int index) {
        try {
            return nodeAt(index).item;
        } catch (IndexOutOfBoundsException e) {
            throw e;
        }
    }

    /**
     * An index equal to count appends; otherwise the element goes in front of the node now at that
     * index, which shifts up by one. nodeAt rejects any other index, so add(count+1, x) throws.
     */
    public void add(int index, Object element) {
        if (debugFlag) {
            if (index == 0) {
                return;
            }
        } else if (index == this.count) {
            addLast(element);
            if (flagBits == 0) {
                return;
            }
        }
        insertBefore(element, nodeAt(index));
    }

    public List subList(int fromIndex, int toIndex) {
        throw new UnsupportedOperationException();
    }

    /**
     * Equal to any List of the same size whose elements match in order, either by identity or by
     * the other list's element equals.
     */
    public boolean equals(Object obj) {
        boolean debug = debugFlag;
        int flags = flagBits;
        if (!debug) {
            if (!(obj instanceof List)) {
                return false;
            }
            if (obj == this) {
                return true;
            }
        }
        List anotherList = (List) obj;
        int size = anotherList.size();
        if (debug) {
            return (size & 1) != 0;
        }
        if (size != this.count) {
            return false;
        }
        Node2 node = this.head;
        // Walks the other list with its iterator while stepping through this list's nodes in
        // parallel; the size check above keeps node non-null throughout.
        for (Object other : anotherList) {
            if (node.item != other) {
                if (other == null) {
                    return false;
                }
                if (!other.equals(node.item)) {
                    return false;
                }
            }
            node = node.next;
            if (flags != 0) {
                break;
            }
        }
        return true;
    }

    /**
     * Uses the List.hashCode formula: start at 1, then take hash*31 plus each item's hash, with 0
     * for null. Example: the Integer items 2 and 3 give (1*31+2)*31+3 = 1026.
     */
    public int hashCode() {
        boolean debug = debugFlag;
        int flags = flagBits;
        int hash = 1;
        Node2 node = this.head;
        while (node != null) {
            Object item = node.item;
            if (debug) {
                if (flags != 0) {
                    break;
                }
                continue;
            }
            // A null item contributes 0, so multiplying by 31 alone is enough.
            if (item == null) {
                hash *= 31;
                if (flags != 0) {
                    hash = hash * 31 + item.hashCode();
                }
            } else {
                hash = hash * 31 + item.hashCode();
            }
            node = node.nextNode();
            if (flags != 0) {
                break;
            }
        }
        return hash;
    }
}

/*
 * Checks NodeList2 as a sequence. It covers array construction, add and addFirst, sorting by a
 * comparator and naturally, search, and cursor walks both forward and backward. It also covers
 * removal through an Iterator, through removeCursor and through a ListIterator after previous(),
 * plus an empty list's ListIterator at index 0.
 */
package app.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Comparator;
import java.util.Iterator;
import java.util.ListIterator;

import org.junit.jupiter.api.Test;

class NodeList2Test {

    @Test
    void addSortSearchAndWalk() {
        // Starting from [d,b], add appends c and addFirst puts a in front, giving [a,d,b,c].
        NodeList2 list = new NodeList2(new Object[] {"d", "b"});
        list.add("c");
        list.addFirst("a");
        assertEquals("[a,d,b,c]", list.toString());
        list.sort(Comparator.reverseOrder());
        assertEquals("[d,c,b,a]", list.toString());
        // Natural order gives [a,b,c,d], so c is at index 2.
        list.sortNatural();
        assertEquals(2, list.indexOf("c"));
        assertTrue(list.contains("d"));
        assertEquals("b", list.findNode("b").item());

        StringBuilder walked = new StringBuilder();
        // Walks forward with isValid and advance, giving abcd. The second loop starts at the end
        // and retreats, giving dcba.
        for (Cursor3 c = list.cursor(); c.isValid(); c.advance()) {
            walked.append(c.current());
        }
        Cursor3 back = list.cursor();
        for (back.toEnd(); back.hasNext2(); back.retreat()) {
            walked.append(back.element());
        }
        assertEquals("abcddcba", walked.toString());

        // removal while walking: the iterator and the cursor go on after the removed element
        for (Iterator it = list.iterator(); it.hasNext(); ) {
            // Removing b through the iterator leaves [a,c,d].
            if (it.next().equals("b")) {
                it.remove();
            }
        }
        // One advance puts the cursor on c. removeCursor deletes c, and the next advance lands on
        // d, leaving [a,d].
        Cursor3 c = list.cursor();
        c.advance();
        list.removeCursor(c);
        c.advance();
        assertEquals("d", c.element());
        assertEquals("[a,d]", list.toString());
        // A list built from a cursor at the start has both remaining elements.
        assertEquals(2, new NodeList2(list.cursor()).size());
    }

    @Test
    void removeAfterPreviousMovesOn() {
        NodeList2 list = new NodeList2(new Object[] {"a", "b", "c"});
        ListIterator it = list.listIterator();
        // Two next calls and one previous return b, so remove deletes b and the following next
        // gives c.
        it.next();
        it.next();
        assertEquals("b", it.previous());
        it.remove();
        assertEquals("c", it.next());
        assertEquals("[a,c]", list.toString());
        // previous() from the end returns the element that set() and remove() then act on
        it.add("d");
        // d was added at the end, so previous returns it, set turns it into e and remove deletes
        // e.
        assertEquals("d", it.previous());
        it.set("e");
        assertEquals("[a,c,e]", list.toString());
        it.remove();
        assertEquals("[a,c]", list.toString());
    }

    @Test
    void listIteratorAtSizeOfEmptyList() {
        ListIterator it = new NodeList2().listIterator(0);
        assertFalse(it.hasNext());
        assertFalse(it.hasPrevious());
    }
}

/*
 * Checks how a SweepEdge, built from a start and end Range on one Vertex box, an upper and a lower
 * Side and an offset, splits its path into side segments, which state and index it takes, and
 * which Label events it holds. The fixture shares one edge id and a 100x50 box, and the helpers
 * build ranges on the top point and compare state, index and each event's side and index. The last
 * test narrows both ranges with edge info and values and checks which caches appear.
 */
package app.edge.bundle;

import app.edge.Side;
import app.geom.Point2;
import app.list.ElementId;
import app.list.NodeList2;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SweepEdgeTest {
    ElementId edge = new ElementId();
    Vertex box = new Vertex(0, 0, 100, 50);
    Point2 top = new Point2(0, 0), bottom = new Point2(0, 50), right = new Point2(100, 0);

    Range onTop(double from, double to) {
        return new Range(from, to, top, true);
    }

    SweepEdge sweep(Range start, Range end, Side upper, Side lower, int offset) {
        return new SweepEdge(edge, box, start, end, upper, lower, offset);
    }

    /**
     * Each event must be a Label whose side matches in order and whose index counts up from the
     * edge's offset, so with offset 3 and two sides the labels carry 3 and 4.
     */
    void assertEvents(SweepEdge s, byte state, int index, Side... sides) {
        assertEquals(state, s.getState());
        assertEquals(index, s.getIndex());
        NodeList2 events = s.getEvents();
        assertEquals(sides.length, events.size());
        for (int i = 0; i < sides.length; i++) {
            Label label = (Label) events.get(i);
            assertEquals(sides[i], label.getSide());
            assertEquals(s.getOffset() + i, label.getIndex());
        }
    }

    @Test
    void adjacentSidesGiveTwoSegmentsAndOppositeOrientationsGoDown() {
        // TOP and RIGHT are adjacent sides, so the path has two segments; the index 4 is one past
        // the offset 3.
        SweepEdge s = sweep(onTop(10, 20), new Range(0, 10, right, false), Side.TOP, Side.RIGHT, 3);
        assertEquals("TOPRIGHT", s.toString());
        assertEquals(1, s.getLastSegmentIndex());
        assertEvents(s, SweepEdge.STATE_DOWN, 4, Side.TOP, Side.RIGHT);
    }

    @Test
    void equalSidesGiveThreeSegmentsJoinedInTheirOrderOrOneWhenTheRangesCoincide() {
        // Start 10..20 lies before end 60..70 on the same side, so the path goes round by RIGHT,
        // with index 7, two past offset 5.
        SweepEdge s = sweep(onTop(10, 20), onTop(60, 70), Side.TOP, Side.TOP, 5);
        assertEquals("TOPRIGHTTOP", s.toString());
        assertEvents(s, SweepEdge.STATE_UP, 7, Side.TOP, Side.RIGHT, Side.TOP);

        // Swapping the ranges sends the path round by LEFT, and only one TOP event remains, at the
        // offset itself.
        s = sweep(onTop(60, 70), onTop(10, 20), Side.TOP, Side.TOP, 5);
        assertEquals("TOPLEFTTOP", s.toString());
        assertEvents(s, SweepEdge.STATE_NONE, 5, Side.TOP);

        // Identical ranges collapse to a single TOP segment, so the last segment index is 0.
        s = sweep(onTop(10, 20), onTop(10, 20), Side.TOP, Side.TOP, 0);
        assertEquals("TOP", s.toString());
        assertEquals(0, s.getLastSegmentIndex());
    }

    @Test
    void oppositeSidesGiveThreeSegmentsAndBothWithOneOrientation() {
        SweepEdge s = sweep(onTop(10, 20), new Range(30, 40, bottom, true), Side.TOP, Side.BOTTOM, 0);
        assertEquals("TOPRIGHTBOTTOM", s.toString());
        assertEvents(s, SweepEdge.STATE_BOTH, 2, Side.TOP, Side.RIGHT, Side.BOTTOM);

        // With BOTTOM as upper and TOP as lower, the path runs by LEFT instead of RIGHT.
        s = sweep(onTop(40, 50), new Range(30, 40, bottom, true), Side.BOTTOM, Side.TOP, 0);
        assertEquals("BOTTOMLEFTTOP", s.toString());
    }

    @Test
    void aMissingSideGivesOneSegmentAndAMissingRangeIsPartial() {
        // A null end range gives STATE_PARTIAL and no events, while the index still equals the
        // offset 2.
        SweepEdge s = sweep(onTop(10, 20), null, Side.TOP, null, 2);
        assertEquals("TOP", s.toString());
        assertEvents(s, SweepEdge.STATE_PARTIAL, 2);
        s = sweep(null, onTop(10, 20), null, Side.LEFT, 0);
        assertEquals("LEFT", s.toString());
        assertEquals(SweepEdge.STATE_PARTIAL, s.getState());
        // One missing range is enough for STATE_PARTIAL; the sides alone still decide the three
        // segments.
        s = sweep(onTop(10, 20), null, Side.TOP, Side.TOP, 0);
        assertEquals("TOPRIGHTTOP", s.toString());
        assertEquals(SweepEdge.STATE_PARTIAL, s.getState());
        s = sweep(null, new Range(30, 40, bottom, true), Side.TOP, Side.BOTTOM, 0);
        assertEquals("TOPRIGHTBOTTOM", s.toString());
        assertEquals(SweepEdge.STATE_PARTIAL, s.getState());
    }

    @Test
    void edgeInfoAndValuesCollapseTheRanges() {
        SweepEdge s = sweep(onTop(10, 20), onTop(60, 70), Side.TOP, Side.TOP, 1);
        s.setIndex(2);
        // The values 15 and 65 narrow the start and end ranges to single points; the first array
        // entry is not checked here.
        s.applyEdgeInfo(new EdgeEnd(edge, new double[] {0, 15, 65}));
        assertTrue(s.getStart().coincidesWith(new Range(15, top, true)));
        assertTrue(s.getEnd().coincidesWith(new Range(65, top, true)));
        assertNotNull(s.getSweepCache());
        try {
            // Edge info for a different element id must throw.
            s.applyEdgeInfo(new EdgeEnd(new ElementId(), new double[] {0, 1, 2}));
            fail();
        } catch (RuntimeException expected) {
        }

        // Pieces stay null until an end value is set; setting Height 12 narrows the end to 12 and
        // creates them.
        assertNull(s.getPieces());
        s.setEndValue(new Height(12));
        assertTrue(s.getEnd().coincidesWith(new Range(12, top, true)));
        assertNotNull(s.getPieces());
    }
}

/*
 * Holds one edge's sweep state: its start and end ranges, its upper and lower sides, and the chain
 * of sides it crosses, which is worked out once in the constructor. The Label events, the state
 * code and the last label index are built lazily on the first call to getEvents or getState.
 * Because applyEdgeInfo rebuilds the end range at the location for index, it gives the intended
 * end only after the events have been built. Setting a start or end value clears the cached Pieces
 * but not the built events.
 */
package app.edge.bundle;

import app.edge.Side;
import app.list.ElementId;
import app.list.NodeList2;

/**
 * The sweep state of an edge: its start and end {@link Range}s, the upper
 * and lower {@link Side}s it runs along and the {@link Label} events that are
 * built from them.
 */
public class SweepEdge {
	/**
	 * Marks that the events have not been built yet. getState calls getEvents while the state
	 * still holds this value.
	 */
	private static final byte STATE_UNSET = -1;
	public static final byte STATE_NONE = 0;
	
	public static final byte STATE_UP = 1;
	
	public static final byte STATE_DOWN = 2;
	
	public static final byte STATE_BOTH = 3;
	
	public static final byte STATE_PARTIAL = 4;
	
	private final ElementId edge;
	private final Vertex context;
	private Range start;
	private Range end;
	private final Side upper;
	private final Side lower;
	/**
	 * Set by buildEvents to the number of the last label it made. With offset 5 this is 7 for
	 * three labels, 6 for two, and 5 for one label or none.
	 */
	private int index;
	private int offset;
	private final Side[] segments;
	private byte state = STATE_UNSET;
	private SweepCache sweepCache;
	private NodeList2 events;
	private Height startValue;
	private Height endValue;
	private Pieces pieces;
	NodeList2 pendingEvents;
	public static int sequence = 0;
	
	
	public SweepEdge(ElementId edge, Vertex context, Range start, Range end,
			Side upper, Side lower, int offset) {
		this.edge = edge;
		this.context = context;
		this.start = start;
		this.end = end;
		this.upper = upper;
		this.lower = lower;
		this.offset = offset;
		// Must stay last, because buildSegments reads upper, lower, start and end.
		this.segments = buildSegments();
	}
	
	SweepCache getSweepCache() {
		// Created on first use; applyEdgeInfo replaces it with a fresh cache after it rebuilds the
		// ranges.
		if (sweepCache == null) {
			sweepCache = new SweepCache(this);
		}
		return this.sweepCache;
	}
	
	/**
	 * Every branch of buildSegments makes at least one element, so this is never below zero.
	 */
	public int getLastSegmentIndex() {
		return this.segments.length-1;
	}
	
	/**
	 * The start range is rebuilt at the location for offset and the end range at the location for
	 * index. Index is set while the events are built. The edge is compared by identity, and a
	 * mismatch throws.
	 */
	void applyEdgeInfo(EdgeEnd edgeInfo) {
		if (edgeInfo.getEdge() != this.edge) {
			throw new RuntimeException("edgeInfo does not match edge!");
		}
		// A null range stays null, so a partial edge stays partial.
		if (this.start != null) {
			double coordinate = edgeInfo.getLocation(this.offset).getCoordinate();
			this.start = new Range(coordinate, coordinate, this.start.getPoint(), this.start.getOrientation());
		}
		if (this.end != null) {
			double coordinate = edgeInfo.getLocation(this.index).getCoordinate();
			this.end = new Range(coordinate, coordinate, this.end.getPoint(), this.end.getOrientation());
		}
		this.sweepCache = new SweepCache(this);
	}
	
	/**
	 * Gives one side when a side is null or when both ends coincide on the same side. It gives two
	 * sides when they differ and are not opposite. For the same side or opposite sides it gives
	 * three, with a join side between them. The join side is the next side when isOrdered holds
	 * and the previous side otherwise.
	 */
	private Side[] buildSegments() {
		Side[] segments;
		if (this.upper == null) {
			segments = new Side[] {this.lower};
		} else if (this.lower == null) {
			segments = new Side[] {this.upper};
		} else if (this.upper == this.lower) {
			if (this.end != null && this.end.coincidesWith(this.start)) {
				segments = new Side[] {this.upper};
			} else {
				Side joinFrom;
				if (isOrdered(this.start, this.upper, this.end)) {
					joinFrom = this.upper.next();
				} else {
					joinFrom = this.upper.previous();
				}
				segments = new Side[] {this.upper, joinFrom, this.lower};
			}
		} else if (this.upper.opposite() != this.lower) {
			segments = new Side[] {this.upper, this.lower};
		} else {
			Side joinFrom;
			if (isOrdered(this.start, this.upper, this.end)) {
				joinFrom = this.upper.next();
			} else {
				joinFrom = this.upper.previous();
			}
			segments = new Side[] {this.upper, joinFrom, this.lower};
		}
		return segments;
	}
	
	@Override
	public String toString() {
		// Joins the side texts with no separator.
		StringBuffer ret = new StringBuffer();
		for (int i = 0; i < this.segments.length; i++) {
			ret.append(this.segments[i].toString());
		}
		return ret.toString();
	}
	
	Side[] getSegments() {
		return this.segments;
	}
	
	/**Returns the state of this SweepEdge, building the events first if needed
	 */
	public byte getState() {
		if (this.state == STATE_UNSET)
			getEvents();
		return this.state;
	}
	
	
	public int getOffset() {
		return this.offset;
	}
	
	public void setOffset(int offset) {
		this.offset = offset;
	}
	
	public int getIndex() {
		return this.index;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	public Height getStartValue() {
		return this.startValue;
	}
	
	public void setStartValue(Height startValue) {
		this.startValue = startValue;
		// Requires a non-null start. The point and orientation are kept, and pieces is cleared so
		// getPieces rebuilds it, but events already built are kept.
		this.start = new Range(startValue.getValue(), this.start.getPoint(), this.start.getOrientation());
		this.pieces = null;
	}
	
	public Height getEndValue() {
		return this.endValue;
	}
	
	public void setEndValue(Height endValue) {
		this.endValue = endValue;
		this.end = new Range(endValue.getValue(), this.end.getPoint(), this.end.getOrientation());
		this.pieces = null;
	}
	
	// Built lazily once at least one of the two values is set
	Pieces getPieces() {
		// Returns null while both values are unset.
		if (this.pieces == null && (this.startValue != null || this.endValue != null)) {
			this.pieces = new Pieces(this.startValue, this.endValue);
		}
		return this.pieces;
	}
	
	public ElementId getEdge() {
		return this.edge;
	}
	
	
	public Vertex getContext() {
		return this.context;
	}
	
	public Range getStart() {
		return this.start;
	}
	
	public Range getEnd() {
		return this.end;
	}
	
	public Side getUpper() {
		return this.upper;
	}
	
	public Side getLower() {
		return this.lower;
	}
	
	public NodeList2 getEvents() {
		// Built only once, so later changes to the ranges or values do not change the events.
		if (this.events == null) {
			this.events = this.buildEvents();
		}
		return this.events;
	}
	
	private NodeList2 buildEvents() {
		NodeList2 ret = new NodeList2();
		// Labels are numbered in order from offset.
		int index = this.offset;
		// A missing range gives an empty list, index equal to offset and the partial state.
		if (this.start == null || this.end == null) {
			this.setIndex(index);
			this.state = SweepEdge.STATE_PARTIAL;
			return ret;
		}

		if (this.start.getOrientation() == this.end.getOrientation()) {
			Span startSpan = Span.enclosing(this.start.getSegment(),
					this.end.getSegment());
			Span contextSpan;
			// A horizontal upper side spans the context from its left middle to its right middle;
			// any other side spans it from top middle to bottom middle.
			if (this.upper.isHorizontal()) {
				contextSpan = new Span(this.context.getLeftMiddle(), this.context.getRightMiddle());
			} else {
				contextSpan = new Span(this.context.getTopMiddle(), this.context.getBottomMiddle());
			}
			Span joinSpan = Span.connecting(this.start.getSegment(), this.end.getSegment());
			boolean differentSides = this.upper != this.lower;
			boolean endNotBeforeStart = !this.end.getSegment().precedes(this.start.getSegment());
			// Three labels are made: upper, join and lower. The state is BOTH when the sides
			// differ, and UP when one side is used and the end does not come before the start.
			if (differentSides || endNotBeforeStart) {
				this.state = differentSides ? STATE_BOTH : STATE_UP;
				ret.add(new Label(this.edge,
						  index,
						  this.upper,
						  this.start.getSegment(),
						  new Span(this.start.getPoint(), this.start.getPoint()),
						  contextSpan,
						  this.context));
				index++;
				Side joinFrom;
				if (isOrdered(this.start, this.upper, this.end)) {
					joinFrom = this.upper.next();
				} else {
					joinFrom = this.upper.previous();
				}
				ret.add(new Label(this.edge, index, joinFrom,
						  contextSpan, joinSpan, startSpan, this.context));
				index++;
				ret.add(new Label(this.edge,
						  index,
						  this.lower,
						  this.end.getSegment(),
						  new Span(this.end.getPoint(), this.end.getPoint()),
						  contextSpan,
						  this.context));
			} else {
				// Same side with the end before the start: one label on the upper side, and index
				// stays at offset.
				this.state = STATE_NONE;
				ret.add(new Label(this.edge, index, this.upper,
						  this.end.getSegment(), contextSpan, contextSpan, this.context));
			}
		}
		else {
			// Opposite orientations give two labels. Each one spans from its own range's point to
			// that point projected onto the other range's segment.
			this.state = STATE_DOWN;
			Span startSpan = Span.connecting(this.end.getSegment(), this.start.getPoint());
			Span endSpan = new Span(this.start.getPoint(), this.end.getSegment().project(this.start.getPoint()));
			ret.add(new Label(this.edge, index, this.upper,
					  this.start.getSegment(), endSpan, startSpan, this.context));
			index++;
			startSpan = Span.connecting(this.start.getSegment(), this.end.getPoint());
			endSpan = new Span(this.end.getPoint(), this.start.getSegment().project(this.end.getPoint()));
			ret.add(new Label(this.edge, index, this.lower,
					  this.end.getSegment(), endSpan, startSpan, this.context));
		}
		// Index ends on the last label's number, which applyEdgeInfo later uses for the end
		// location.
		this.setIndex(index);
		return ret;
	}
	
	// For the TOP and LEFT sides the ranges are ordered when the first position
	// does not exceed the second one; for all other sides when it does. A missing
	// range, as on a partial edge, counts as ordered.
	private static boolean isOrdered(Range from, Side side, Range to) {
		if (from == null || to == null) {
			return true;
		}
		double left = from.getSegment().getPosition();
		double right = to.getSegment().getPosition();
		// Example: positions 2 and 5 give true for TOP or LEFT and false for any other side. Equal
		// positions give true only for TOP or LEFT.
		if (Side.TOP == side || Side.LEFT == side) {
			return left <= right;
		}
		return left > right;
	}

}

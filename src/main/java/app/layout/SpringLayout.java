/*
 * Spreads a graph's nodes apart. doLayout runs an optional delegate layouter, records node centers
 * and sizes, then repeatedly runs a SpringRelaxer. While that relaxer still moves nodes far
 * compared with the layout's extent, it scales the recorded positions outward about their mean,
 * writes them to the graph and relaxes again. The xs, ys, widths and heights arrays are indexed
 * like the nodes array and shared by doLayout and the helpers. The helpers stretch components
 * radially by edge length factors, nudge apart nodes with identical centers, and use
 * EdgeLengthAdjuster with OverlapDetector to compute how far overlapping padded rectangles must
 * separate.
 */
package app.layout;

import app.geom.Bounded;
import app.geom.OverlapDetector;
import app.geom.Rect;
import app.graph.NodeRealizer;
import app.layout.LayoutGraph;
import app.layout.Layouter;
import app.list.Config;
import app.list.DistanceMap;
import app.list.Cursor2;
import app.list.Document2;
import app.list.EdgeMap;
import app.list.ElementId;
import app.list.Node2;
import app.list.NodeList2;
import app.util.ObjectQueue;
import app.util.Randomizer;

import java.util.ArrayList;

public class SpringLayout implements Layouter {
    protected LayoutGraph graph;
    protected Document2[] nodes;
    private Layouter delegate;

    /**
     * Node centers indexed like nodes; doLayout keeps the pre-relaxation positions here rather
     * than the relaxer's output.
     */
    protected double[] xs;
    protected double[] ys;
    /**
     * Node sizes, padded by idealLength when it is positive; these are the rectangles
     * EdgeLengthAdjuster tests for overlap.
     */
    protected double[] widths;
    protected double[] heights;
    private double[] weights;
    private double idealLength;

    /**
     * Per-node visit marks: a node counts as visited when its stamp equals generation, so raising
     * generation resets every mark without clearing the array.
     */
    private int[] stamps;
    private int generation = 0;
    private ObjectQueue queue;
    protected Randomizer random;
    private Document2[] pendingNodes;
    private Document2[] activeNodes;

    private Config edges;

    private static final boolean CHECKED = true;
    private static final boolean VERBOSE = false;
    public static boolean traced;

    
    /**
     * Uses a fixed seed, so repeated runs on the same input draw the same random offsets.
     */
    public SpringLayout(double idealLength) {
	this(new Randomizer(42L), idealLength);
    } 

    public SpringLayout(Randomizer random, double idealLength) {
	// A null randomizer is replaced by a default one, so random is never null afterwards.
	if (random == null) random = new Randomizer();
	this.random = random;
	this.idealLength = idealLength;
    }

    /**
     * Without a delegate every graph is accepted; otherwise the delegate decides.
     */
    public boolean canLayout(LayoutGraph graph) {
	if (delegate == null) return true;
	return delegate.canLayout(graph);
    }

    /**
     * Runs a node-separating spring layouter and enlarges the layout
     * around its center as long as the nodes are still moved considerably.
     */
    public void doLayout(LayoutGraph graph) {
	// The delegate's result becomes the starting layout, because positions are read from the graph
	// only after it returns.
	if (delegate != null) delegate.doLayout(graph);

	// An empty graph is left unchanged; this also keeps the later divisions by nodes.length from
	// dividing by zero.
	if (graph.nodeCount() < 1) return;

	this.graph = graph;
	nodes = graph.getNodeArray();

	// store current layout
	xs = new double[nodes.length];
	ys = new double[nodes.length];

	// store widths and height
	widths = new double[nodes.length];
	heights = new double[nodes.length];

	// determine perimeter
	double avg_x = 0;
	double avg_y = 0;
	double t = Double.MAX_VALUE;
	double l = Double.MAX_VALUE;
	double b = -Double.MAX_VALUE;
	double r = -Double.MAX_VALUE;
	double pitch = 2*idealLength;

	for (int i = nodes.length - 1; i >= 0; i -= 1) {
	    NodeRealizer node 
		= graph.realizerOf(nodes[i]);

	    // Padding each size by idealLength keeps at least that much gap between node rectangles.
	    if (idealLength > 0) {
		widths[i] = node.getWidth()+idealLength;
		heights[i] = node.getHeight()+idealLength;
	    } else {
		widths[i] = node.getWidth();
		heights[i] = node.getHeight();
	    }

	    // Positions are stored as centers, computed from the realizer's X/Y plus half the size.
	    double x = node.getX()+node.getWidth()/2.0;
	    double y = node.getY()+node.getHeight()/2.0;
	    xs[i] = x;
	    avg_x += x;
	    ys[i] = y;
	    avg_y += y;

	    // The extent uses unpadded sizes, so area covers the nodes themselves.
	    double w2 = 0.5*node.getWidth();
	    double h2 = 0.5*node.getHeight();
	    if (x + w2 > r) r = x + w2;
	    if (y + h2 > b) b = y + h2;
	    if (x - w2 < l) l = x - w2;
	    if (y - h2 < t) t = y - h2;
	}
	double area = (r-l)*(b-t);
	// The floor of 1 keeps sqrt(area) positive when all nodes collapse to a point.
	area = Math.max(area, 1.0);

	// separate the nodes with a spring layouter; while it still moves
	// the nodes far, enlarge the layout and run it again
	SpringRelaxer layouter = new SpringRelaxer();
	layouter.setIdealLength(idealLength);
	layouter.setRandomStart(false);
	layouter.setIncremental(true);
	layouter.setMode((byte) 2);
	// With max_count 10, the decrement in the test below succeeds at most ten times, so there are
	// at most ten enlargements.
	int max_count = 10;
	while (true) {
	    layouter.doLayout(graph);
	    double energy = 0;
	    double maxmove = 0;

	    for (int i = nodes.length-1; i >= 0; i -= 1) {
		// Displacement is the stored position minus the position the relaxer left in the graph.
		double xl2 = xs[i]-graph.getX(nodes[i]);
		double yl2 = ys[i]-graph.getY(nodes[i]);
		energy += xl2*xl2 + yl2*yl2;
		maxmove = Math.max(maxmove, xl2*xl2 + yl2*yl2);
	    }
	    energy /= nodes.length;
	    // dx is the root-mean-square move divided by 2.5% of sqrt(area); for area 10000 and an RMS
	    // move of 10, dx = 10/2.5 = 4.
	    double dx = Math.sqrt(energy)/(Math.sqrt(area)*0.025);

	    // Enlarging continues only while the RMS move exceeds that threshold, rounds remain, and
	    // the single largest move is at least idealLength.
	    boolean bigMove = dx > 1.01 && max_count-- > 0 && Math.sqrt(maxmove) >= idealLength;
	    if (!bigMove) return;

	    double cx = avg_x / nodes.length;
	    double cy = avg_y / nodes.length;
	    avg_y = avg_x = 0;

	    // Scale grows with dx and is capped at 2; for dx = 4 it is 1.05+0.05*2 = 1.15, and area
	    // grows by 1.3225.
	    double scale = Math.min(2.0, 1.05+Math.sqrt(dx)*0.05);
	    area *= scale*scale;
	    for (int i = nodes.length-1; i >= 0; i -= 1) {
		// Each stored position is scaled about the previous mean, which leaves the mean unchanged
		// while the sums are rebuilt for the next round.
		avg_x += (xs[i] = cx + (xs[i]-cx)*scale);
		avg_y += (ys[i] = cy + (ys[i]-cy)*scale);
		graph.setLocation(nodes[i], xs[i], ys[i]);
	    }
	}
    }

    /**
     * For every connected component whose largest edge length factor
     * exceeds 1, scales the node positions outward from the center of
     * the component's bounding box.
     */
    private void relaxEdges(EdgeMap lengthFactors) {
	// Starting a new generation marks every node unvisited for this call.
	generation += 1;
	for (int a = activeNodes.length - 1; a >= 0; a -= 1) {
	    Document2 node
		= activeNodes[a];
	    
	    int idx = node.index();
	    if (stamps[idx] == generation) {
		continue;
	    }
	    // Isolated nodes never start a search, so they are not treated as a component of their
	    // own.
	    if (node.degree() == 0) {
		continue;
	    }

	    queue.enqueue(node);
	    stamps[idx] = generation;

	    double topx = xs[idx];
	    double topy = ys[idx];
	    double leftx = topx;
	    double lefty = topy;
	    double lengthFactor = 1;

	    // breadth first search through the component, ignoring edge directions
	    while (!queue.isEmpty()) {
		node = (Document2) queue.dequeue();

		double x = xs[node.index()];
		double y = ys[node.index()];

		if (x > topx) topx = x;
		else if (x < leftx) leftx = x;
		if (y > topy) topy = y;
		else if (y < lefty) lefty = y;

		// Following both out-edges and in-edges reaches the whole weakly connected component.
		for (ElementId edge = node.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
		    Document2 other = edge.target();
		    int otherIdx = other.index();
		    if (stamps[otherIdx] != generation) {
			stamps[otherIdx] = generation;
			queue.enqueue(other);
			// A factor is read only from the edge through which a node is first reached, so edges
			// between nodes already visited do not affect lengthFactor.
			double factor = lengthFactors.getDouble(edge);
			if (factor > lengthFactor) lengthFactor = factor;
		    }
		}
		for (ElementId edge = node.firstInEdge(); edge != null; edge = edge.nextInEdge()) {
		    Document2 other = edge.source();
		    int otherIdx = other.index();
		    if (stamps[otherIdx] != generation) {
			stamps[otherIdx] = generation;
			queue.enqueue(other);
			double factor = lengthFactors.getDouble(edge);
			if (factor > lengthFactor) lengthFactor = factor;
		    }
		}
	    }

	    // A component whose factors are all at most 1 needs no stretching.
	    if (lengthFactor <= 1.0) {
		continue;
	    }

	    // give a very narrow or flat component a minimal extent
	    if (topx - leftx < 5.0) {
		topx += 0.25;
		leftx -= 0.25;
	    }
	    if (topy - lefty < 5.0) {
		topy += 0.25;
		lefty -= 0.25;
	    }

	    double originalWidth = Math.sqrt((topx-leftx)*(topx-leftx) + (topy-lefty)*(topy-lefty))*0.5;
	    // The aspect ratio, clamped to [0.2, 5], divides y below, so distances follow an ellipse
	    // shaped like the component's box.
	    double bottomHeight = Math.min(5.0, Math.max((topy-lefty)/(topx-leftx), 0.2));
	    // height2 is where quadratic damping ends: 1.5 times the half-diagonal, unless the second
	    // expression is smaller.
	    double height2 = Math.min(originalWidth*1.5, originalWidth*1.05 + originalWidth + 20.0 + idealLength*2.0);
	    // The extra 1% makes the stretch slightly larger than the largest factor.
	    double spanningFactor = lengthFactor*1.01;
	    double cx = (topx+leftx)*0.5;
	    double cy = (topy+lefty)*0.5;
	    System.out.println("scaling "+cx+" "+cy+" "+spanningFactor);

	    // inside originalWidth distances grow linearly, up to height2 the
	    // growth is damped quadratically, and up to ablen it fades out
	    double mean = (spanningFactor-1.0)*(0.5*(originalWidth+height2));
	    // With this coefficient the slope of the middle segment falls from spanningFactor at
	    // originalWidth to 1 at the unadjusted height2.
	    double bezierFactor = (spanningFactor-1.0)/(2.0*(height2-originalWidth));
	    double rampLength = Math.sqrt(mean/bezierFactor);
	    double ablen;
	    double bezierLinearFactor;
	    if (mean/rampLength > 0.025000000000000022) {
		double shift = 0.025000000000000022/(2.0*bezierFactor);
		rampLength = 2.0*(mean-bezierFactor*shift)/0.025000000000000022;
		height2 += shift;
		ablen = height2+rampLength;
		bezierLinearFactor = 0.025000000000000022/(2.0*rampLength);
	    } else {
		ablen = height2+rampLength;
		height2 += rampLength/2.0;
		bezierLinearFactor = bezierFactor;
	    }
	    double bezierConstant 
		= spanningFactor*height2 - bezierFactor*(height2-originalWidth)*(height2-originalWidth);

	    // All nodes are tested, not only this component's, so nearby nodes inside ablen are moved
	    // as well.
	    for (int i = xs.length - 1; i >= 0; i -= 1) {
		double x = (xs[i]-cx);
		// The ratio is undone when writing back, so the node moves along its own ray from the
		// center.
		double y = (ys[i]-cy)/bottomHeight;
		double originalLength = Math.sqrt(x*x + y*y);
		if (originalLength == 0) continue;
		double newLength;
		// Inner nodes scale linearly; for originalWidth 100 and spanningFactor 1.2, a node at
		// distance 50 moves to 60.
		if (originalLength < originalWidth) {
		    newLength = originalLength*spanningFactor;
		} else if (originalLength < height2) {
		    newLength = originalLength*spanningFactor-(originalLength-originalWidth)*(originalLength-originalWidth)*bezierFactor;
		} else if (originalLength < ablen) {
		    newLength = bezierConstant+(originalLength-height2)*0.975
			+(originalLength-height2)*(originalLength-height2)*bezierLinearFactor;
		} else {
		    // Nodes beyond ablen keep their positions.
		    continue;
		}
		xs[i] = cx + x*newLength/originalLength;
		ys[i] = cy + bottomHeight*y*newLength/originalLength;
	    }
	}
    }



    /**
     * Reads the current node positions from the graph.
     */
    protected void readPositions() {
	// This overwrites xs and ys, including doLayout's stored positions, with the graph's current
	// coordinates.
	for (int a = nodes.length-1; a >= 0; a -= 1) {
	    xs[a] = graph.getX(nodes[a]);
	    ys[a] = graph.getY(nodes[a]);
	}
    }


    /**
     * Try to separate nodes which are placed above of each other
     */
    private void jitterOverlapping() {
	ArrayList jitter
	    = new ArrayList((nodes.length/8+10));

	// The pass repeats because random offsets can create new coincidences.
	while (true) {
	    jitter.clear();
	    for (int i = nodes.length-1; i >= 0; i -= 1) {
		// Only lower indices are checked, so in each group of coinciding nodes the lowest-indexed
		// one stays put and the others are moved.
		for (int j = i-1; j >= 0; j -= 1) {
		    double xd = xs[i]-xs[j];
		    double yd = ys[i]-ys[j];
		    double dist = Math.sqrt(xd*xd+yd*yd);

		    // Only exactly equal centers count; the break adds each node at most once per pass.
		    if (dist <= 0) {
			jitter.add(nodes[i]);
			break;
		    }
		}
	    }

	    // jitter it!
	    for (int i = jitter.size() - 1; i >= 0; i -= 1) {
		int idx = ((Document2) jitter.get(i)).index();

		// Both axes get an offset from nextDouble(-1.0, 1.0) on the shared randomizer.
		xs[idx] += this.random.nextDouble(-1.0, 1.0);
		ys[idx] += this.random.nextDouble(-1.0, 1.0);
	    }

	    // stop once no node lies on top of another
	    if (jitter.isEmpty()) return;
	}
    }

    /**
     * Computes for overlapping node rectangles the factor by which their
     * distance has to grow so that they no longer overlap.
     */
    class EdgeLengthAdjuster implements OverlapDetector.Handler {
	NodeList2 rects;
	Document2[] nodeArray;
	DistanceMap distances;
	EdgeMap sink;
	double maxLength;
	Config graph;

	EdgeLengthAdjuster(Config graph, Document2[] nodeArray, DistanceMap distances,
			   EdgeMap sink) {
	    rects = new NodeList2();
	    this.sink = sink;
	    // Building from the highest index with addFirst leaves the list ordered by index, starting
	    // at 0; updateRectangles relies on that order.
	    for (int i = xs.length - 1; i >= 0; i -= 1) {
		Rect rect
		    = new Rect(xs[i]-widths[i]/2.0,
			      ys[i]-heights[i]/2.0,
			      widths[i],
			      heights[i]);
		rects.addFirst(new IndexedRect(i, rect));
	    }
	    this.nodeArray = nodeArray;
	    this.distances = distances;
	    this.graph = graph;
	}

	/**
	 * Replaces each rectangle with one taken from the current xs, ys, widths and heights, pairing
	 * the k-th list cell with index k.
	 */
	public void updateRectangles() {
	    int i = 0;
	    for (Node2 cell = rects.firstNode(); cell != null; cell = cell.next()) {
		Rect rect
		    = new Rect(xs[i]-widths[i]/2.0,
			      ys[i]-heights[i]/2.0,
			      widths[i],
			      heights[i]);
		((IndexedRect) cell.data()).rect = rect;
		i += 1;
	    }
	}

	public void computeLengths() {
	    maxLength = 1.0;
	    // The config's edges are removed, and every entry in nodeArray is reset to a factor of 1
	    // before overlaps are searched.
	    if (this.graph.edgeCount() > 0) {
		for (Cursor2 c = this.graph.edges(); c.ok(); c.next()) {
		    this.graph.removeEdge(c.edge());
		}
	    }
	    // Every node starts at factor 1, so nodes without overlaps report no need to grow.
	    for (int i = nodeArray.length - 1; i >= 0; i -= 1) {
		distances.setDouble(nodeArray[i], 1.0);
	    }
	    OverlapDetector.findOverlaps(rects, this);
	}
	
        public double getMaxLength() {
	    return maxLength;
	}

        /**
         * Called once for each overlapping pair. It computes the factor by which the center
         * distance must grow to separate the rectangles and records it for both nodes, the overall
         * maximum and the edge.
         */
        public void overlap(Object nodeObj1, Object nodeObj2) {
	    IndexedRect indRect1 = (IndexedRect) nodeObj1;
	    IndexedRect indRect2 = (IndexedRect) nodeObj2;
	    ElementId edge
		= graph.edgeBetween(nodeArray[indRect1.index],
				     nodeArray[indRect2.index]);

	    int idx1 = indRect1.index;
	    int idx2 = indRect2.index;

	    double xd = xs[idx2]-xs[idx1];
	    double yd = ys[idx2]-ys[idx1];
	    double sw0 = widths[idx1];
	    double sh0 = heights[idx1];
	    double sw1 = widths[idx2];
	    double sh1 = heights[idx2];
	    double length = Math.sqrt(xd*xd+yd*yd);

	    // When both centers share an x, only the vertical half-heights count: the needed distance
	    // is (sh0+sh1)/2 divided by the current length.
	    if (xd == 0.0) {
		length = ((sh0+sh1)/(2.0*length));
	    } else if (yd == 0.0) {
		length = ((sw0+sw1)/(2.0*length));
	    } else {
		// l is the horizontal offset along the center line at which the rectangles first separate,
		// either vertically or horizontally, whichever comes first.
		double l = (Math.min(Math.abs((sh0+sh1)/
					      ((yd/xd) * 2.0)),  (sw0+sw1)*0.5));
		    
		// Example: xd = yd = 10 with 30x30 rectangles gives l = 30, a needed distance of
		// sqrt(1800) ≈ 42.43 and a factor of 42.43/14.14 = 3.
		length = Math.sqrt(l*l+l*l*(yd/xd)*(yd/xd))/length;
	    }
	    // Each node keeps the largest factor among all its overlaps.
	    if (distances.getDouble(nodeArray[idx1]) < length) {
		distances.setDouble(nodeArray[idx1], length);
	    }
	    if (distances.getDouble(nodeArray[idx2]) < length) {
		distances.setDouble(nodeArray[idx2], length);
	    }
	    if (length > maxLength) {
		maxLength = length;
	    }
	    sink.setDouble(edge, length);
	}
    }

    /**
     * Pairs a node index with its rectangle so overlap callbacks can find the node in the position
     * arrays.
     */
    static class IndexedRect implements Bounded {
	int index;
	Rect rect;
	IndexedRect(int index, Rect rect) {
	    this.index = index;
	    this.rect = rect;
	}
	public Rect getBounds() {
	    return rect;
	}
    }

    /**
     * The delegate runs first in doLayout and decides canLayout.
     */
    public Layouter getDelegate() { return delegate; }
    public void setDelegate(Layouter delegate) { this.delegate = delegate; }
}

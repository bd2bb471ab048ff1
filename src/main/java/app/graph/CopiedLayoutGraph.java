/*
 * Keeps a LayoutGraph copy of a source graph in step with it. refresh, which the constructor runs
 * once, copies new source nodes and edges, moves copied edges whose ends changed, and removes
 * copies of elements no longer in the source. When the source is itself a LayoutGraph, refresh
 * then copies its node boxes and edge paths. The maps originals and copies link each copy to its
 * original in both directions, while boxes and edgeLayouts hold the copy's own geometry. Data
 * providers missing on the copy fall back to the source's, wrapped so that keys are translated
 * back to originals.
 */
package app.graph;

import app.geom.Point2;
import app.layout.EdgeLayout;
import app.layout.LayoutGraph;
import app.list.Cursor2;
import app.list.Document2;
import app.list.ElementId;
import app.list.NodeIterator;
import app.list.NodeList2;
import app.list.Predicate;
import app.model.Graph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * A layout graph that copies another graph, so a layouter can work on the copy. Data providers
 * not registered on the copy are the source's, looked up with the original elements.
 */
public class CopiedLayoutGraph extends LayoutGraph {
    private final Graph source;
    /**
     * Maps each copy to its original, for nodes and edges alike; Translated reads it to map keys.
     */
    private final HashMap originals = new HashMap();
    /**
     * Maps each original to its copy; its keys also decide which source elements refresh treats as
     * already copied and which are gone.
     */
    private final HashMap copies = new HashMap();
    /**
     * Maps each node copy to its Box; getRealizer casts from here, so a node that is not a copy
     * gives null.
     */
    private final HashMap boxes = new HashMap();
    private final HashMap edgeLayouts = new HashMap();

    public CopiedLayoutGraph(Graph source) {
        this.source = source;
        refresh();
    }

    public Graph getSource() {
        return this.source;
    }

    /** The source element a copied node or edge stands for. */
    public Object getOriginal(Object copy) {
        return this.originals.get(copy);
    }

    /** The copy of a source node or edge, or null. */
    public Object getCopy(Object original) {
        return this.copies.get(original);
    }

    public NodeRealizer getRealizer(Document2 v) {
        return (NodeRealizer) this.boxes.get(v);
    }

    public EdgeLayout getEdgeLayout(ElementId e) {
        return (EdgeLayout) this.edgeLayouts.get(e);
    }

    /** The copy's own provider, else the source's, asked with the originals of copied keys. */
    public Predicate getDataProvider(Object key) {
        // A provider registered on the copy itself wins over the source's provider for the same
        // key.
        Predicate own = super.getDataProvider(key);
        if (own != null) {
            return own;
        }
        Predicate p = this.source.getDataProvider(key);
        // Wrapped so that a caller passing a copied node or edge gets the source's data for its
        // original.
        return p == null ? null : new Translated(p);
    }

    /** Brings the copy in line with the source: its nodes, edges and their geometry. */
    public void refresh() {
        // Holds every source node and edge seen in this pass; copies whose original is not in it
        // are removed below.
        HashSet present = new HashSet();
        for (NodeIterator it = this.source.nodes(); it.ok(); it.next()) {
            Document2 v = it.node();
            present.add(v);
            // Existing copies are kept, so their identity and geometry survive repeated refreshes.
            if (!this.copies.containsKey(v)) {
                Document2 copy = createNode();
                this.copies.put(v, copy);
                this.originals.put(copy, v);
                this.boxes.put(copy, new Box());
            }
        }
        for (Cursor2 c = this.source.edges(); c.ok(); c.next()) {
            ElementId e = c.edge();
            present.add(e);
            // Node copies exist from the pass above, so s and t are the copies of the edge's
            // current ends.
            Document2 s = (Document2) this.copies.get(e.source());
            Document2 t = (Document2) this.copies.get(e.target());
            ElementId copy = (ElementId) this.copies.get(e);
            if (copy == null) {
                copy = createEdge(s, t);
                this.copies.put(e, copy);
                this.originals.put(copy, e);
                this.edgeLayouts.put(copy, new Path());
            } else if (copy.source() != s || copy.target() != t) {
                changeEdge(copy, s, t);
            }
        }
        // Collected first, because removing from the map while iterating its keySet would break
        // the iterator.
        ArrayList gone = new ArrayList();
        for (Iterator it = this.copies.keySet().iterator(); it.hasNext(); ) {
            Object original = it.next();
            if (!present.contains(original)) {
                gone.add(original);
            }
        }
        // Edges first: a node's removal takes its remaining edges with it.
        for (int i = 0; i < gone.size(); i++) {
            if (gone.get(i) instanceof ElementId) {
                ElementId copy = (ElementId) this.copies.remove(gone.get(i));
                this.originals.remove(copy);
                this.edgeLayouts.remove(copy);
                removeEdge(copy);
            }
        }
        for (int i = 0; i < gone.size(); i++) {
            if (gone.get(i) instanceof Document2) {
                Document2 copy = (Document2) this.copies.remove(gone.get(i));
                this.originals.remove(copy);
                this.boxes.remove(copy);
                removeNode(copy);
            }
        }
        // Geometry is copied only from a LayoutGraph source; for a plain Graph the copies keep
        // their default boxes and paths.
        if (this.source instanceof LayoutGraph) {
            copyGeometry((LayoutGraph) this.source);
        }
    }

    /** Elements the source gained since the structure pass are left to the next refresh. */
    private void copyGeometry(LayoutGraph from) {
        for (NodeIterator it = from.nodes(); it.ok(); it.next()) {
            if (!this.copies.containsKey(it.node())) {
                continue;
            }
            NodeRealizer r = from.getRealizer(it.node());
            NodeRealizer box = getRealizer((Document2) this.copies.get(it.node()));
            box.setSize(r.getWidth(), r.getHeight());
            box.setPosition(r.getX(), r.getY());
        }
        for (Cursor2 c = from.edges(); c.ok(); c.next()) {
            if (!this.copies.containsKey(c.edge())) {
                continue;
            }
            EdgeLayout l = from.getEdgeLayout(c.edge());
            EdgeLayout path = getEdgeLayout((ElementId) this.copies.get(c.edge()));
            path.setSourcePoint(l.getSourcePoint());
            path.setTargetPoint(l.getTargetPoint());
            path.setPoints(l.getPoints());
        }
    }

    /** Asks the source's provider with the original of each copied key. */
    class Translated implements Predicate {
        private final Predicate provider;

        Translated(Predicate provider) {
            this.provider = provider;
        }

        private Object original(Object key) {
            Object o = CopiedLayoutGraph.this.originals.get(key);
            // Keys that are not copies, such as source elements or other objects, pass through
            // unchanged.
            return o == null ? key : o;
        }

        public Object get(Object key) {
            return this.provider.get(original(key));
        }

        public boolean getBool(Object key) {
            return this.provider.getBool(original(key));
        }

        public int getInt(Object key) {
            return this.provider.getInt(original(key));
        }

        public double getDouble(Object key) {
            return this.provider.getDouble(original(key));
        }
    }

    /** The box of a copied node. */
    static class Box implements NodeRealizer {
        private double left;
        private double top;
        /**
         * A newly copied node starts as a 30 by 30 box at (0,0) until geometry is copied onto it.
         */
        private double width = 30;
        private double height = 30;

        public double getLeft() {
            return this.left;
        }

        public double getTop() {
            return this.top;
        }

        public void setPosition(double left, double top) {
            this.left = left;
            this.top = top;
        }

        public double getWidth() {
            return this.width;
        }

        public double getHeight() {
            return this.height;
        }

        public void setSize(double width, double height) {
            this.width = width;
            this.height = height;
        }
    }

    /** The end points and bends of a copied edge. */
    static class Path implements EdgeLayout {
        /**
         * A newly copied edge starts with both ends at ORIGIN until geometry is copied onto it.
         */
        private Point2 sourcePoint = Point2.ORIGIN;
        private Point2 targetPoint = Point2.ORIGIN;
        private NodeList2 points = new NodeList2();

        public Point2 getSourcePoint() {
            return this.sourcePoint;
        }

        public void setSourcePoint(Point2 p) {
            this.sourcePoint = p;
        }

        public Point2 getTargetPoint() {
            return this.targetPoint;
        }

        public void setTargetPoint(Point2 p) {
            this.targetPoint = p;
        }

        public NodeList2 getPoints() {
            return new NodeList2(this.points);
        }

        public void setPoints(NodeList2 points) {
            this.points = new NodeList2(points);
        }
    }
}

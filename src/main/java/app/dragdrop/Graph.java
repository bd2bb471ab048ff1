package app.dragdrop;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;

import app.layout.LayoutGraph;
import app.layout.ports.routing.PortRegion;
import app.list.Cursor2;
import app.list.Document2;
import app.list.ElementId;
import app.list.NodeIterator;

/**
 * The view graph. Each node has a Figure (its box, GraphBuilder by default), each edge is an
 * EdgeEndpoint holding an EdgeRealizer (its edge layout, a copy of the graph's default
 * connection). Layouters run on it directly. begin/lock/end bracket a batch of changes: while
 * locked, the current view is not refreshed; the outermost end unlocks and refreshes it.
 */
public class Graph extends LayoutGraph {
    private final HashMap figures = new HashMap();
    private Figure pendingFigure;
    private EdgeRealizer connection = new EdgeRealizer();
    private Resource current;
    private int depth;
    private boolean locked;
    private ArrayList editItems = new ArrayList();
    private PortRegion portRegion;

    public Graph() {
    }

    /**
     * Creates a node with a default figure.
     */
    public Document2 createNode() {
        return createNode(new GraphBuilder());
    }

    /**
     * Creates a node shown by the given figure.
     */
    public Document2 createNode(Figure figure) {
        pendingFigure = figure;
        Document2 node;
        try {
            node = super.createNode();
        } finally {
            pendingFigure = null;
        }
        figure.setDocument(node);
        return node;
    }

    /**
     * Registers the figure before the node is linked, so listeners told of the new node find it.
     */
    protected Document2 newNode() {
        Document2 node = super.newNode();
        Figure figure = pendingFigure != null ? pendingFigure : new GraphBuilder();
        figures.put(node, figure);
        figure.document = node;
        return node;
    }

    protected ElementId newEdge(Document2 source, Document2 target) {
        EdgeEndpoint edge = new EdgeEndpoint();
        edge.realizer = connection.createCopy();
        edge.realizer.edge = edge;
        return edge;
    }

    public void clear() {
        super.clear();
        figures.clear();
    }

    public Figure getFigureFor(Document2 node) {
        return (Figure) figures.get(node);
    }

    public Figure getFigure(Document2 node) {
        return getFigureFor(node);
    }

    public Figure getRealizer(Document2 node) {
        return getFigureFor(node);
    }

    public EdgeRealizer getEdgeRealizer(ElementId edge) {
        return ((EdgeEndpoint) edge).realizer;
    }

    public EdgeRealizer getRealizer(ElementId edge) {
        return getEdgeRealizer(edge);
    }

    public EdgeRealizer getConnection(ElementId edge) {
        return getEdgeRealizer(edge);
    }

    public EdgeRealizer getEdgeLayout(ElementId edge) {
        return getEdgeRealizer(edge);
    }

    /**
     * The default edge realizer; each new edge gets a copy of it.
     */
    public EdgeRealizer getConnection() {
        return connection;
    }

    public void setConnection(EdgeRealizer connection) {
        this.connection = connection;
    }

    /**
     * The node hierarchy of this graph, or null if it has none.
     */
    public PortRegion getPortRegion() {
        return portRegion;
    }

    public void setPortRegion(PortRegion portRegion) {
        this.portRegion = portRegion;
    }

    public void setLabel(Document2 node, String label) {
        getFigureFor(node).setLabel(label);
    }

    public void setLabel(ElementId edge, String label) {
        getEdgeRealizer(edge).setLabelText(label);
    }

    public String getLabelText(Document2 node) {
        return getFigureFor(node).getLabel();
    }

    public void begin() {
        depth++;
    }

    /**
     * Keeps the current view from refreshing until the outermost end.
     */
    public void lock() {
        locked = true;
    }

    public void end() {
        if (depth > 0 && --depth == 0) {
            locked = false;
            refresh();
        }
    }

    public void beginUpdate() {
        begin();
    }

    public void endUpdate() {
        end();
    }

    public void beginEdit() {
        begin();
    }

    public void endEdit() {
        end();
    }

    /**
     * Closes the pending edit: the nodes recorded for it with setItems are let go and the view
     * refreshes.
     */
    public void commitEdit() {
        editItems.clear();
        refresh();
    }

    /**
     * Records the nodes the pending edit is about to change.
     */
    public void setItems(NodeIterator nodes) {
        for (; nodes.ok(); nodes.next()) {
            editItems.add(nodes.node());
        }
    }

    public Resource getCurrent() {
        return current;
    }

    public void setCurrent(Resource view) {
        current = view;
    }

    /**
     * Brings the current view up to date, unless it is locked.
     */
    public void refresh() {
        if (!locked && current != null) {
            current.run();
        }
    }

    /**
     * The region of a figure has changed.
     */
    public void setFrame(double x, double y, double w, double h) {
        refresh();
    }

    public void selectionChanged(Document2 node) {
        refresh();
    }

    public boolean canAccept(Document2 node) {
        return getFigureFor(node).isSelected();
    }

    public void setHandle(Document2 node, boolean selected) {
        getFigureFor(node).setSelected(selected);
    }

    /**
     * The box around all figures and edge paths; width -1 when the graph is empty.
     */
    public Rectangle getBounds() {
        Rectangle2D.Double r = new Rectangle2D.Double(0, 0, -1, -1);
        for (NodeIterator it = nodes(); it.ok(); it.next()) {
            getFigureFor(it.node()).includeBounds(r);
        }
        for (Cursor2 c = edges(); c.ok(); c.next()) {
            Rectangle2D p = getEdgeRealizer(c.edge()).getPath().getBounds2D();
            if (r.width < 0) {
                r.setFrame(p);
            } else {
                r.add(p);
            }
        }
        return r.width < 0 ? new Rectangle(0, 0, -1, -1) : r.getBounds();
    }
}

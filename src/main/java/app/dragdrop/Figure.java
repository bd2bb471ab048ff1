package app.dragdrop;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.layout.ports.routing.Connector;
import app.dragdrop.ports.PortSettings;
import app.geom.Point2;
import app.graph.NodeRealizer;
import app.io.tgf.FormatException;
import app.list.Config;
import app.list.Cursor2;
import app.list.Document2;
import app.list.ElementId;
import app.list.NodeList2;

/**
 * Common base functionality for all diagram elements that can be selected and
 * modified interactively.
 *
 * <dl>
 * <dt><b>Tasks</b></dt>
 * <dd>
 * <ul>
 * <li>{@link #setLeft} / {@link #setTop} / {@link #getLeft} /
 * {@link #getTop}</li>
 * <li>{@link #setWidth} / {@link #setHeight} / {@link #getWidth} /
 * {@link #getHeight}</li>
 * </ul>
 * </dd>
 * </dl>
 */

public abstract class Figure implements NodeRealizer {

    public static boolean strictMode;
    public static boolean guardEnabled;

    protected double left;
    protected double top;
    protected double width;
    protected double height;
    private Color fillColor = DEFAULT_FILL_COLOR;
    private Color shadowColor;
    private Color borderColor = Color.black;
    private LineStyle style = LineStyle.DEFAULT;
    private boolean visible = true;
    private boolean transparent = false;
    private boolean selected;
    /**
     * Holds Decoration objects; index 0 carries the label.
     */
    private ArrayList children;
    /**
     * items and itemData stay null until the first item is added; they are created together and
     * hold the same items.
     */
    private List items; // of PortCandidate
    private Map itemData; // PortCandidate -> Object
    /**
     * Constructors and readState reset this to 0, and writeState does not store it.
     */
    private byte layer;
    Document2 document;

    // handle types returned by getHandleAt
    public static final byte HANDLE_NORTH_WEST = 0;
    public static final byte HANDLE_NORTH = 1;
    public static final byte HANDLE_NORTH_EAST = 2;
    public static final byte HANDLE_SOUTH_WEST = 3;
    public static final byte HANDLE_SOUTH = 4;
    public static final byte HANDLE_SOUTH_EAST = 5;
    public static final byte HANDLE_WEST = 6;
    public static final byte HANDLE_EAST = 7;
    // handle type if no particular handle
    public final static byte HANDLE_OUTSIDE = 8;

    /**
     * highlightColor paints the handles, and handleColor fills selected figures.
     */
    private static Color highlightColor = Color.lightGray;
    private static Color handleColor = Color.gray;
    private static final Color DEFAULT_FILL_COLOR = new Color(204, 204, 255);

    /**
     * Creates a default Figure.
     */
    public Figure() {
        this(0, 0, "");
    }

    /**
     * Creates a default Figure with an empty label.
     *
     * @param x Specifies the x coordinate of the center.
     * @param y Specifies the y coordinate of the center.
     */
    public Figure(double x, double y) {
        this(x, y, "");
    }

    /**
     * Creates a default Figure with the specified label.
     *
     * @param x Specifies the x coordinate of the center.
     * @param y Specifies the y coordinate of the center.
     * @param label specifies the label.
     */
    public Figure(double x, double y, String label) {
        // Default size is 30 by 30, centered on (x, y); for (100, 50) the corner is (85, 35).
        this.width = this.height = 30;
        this.left = x - width / 2.0;
        this.top = y - height / 2.0;

        // The list must exist before addChildWithText, which puts the label decoration at index 0.
        children = new ArrayList(1);
        addChildWithText(label);
        this.layer = 0;
    }

    void addChildWithText(String label) {
        Decoration child = createChild();
        child.setLabel(label);
        setSingleChild(child);
    }

    /**
     * Clones a figure and copies all attributes.
     */
    public Figure(Figure other) {
        this.fillColor = other.fillColor;
        this.shadowColor = other.shadowColor;
        this.transparent = other.transparent;
        this.borderColor = other.borderColor;
        this.width = other.width;
        this.height = other.height;
        this.left = other.left;
        this.top = other.top;
        this.style = other.style;
        this.visible = other.visible;
        int itemCount = other.getItemCount();
        if (itemCount > 0) {
            this.items = new ArrayList(itemCount);
            this.itemData = new HashMap();
            Iterator it = other.itemIterator();
            while (it.hasNext()) {
                PortCandidate other_cc = (PortCandidate)it.next();
                PortCandidate cc = other_cc.copy();
                attachItem(cc);
                // The copied item is keyed to the same data object as the original item, so
                // findItemByData with that object finds the copy here.
                itemData.put(cc, other.getItemData(other_cc));
            }
        }
        int childCount = other.children.size();
        children = new ArrayList(childCount);
        for (int i = 0; i < childCount; i++) {
            // Each child is cloned, and addChild makes this figure its owner.
            addChild((Decoration) other.getChild(i).clone());
        }
        selected = other.isSelected();
        // The layer is not copied; a copy always starts in layer 0, while the selected state is
        // carried over.
        layer = 0;
    }

    public Figure duplicate() {
        return createCopy(this);
    }

    public abstract Figure createCopy(Figure f);

    public Figure createCopy() {
        return duplicate();
    }

    /**
     * The settings of a group-like figure; null for the others.
     */
    public PortSettings getPortSettings() {
        return null;
    }

    public Document2 getDocument() {
        return document;
    }

    /**
     * Sets the fill color.
     */
    public void setFillColor(Color cl) {
        fillColor = cl;
    }

    /**
     * Gets the fill color.
     *
     * @return the fill color, which may be null.
     */
    public Color getFillColor() {
        return fillColor;
    }

    /**
     * Sets the shadow color.
     */
    public void setShadowColor(Color cl) {
        shadowColor = cl;
    }

    /**
     * Gets the shadow color.
     *
     * @return shadow color, which may be null.
     */
    public Color getShadowColor() {
        return shadowColor;
    }

    /**
     * Sets the border color.
     */
    public void setBorderColor(Color cl) {
        borderColor = cl;
    }

    /**
     * Gets the border color.
     *
     * @return border color, or null.
     */
    public Color getBorderColor() {
        return borderColor;
    }

    /**
     * Sets the line style.
     */
    public void setStyle(LineStyle style) {
        this.style = style;
    }

    /**
     * Gets the line style.
     */
    public LineStyle getStyle() {
        return style;
    }

    /**
     * Sets the transparent flag.
     */
    public void setTransparent(boolean t) {
        transparent = t;
    }

    /**
     * Returns the transparent flag.
     */
    public boolean isTransparent() {
        return transparent;
    }

    /**
     * Sets the label of this block.
     */
    public void setLabel(String label) {
        getFirstChild().setLabel(label);
    }

    /**
     * Passes the current bounds of this figure, its children and items
     * to the graph that owns it.
     */
    public void refreshBounds() {
        Document2 doc = getDocument();
        if (doc == null) {
            return;
        }
        Config config = doc.getGraph();
        // Only a Graph config receives the frame; with any other config nothing happens.
        if (config instanceof Graph) {
            // Width -1 marks the frame as empty, so the first figure replaces it instead of being
            // united with (0, 0).
            Rectangle2D.Double bounds = new Rectangle2D.Double(0, 0, -1, -1);
            includeBounds(bounds);
            ((Graph) config).setFrame(bounds.x, bounds.y, bounds.width, bounds.height);
        }
    }

    /**
     * Gets the label of this block.
     */
    public String getLabel() {
        return getFirstChild().getText();
    }

    /**
     * Returns a new child decoration.
     */
    public Decoration createChild() {
        return new Decoration();
    }

    public void setSingleChild(Decoration decoration) {
        // Only slot 0 is replaced; any further children stay in place.
        if (children.size() == 0) {
            children.add(decoration);
        } else
            children.set(0, decoration);
        decoration.setOwner(this);
    }

    public void addChild(Decoration decoration) {
        children.add(decoration);
        decoration.setOwner(this);
    }

    public void removeChild(Decoration decoration) {
        children.remove(decoration);
    }

    public void removeChildAt(int index) {
        try {
            children.remove(index);
        } catch (IndexOutOfBoundsException e) {
            // Rethrows with the index and current size in the message.
            throw new IndexOutOfBoundsException("Index: "+index+
                    ", Size: "+children.size());
        }
    }

    public Decoration getFirstChild() {
        // At least one child always exists after this, so getLabel and setLabel never work on an
        // empty list.
        if (children.size() == 0)
            addChild(createChild());
        return (Decoration)children.get(0);
    }

    public Decoration getChild(int i) {
        return (Decoration)children.get(i);
    }

    public int getChildCount() {
        return children.size();
    }

    public PortCandidate getItem(int i) {
        // With no items list yet, indexing behaves like an empty list.
        if (items == null)
            throw new IndexOutOfBoundsException("Index: "+i+
                    ", Size: 0");
        return (PortCandidate)items.get(i);
    }

    public void addItem(PortCandidate item) {
        if (item == null)
            throw new IllegalArgumentException("null");
        if (items == null) {
            items = new ArrayList(1);
            itemData = new HashMap();
        }
        // An item already present is ignored, so adding it twice keeps one entry and its first
        // data object.
        if (!itemData.containsKey(item)) {
            attachItem(item);
            // The data is a fresh object that is compared only by identity, both in findItemByData
            // and against the beginData and endData of edges in detachItemAt.
            itemData.put(item, new Object());
        }
    }

    private void attachItem(PortCandidate item) {
        items.add(item);
        item.setOwner(this);
    }

    public void removeItem(PortCandidate item) {
        if (item == null)
            throw new IllegalArgumentException("null");
        if (items == null) return;
        // An item that is not attached here is ignored.
        int index = items.indexOf(item);
        if (index > -1)
            detachItemAt(index);
    }

    public void removeItemAt(int i) {
        if (items == null)
            throw new IndexOutOfBoundsException("Index: "+i+
                            ", Size: 0");
        // An index at or past the end is ignored silently; a negative index still throws from
        // List.remove.
        if (i < items.size())
            detachItemAt(i);
    }

    private void detachItemAt(int i) {
        // The data object is taken out first so it can still be compared with each edge's
        // beginData and endData during the scan.
        PortCandidate element = (PortCandidate) items.remove(i);
        Object data = itemData.remove(element);
        Document2 doc = getDocument();
        if (doc != null) {
            // edges that start at the removed item
            if (doc.outDegree() > 0) {
                Graph g = getGraph();
                Cursor2 edges = doc.outEdges();
                while (edges.isValid()) {
                    EdgeRealizer edge = g.getRealizer(edges.current());
                    // Identity comparison: only edges whose begin data is this item's data object
                    // get their path invalidated.
                    if (data == edge.beginData) {
                        edge.invalidatePath();
                    }
                    edges.next();
                }
            }
            // edges that end at the removed item
            if (doc.inDegree() > 0) {
                Graph g = getGraph();
                Cursor2 edges = doc.inEdges();
                while (edges.isValid()) {
                    EdgeRealizer edge = g.getRealizer(edges.current());
                    if (data == edge.endData) {
                        edge.invalidatePath();
                    }
                    edges.next();
                }
            }
        }
        // The owner is cleared only after the edges have been handled.
        element.setOwner((Figure) null);
    }

    public int getItemCount() {
        if (this.items == null)
            return 0;
        return this.items.size();
    }

    Iterator itemIterator() {
        if (items == null)
            return Collections.EMPTY_LIST.iterator();
        else
            return this.items.iterator();
    }

    Object getItemData(PortCandidate item) {
        if (itemData == null)
            return null;
        else
            return itemData.get(item);
    }

    PortCandidate findItemByData(Object data) {
        // This is a linear identity search over all entries; null data never matches.
        if (data == null || itemData == null || itemData.isEmpty()) {
            return null;
        }
        for (Iterator it = itemData.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry)it.next();
            if (data == entry.getValue())
                return (PortCandidate)entry.getKey();
        }
        return null;
    }

    public double getCenterX() {
        return left + width/2.0;
    }

    public double getCenterY() {
        return top + height/2.0;
    }

    /**
     * Sets the position of this block by specifying the center.
     *
     * @param cx Specifies the new x center position of this block.
     * @param cy Specifies the new y center position of this block.
     */
    public void setCenter(double cx, double cy) {
        left = cx - width/2.0;
        top = cy - height/2.0;
        updateConnections();
        onBoundsChanged();
    }

    public void setCenterX(double cx) {
        setCenter(cx, getCenterY());
    }

    public void setCenterY(double cy) {
        setCenter(getCenterX(), cy);
    }

    public double getLeft() {
        return left;
    }

    public double getTop() {
        return top;
    }

    public void setPosition(double left, double top) {
        // An unchanged position returns early, so edge paths are not invalidated and
        // onBoundsChanged does not fire; translate and setCenter have no such check.
        if (this.left == left && this.top == top) {
            return;
        }
        this.left = left;
        this.top = top;
        updateConnections();
        onBoundsChanged();
    }

    public void setLeft(double left) {
        setPosition(left, top);
    }

    public void setTop(double top) {
        setPosition(left, top);
    }

    /**
     * Moves this figure by the given offsets.
     */
    public void translate(double dx, double dy) {
        left += dx;
        top += dy;
        updateConnections();
        onBoundsChanged();
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public void setBounds(double x, double y, double w, double h) {
        // Size first, then position: setSize shifts left and top to keep the center, and
        // setPosition then puts the corner at x, y exactly.
        setSize(w, h);
        setPosition(x, y);
    }

    public void setFrame(Rectangle2D frame) {
        // Same order as setBounds, for the same reason.
        setSize(frame.getWidth(), frame.getHeight());
        setPosition(frame.getX(), frame.getY());
    }

    /**
     * Resizes this figure around its center.
     */
    public void setSize(double w, double h) {
        // Half the size change goes to each side so the center stays put: growing the width from
        // 30 to 50 gives deltaWidth -10, moving left 10 units to the left.
        double deltaWidth = (this.width - w) / 2.0;
        double deltaHeight = (this.height - h) / 2.0;
        this.left += deltaWidth;
        this.top += deltaHeight;
        this.width = w;
        this.height = h;
        // Children are told only after width and height hold the new values.
        for (int i = 0; i < children.size(); i++) {
            getChild(i).onSizeChanged();
        }
        updateConnections();
        notifyItemsChanged();
        onBoundsChanged();
    }

    /**
     * Called after the position or size of this figure has changed.
     */
    protected void onBoundsChanged() {
    }

    /**
     * Hook for subclasses; does nothing by default.
     */
    protected void onChildChanged(Decoration decoration) {
    }

    public void setWidth(double w) {
        setSize(w, height);
    }

    public void setHeight(double h) {
        setSize(width, h);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setLayer(byte layer) {
        this.layer = layer;
    }

    public byte getLayer() {
        return layer;
    }

    /**
     * Sets the layer of this figure and, if requested, of all edges
     * attached to it.
     */
    public void setLayer(byte layer, boolean adjustEdges) {
        if (adjustEdges && getDocument() != null) {
            // Every edge from the document's edges() gets the new layer before the figure itself
            // does.
            Graph g = (Graph)getDocument().getGraph();
            Cursor2 edges = getDocument().edges();
            while (edges.isValid()) {
                g.getRealizer(edges.current()).setLayer(layer);
                edges.next();
            }
        }
        setLayer(layer);
    }

    /**
     * Enables/disables selection for a node. Selected figures display
     * handles around their bounds.
     */
    public void setSelected(boolean sel) {
        // Only a real change notifies the graph and the hook.
        if (sel != selected) {
            selected = sel;
            // A figure without a document has no graph, so only the hook runs.
            Graph graph = getGraph();
            if (graph != null)
                graph.selectionChanged(getDocument());
            onSelectionChangedInternal();
        }
    }

    void onSelectionChangedInternal() {
    }

    /**
     * Predicate for selected state of this node.
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * Sets the color used to paint the selection handles.
     *
     * @param cl The handle color.
     */
    public static void setHighlightColor(Color cl) {
        highlightColor = cl;
    }

    /**
     * Retrieves the color used to paint the selection handles.
     *
     * @see #setHighlightColor(Color)
     */
    public static Color getHighlightColor() {
        return highlightColor;
    }

    /**
     * Sets the color used to fill selected figures.
     *
     * @param cl The fill color of selected figures.
     */
    public static void setHandleColor(Color cl) {
        handleColor = cl;
    }

    /**
     * Retrieves the color used to fill selected figures.
     */
    public static Color getHandleColor() {
        return handleColor;
    }

    public Connector asConnector() {
        return (this instanceof Connector) ? (Connector)this : null;
    }

    public Group asGroup() {
        return (this instanceof Group) ? (Group)this : null;
    }

    public Label asLabel() {
        return (this instanceof Label) ? (Label)this : null;
    }

    public Rectangle2D.Double getBounds() {
        return new Rectangle2D.Double(
                left, top, width, height);
    }

    /**
     * Determines which selection handle lies at the given point.
     * Returns {@link #HANDLE_OUTSIDE} if the figure is not selected,
     * the point is inside the figure or not on any handle.
     */
    public byte getHandleAt(double x, double y) {
        // Handles exist only on selected figures.
        if (!isSelected()) {
            return HANDLE_OUTSIDE;
        }
        // These outer limits match the 5-unit handle squares drawn by paintHandles, from left - 6
        // to left - 1 and from left + width + 2 to left + width + 7, and the same vertically.
        if (x < left - 6.0 || x > left + width + 7.0
                || y < top - 6.0 || y > top + height + 7.0) {
            return HANDLE_OUTSIDE;
        }
        // Points on or inside the bounds never hit a handle.
        if (x >= left && x <= left + width && y >= top && y <= top + height) {
            return HANDLE_OUTSIDE;
        }
        // Corners are tested before the side middles, so any point in range that lies right of and
        // above the figure counts as north-east.
        if (x > left + width) {
            if (y < top) {
                return HANDLE_NORTH_EAST;
            }
            if (y > top + height) {
                return HANDLE_SOUTH_EAST;
            }
            // The middle band is 6 units tall around the vertical center, with only its lower
            // limit included.
            if (y >= top + height / 2.0 - 3.0 && y < top + height / 2.0 + 3.0) {
                return HANDLE_EAST;
            }
            return HANDLE_OUTSIDE;
        }
        if (x < left) {
            if (y < top) {
                return HANDLE_NORTH_WEST;
            }
            if (y > top + height) {
                return HANDLE_SOUTH_WEST;
            }
            if (y >= top + height / 2.0 - 3.0 && y < top + height / 2.0 + 3.0) {
                return HANDLE_WEST;
            }
            return HANDLE_OUTSIDE;
        }
        // Between left and left + width, only the band 6 units wide around the horizontal center
        // gives a handle.
        if (x > left + width / 2.0 - 3.0 && x < left + width / 2.0 + 3.0) {
            if (y > top + height) {
                return HANDLE_SOUTH;
            }
            if (y < top) {
                return HANDLE_NORTH;
            }
        }
        return HANDLE_OUTSIDE;
    }

    /**
     * Computes where the ray from the center of this figure towards
     * (x2, y2) leaves the bounding rectangle and stores it in the
     * Point2D object passed in. For a figure without extent the center
     * itself is stored.
     * @param x1 x-coordinate of the start point; must be the center.
     * @param y1 y-coordinate of the start point; must be the center.
     * @param x2 x-coordinate of the target point.
     * @param y2 y-coordinate of the target point.
     * @param intersectPoint Point2D object where intersection
     *                      point is stored.
     * @return false if (x1, y1) is not the center, otherwise true.
     */
    public boolean clipLineToBounds(double x1, double y1,
                        double x2, double y2, Point2D intersectPoint) {
        // Exact equality is required. A start point that is off the center by rounding makes this
        // return false without setting intersectPoint.
        if (getCenterX() != x1 || getCenterY() != y1) {
            return false;
        }
        double xshift = x2 - getCenterX();
        double yshift = y2 - getCenterY();
        // Figures thinner than 1e-06 in either direction clip to the center.
        if (height < 1e-06 || width < 1e-06) {
            intersectPoint.setLocation(getCenterX(), getCenterY());
            return true;
        }
        // A horizontal ray makes xOffset infinite, which fails the test below and goes to the side
        // case.
        double ySign = yshift > 0.0 ? 1.0 : -1.0;
        yshift = ySign * yshift;
        // first try the top or bottom side
        double xOffset = height / 2.0 * xshift / yshift;
        // The test is strict, so a ray through a corner is handled by the left or right case.
        if (Math.abs(xOffset) < width / 2.0) {
            intersectPoint.setLocation(getCenterX() + xOffset, getCenterY() + ySign * height / 2.0);
            return true;
        }
        // otherwise the ray leaves through the left or right side
        yshift = ySign * yshift;
        double xSign = xshift > 0.0 ? 1.0 : -1.0;
        xshift = xSign * xshift;
        double yOffset = width / 2.0 * yshift / xshift;
        intersectPoint.setLocation(getCenterX() + xSign * width / 2.0, getCenterY() + yOffset);
        return true;
    }

    /**
     * Searches for a boundary point on the segment from (x1, y1) to
     * (x2, y2) by bisection. If both end points are inside this figure,
     * (x2, y2) is stored and false is returned; if both are outside,
     * (x1, y1) is stored and false is returned. If the segment length is
     * not a finite number, (x1, y1) is stored and true is returned.
     * @param x1 x-coordinate of the fixed point.
     * @param y1 y-coordinate of the fixed point.
     * @param x2 x-coordinate of the floating point.
     * @param y2 y-coordinate of the floating point.
     * @param intersectPoint point of intersection
     * @return true if a boundary point was searched, otherwise false.
     */
    public boolean findBoundaryPoint(double x1, double y1,
                                 double x2, double y2, Point2D intersectPoint) {
        // Only a segment with one end inside and one outside is searched; both early returns
        // report false.
        if (containsPoint(x1, y1)) {
            if (containsPoint(x2, y2)) {
                intersectPoint.setLocation(x2, y2);
                return false;
            }
        } else {
            if (!containsPoint(x2, y2)) {
                intersectPoint.setLocation(x1, y1);
                return false;
            }
        }
        double pathLength = Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
        // A NaN or infinite coordinate gives no usable length, so the fixed point is stored and
        // true is returned.
        if (Double.isNaN(pathLength) || Double.isInfinite(pathLength)) {
            intersectPoint.setLocation(x1, y1);
            return true;
        }
        // The search starts at the midpoint; every pass halves both the step and the remaining
        // length.
        double dx = (x2 - x1) / 2;
        double dy = (y2 - y1) / 2;
        double px = x1 + dx;
        double py = y1 + dy;
        boolean fixedInside = containsPoint(x1, y1);
        // keep halving the step until it is small enough
        while (pathLength > 0.1) {
            pathLength /= 2;
            dx /= 2;
            dy /= 2;
            // A probe on the fixed point's side of the boundary moves toward (x2, y2); a probe on
            // the other side moves back toward (x1, y1).
            if (containsPoint(px, py) == fixedInside) {
                px += dx;
                py += dy;
            } else {
                px -= dx;
                py -= dy;
            }
        }
        intersectPoint.setLocation(px, py);
        return true;
    }

    /**
     * Adjusts the specified rectangle to include the bounds of this figure
     * if the figure lies in the given layer.
     */
    public void includeBoundsForLayer(Rectangle2D frame, byte layer) {
        if (layer == getLayer()) {
            includeBounds(frame);
        }
    }

    /**
     * Adjusts the specified rectangle to include the bounds of this figure,
     * its children and its items.
     * @param frame the rectangle to adjust so that it contains this figure.
     */
    public void includeBounds(Rectangle2D frame) {
        includeSelfBounds(frame);
        includeChildBounds(frame);
        includeItemBounds(frame);
    }


    /**
     * Adjusts the specified rectangle to include the bounds of this figure.
     * An empty rectangle is replaced by the bounds.
     */
    protected void includeSelfBounds(Rectangle2D frame) {
        // A frame whose width is zero or less counts as empty and is replaced rather than united.
        if (frame.getWidth() <= 0) {
            frame.setFrame(left, top, width, height);
        } else {
            double minX = Math.min(left, frame.getX());
            double maxX = Math.max(left+width, frame.getX()+frame.getWidth());
            double minY = Math.min(top, frame.getY());
            frame.setFrame(minX, minY, maxX-minX,
                    Math.max(top+height, frame.getY()+frame.getHeight())-minY);
        }
    }


    /**
     * Adjusts the specified rectangle to include the bounds of the children.
     * @param result the rectangle to adjust.
     */
    protected void includeChildBounds(Rectangle2D result) {
        for (int i=children.size()-1; i>=0; --i) {
            Decoration decoration = (Decoration)children.get(i);
            decoration.includeBounds(result);
        }
    }

    /**
     * Adjusts the specified rectangle to include the bounds of the items.
     * @param result the rectangle to adjust.
     */
    protected void includeItemBounds(Rectangle2D result) {
        if (getItemCount() > 0) {
            for (Iterator it = itemIterator(); it.hasNext(); ) {
                PortCandidate item = (PortCandidate)it.next();
                item.includeBounds(result);
            }
        }
    }

    /**
     * Returns true if the given rectangle intersects the bounds of this
     * figure.
     *
     * @param x left coordinate of the rectangle.
     * @param y top coordinate of the rectangle.
     * @param w width of the rectangle.
     * @param h height of the rectangle.
     */
    public boolean intersectsRect(double x, double y, double w, double h) {
        // The edges count as inside, so a rectangle that only touches the bounds intersects.
        return x + w >= left && x <= left + width &&
                y + h >= top && y <= top + height;
    }

    /**
     * Returns true if this coordinate is inside the
     * blocks defined area.
     * @param ax coordinate of the point to test.
     * @param ay coordinate of the point to test.
     * @return true if the specified coordinate is inside the
     * bounds of this block.
     */
    public boolean containsPoint(double ax, double ay) {
        return ax >= left && ax <= left + width &&
                ay >= top && ay <= top + height;
    }

    /**
     * Returns true if the center of this figure lies inside the
     * given rectangle.
     * @param ax coordinate of the top-left corner.
     * @param ay coordinate of the top-left corner.
     * @param aw width of the rectangle.
     * @param ah height of the rectangle.
     */
    public boolean overlapsRect(double ax, double ay, double aw, double ah) {
        double cx = getCenterX();
        double cy = getCenterY();
        // Only the center is tested. A figure partly inside the rectangle counts exactly when its
        // center does.
        return cx <= ax+aw && cx >= ax && cy <= ay+ah && cy >= ay;
    }

    /**
     * Computes boundary points of this figure along grid lines.
     * Every vertical grid line is probed from the top and from the bottom,
     * every horizontal grid line from the left and from the right.
     * The center of the figure is added last.
     */
    public NodeList2 computeRoutePoints(double gridSize) {
        // Grid lines are aligned with the center. Width 50 and grid 10 give (int) 2.5 = 2, so
        // vertical lines run from cx - 20 to cx + 20 in steps of 10. gridSize must be positive,
        // since the loops advance by it.
        double x = getCenterX() - (int) (getWidth() / 2.0 / gridSize) * gridSize;
        double y = getCenterY() - (int) (getHeight() / 2.0 / gridSize) * gridSize;
        NodeList2 routePoints = new NodeList2();
        Point2D ulPoint = new Point2D.Double();
        // The probe step is a tenth of the height, and probes begin 1 unit inside the top and
        // bottom edges.
        double dr0 = getHeight() / 10.0d;

        // vertical grid lines
        while (x < left + width) {
            double py = getTop() + 1.0;
            while (py < getTop() + getHeight()) {
                // The first probe inside the figure is bisected against a point one step further
                // out; the break keeps at most one point per line and direction.
                if (containsPoint(x, py) && findBoundaryPoint(x, py, x, py - dr0, ulPoint)) {
                    routePoints.add(new Point2(ulPoint.getX(), ulPoint.getY()));
                    break;
                }
                py += dr0;
            }
            py = getTop() + getHeight() - 1.0;
            while (py > getTop()) {
                if (containsPoint(x, py) && findBoundaryPoint(x, py, x, py + dr0, ulPoint)) {
                    routePoints.add(new Point2(ulPoint.getX(), ulPoint.getY()));
                    break;
                }
                py -= dr0;
            }
            x += gridSize;
        }

        // horizontal grid lines
        double dx0 = getWidth() / 10.0d;
        while (y < top + height) {
            double px = getLeft() + 1.0;
            while (px < getLeft() + getWidth()) {
                if (containsPoint(px, y) && findBoundaryPoint(px, y, px - dx0, y, ulPoint)) {
                    routePoints.add(new Point2(ulPoint.getX(), ulPoint.getY()));
                    break;
                }
                px += dx0;
            }
            px = getLeft() + getWidth() - 1.0;
            while (px > getLeft()) {
                if (containsPoint(px, y) && findBoundaryPoint(px, y, px + dx0, y, ulPoint)) {
                    routePoints.add(new Point2(ulPoint.getX(), ulPoint.getY()));
                    break;
                }
                px -= dx0;
            }
            y += gridSize;
        }
        // The center is always added last, so the list is never empty.
        routePoints.add(new Point2(getCenterX(), getCenterY())); // add self as a route point
        return routePoints;
    }

    /**
     * Paints the main visual content of the figure.
     */
    protected abstract void paintContent(Graphics2D gfx);

    /**
     * Paints the selection handles.
     */
    public void paintHandles(Graphics2D gfx) {
        gfx.setColor(highlightColor);
        double w = width/2.0;
        double h = height/2.0;

        // The rectangle is shared, so all four fields are set here before the first fill.
        Rectangle2D.Double outline = SharedShapes.getInstance().rect;
        outline.height = 5.0;
        outline.width = 5.0;
        // Eight 5 by 5 squares are drawn: the left column top to bottom, then the middle column
        // bottom and top, then the right column top to bottom. Their offsets match the hit limits
        // in getHandleAt.
        outline.x = left - 6.0;
        outline.y = top - 6.0;

        gfx.fill(outline);

        // Subtracting 2 places the square from center - 2 to center + 3.
        outline.y = top + h - 2.0;
        gfx.fill(outline);

        outline.y = top + height + 2.0;
        gfx.fill(outline);

        outline.x = left + w - 2.0;
        gfx.fill(outline);

        outline.y = top - 6.0;
        gfx.fill(outline);

        outline.x = left + width + 2.0;
        gfx.fill(outline);

        outline.y = top + h - 2.0;
        gfx.fill(outline);

        outline.y = top + height + 2.0;
        gfx.fill(outline);
    }

    /**
     * Paints the content of this figure if it lies in the given layer.
     * @param gfx the graphics surface to paint on.
     * @param layer the layer being painted.
     */
    public void paintContentForLayer(Graphics2D gfx, byte layer) {
        if (layer==getLayer())
            paintSafely(gfx);
    }

    /**
     * Paints this figure with its items and children if it lies in the
     * given layer.
     * @param gfx the graphics surface to paint on.
     * @param layer the layer being painted.
     */
    public void paintSelfForLayer(Graphics2D gfx, byte layer) {
        if (layer==getLayer())
            paintSelf(gfx);
    }

    /**
     * Paints the fill and border of the figure, then its items and its
     * children, as far as the rendering hints allow.
     */
    public void paintSelf(Graphics2D gfx) {
        if (isEmpty()) {
            return;
        }
        paintFill(gfx);
        // required is true, so items and children are painted only when their hint is switched on
        // explicitly.
        if (shouldPaintItems(gfx, true))
            paintItems(gfx);
        if (shouldPaintChildren(gfx, true))
            paintChildren(gfx);
    }

    /**
     * Fills the bounds of the figure and draws its border.
     * Selected figures are filled with the handle color.
     */
    void paintFill(Graphics2D gfx) {
        // A selected figure is filled with handleColor instead of its fill color whenever the
        // selection fill hint allows it.
        if (shouldFill(this, gfx)) {
            gfx.setColor(handleColor);
            // Coordinates are truncated to int before painting.
            gfx.fillRect((int)left, (int)top, (int)width, (int)height);
        } else if (fillColor != null) {
            gfx.setColor(this.fillColor);
            gfx.fillRect((int)left, (int)top, (int)width, (int)height);
        }

        if (this.borderColor != null) {
            gfx.setColor(this.borderColor);
            gfx.drawRect((int)left, (int)top, (int)width, (int)height);
        }
    }

    /**
     * Performs the painting safely.
     * The method calls {@link #paintContent} and restores
     * the current color and stroke afterwards.
     */
    public void paintSafely(Graphics2D gfx) {
        if (isEmpty()) {
            return;
        }
        // get current attrs
        Color oldb = gfx.getColor();
        Stroke oldS = gfx.getStroke();

        paintContent(gfx);

        // restore old attrs
        gfx.setColor(oldb);
        gfx.setStroke(oldS);
    }

    /**
     * Returns true if the figure has no area or is hidden.
     */
    boolean isEmpty() {
        // Zero or negative width or height counts as empty, and nothing is painted.
        return width <= 0 || height <= 0 || !isVisible();
    }

    /**
     * Paints this figure's children.
     */
    public void paintChildren(Graphics2D gfx) {
        for (int i=0; i < children.size(); i++) {
            Decoration o = getChild(i);
            o.paintSafely(gfx);
        }
    }

    /**
     * Paints the items of this figure.
     */
    public void paintItems(Graphics2D gfx) {
        if (getItemCount() > 0) {
            for (Iterator it = itemIterator(); it.hasNext(); ) {
                PortCandidate cc = (PortCandidate)it.next();
                cc.paintSafely(gfx);
            }
        }
    }

    static boolean shouldFill(Figure node, Graphics2D gfx) {
        return node.isSelected() && RenderHints.isSelectionFillEnabled(gfx);
    }

    /**
     * Predicate that determines from the rendering hints whether the
     * children are painted. If required is set, the hint must be switched
     * on explicitly; otherwise anything but switched off will do.
     */
    static boolean shouldPaintChildren(Graphics2D gfx, boolean required) {
        Object hint = gfx.getRenderingHint(RenderHints.KEY_CHILD_PAINTING);
        if (required) {
            return RenderHints.CHILD_PAINTING_ON.equals(hint);
        }
        return !RenderHints.CHILD_PAINTING_OFF.equals(hint);
    }

    /**
     * Predicate that determines from the rendering hints whether the
     * items are painted. If required is set, the hint must be switched
     * on explicitly; otherwise anything but switched off will do.
     */
    static boolean shouldPaintItems(Graphics2D gfx, boolean required) {
        Object hint = gfx.getRenderingHint(RenderHints.KEY_ITEM_PAINTING);
        if (required) {
            return RenderHints.ITEM_PAINTING_ON.equals(hint);
        }
        return !RenderHints.ITEM_PAINTING_OFF.equals(hint);
    }

    /**
     * Tells all items of this figure to update themselves.
     */
    protected void notifyItemsChanged() {
        if (getItemCount() > 0) {
            for (Iterator it = itemIterator(); it.hasNext(); ) {
                PortCandidate cc = (PortCandidate)it.next();
                cc.update();
            }
        }
    }

    /**
     * Invalidates the paths of all edges attached to this node.
     */
    public void updateConnections() {
        // A figure without a document has no edges to update.
        if (document == null) {
            return;
        }
        // Each ElementId here is cast to EdgeEndpoint; an edge without a realizer is skipped.
        for (ElementId j1 = document.firstOutEdge(); j1 != null; j1 = j1.nextOutEdge()) {
            EdgeRealizer e = ((EdgeEndpoint)j1).realizer;
            if (e != null)
                e.invalidatePath();
        }
        for (ElementId j1 = document.firstInEdge(); j1 != null; j1 = j1.nextInEdge()) {
            EdgeRealizer e = ((EdgeEndpoint)j1).realizer;
            if (e != null)
                e.invalidatePath();
        }
    }

    /**
     * Writes the state of this Figure to the serialization stream.
     */
    public void writeState(ObjectOutputStream arg) throws IOException {
        // Format version; the case with the same number in readState must read the fields in
        // exactly this order.
        arg.writeByte(4);
        arg.writeInt(children.size());
        for (int i=0; i < children.size(); i++) {
            getChild(i).writeState(arg);
        }
        arg.writeObject(fillColor);
        arg.writeObject(borderColor);
        arg.writeObject(shadowColor);
        // Geometry is written as float, so doubles lose precision in a round trip; 0.1 comes back
        // as 0.10000000149011612.
        arg.writeFloat((float)width);
        arg.writeFloat((float)height);
        arg.writeFloat((float)left);
        arg.writeFloat((float)top);
        arg.writeBoolean(transparent);
        LineStyle.write(arg, style);
        arg.writeBoolean(isVisible());
    }

    /**
     * Reads the state of this Figure from the object stream.
     * Format versions 0 to 4 are supported.
     *
     * @throws java.io.IOException an input output error occurred.
     * @throws ClassNotFoundException a class could not be loaded.
     */
    public void readState(ObjectInputStream arg) throws IOException, ClassNotFoundException {
        int numchild;
        Decoration decoration;
        // The leading byte is the format version. writeState always writes 4; versions 0 to 3 are
        // older layouts that can still be read, and any other value raises FormatException.
        switch (arg.readByte()) {
            case 0:
                children = new ArrayList(1);
                decoration = createChild();
                decoration.readState(arg);
                setSingleChild(decoration);
                fillColor = (Color)arg.readObject();
                borderColor = (Color)arg.readObject();
                // Java evaluates arguments left to right, so the first float read is the width and
                // the second the height. This matches the width, height, left, top order written
                // by writeState.
                setSize(arg.readFloat(), arg.readFloat());
                // Position comes after setSize because setSize moves left and top to keep the
                // center fixed; setting the stored corner last makes it exact.
                setPosition(arg.readFloat(), arg.readFloat());
                this.transparent = arg.readBoolean();
                // Versions 0 to 2 store the line style as two raw bytes instead of going through
                // LineStyle.read.
                style = LineStyle.valueOf(arg.readByte(), arg.readByte());
                break;

            case 1:
                children = new ArrayList(1);
                decoration = createChild();
                decoration.readState(arg);
                setSingleChild(decoration);
                fillColor = (Color)arg.readObject();
                borderColor = (Color)arg.readObject();
                this.shadowColor = (Color)arg.readObject();
                setSize(arg.readFloat(), arg.readFloat());
                setPosition(arg.readFloat(), arg.readFloat());
                this.transparent = arg.readBoolean();
                style = LineStyle.valueOf(arg.readByte(), arg.readByte());
                break;

            case 2:
                numchild = arg.readInt();
                children = new ArrayList(numchild);
                for (int i=0; i < numchild; i++) {
                    decoration = createChild();
                    // The child is attached before it reads its state, so its owner is already
                    // this figure while reading.
                    addChild(decoration);
                    decoration.readState(arg);
                }
                this.fillColor = (Color)arg.readObject();
                this.borderColor = (Color)arg.readObject();
                this.shadowColor = (Color)arg.readObject();
                setSize(arg.readFloat(), arg.readFloat());
                setPosition(arg.readFloat(), arg.readFloat());
                this.transparent = arg.readBoolean();
                style = LineStyle.valueOf(arg.readByte(), arg.readByte());
                break;

            case 3:
                numchild = arg.readInt();
                children = new ArrayList(numchild);
                for (int i=0; i < numchild; i++) {
                    decoration = createChild();
                    addChild(decoration);
                    decoration.readState(arg);
                }
                this.fillColor = (Color)arg.readObject();
                this.borderColor = (Color)arg.readObject();
                this.shadowColor = (Color)arg.readObject();
                setSize(arg.readFloat(), arg.readFloat());
                setPosition(arg.readFloat(), arg.readFloat());
                this.transparent = arg.readBoolean();
                style = LineStyle.read(arg);
                break;

            case 4:
                numchild = arg.readInt();
                children = new ArrayList(numchild);
                for (int i=0; i < numchild; i++) {
                    decoration = createChild();
                    addChild(decoration);
                    decoration.readState(arg);
                }
                this.fillColor = (Color)arg.readObject();
                this.borderColor = (Color)arg.readObject();
                this.shadowColor = (Color)arg.readObject();
                setSize(arg.readFloat(), arg.readFloat());
                setPosition(arg.readFloat(), arg.readFloat());
                this.transparent = arg.readBoolean();
                style = LineStyle.read(arg);
                // Only version 4 stores the visible flag; older streams leave the current value
                // unchanged.
                this.visible = arg.readBoolean();
                break;

            default:
                throw new FormatException();
        }
        // The layer is not part of the stream, so every figure read ends up in layer 0.
        this.layer = 0;
    }

    /**
     * For internal use only!
     */
    void setDocument(Document2 doc) {
        document = doc;
        // After attaching, the items update and every attached edge path is invalidated against
        // the new document.
        notifyItemsChanged();
        updateConnections();
    }

    /**
     * For internal use only!
     */
    Graph getGraph() {
        if (document != null) {
            // The config is cast to Graph without a check, unlike in refreshBounds.
            return (Graph)document.getGraph();
        }
        return null;
    }
}

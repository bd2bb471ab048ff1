package app.dragdrop;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A Swing component that shows a Graph. A point of the view is (world - viewPoint) * zoom, where
 * the view point is the world point at the top left corner. The view paints the graph, then its
 * entities, and hands its mouse events to its tools. Its children, such as the navigation panel,
 * lie over the graph at the top left. The view is its own canvas: the four canvas getters
 * return the view itself. It fires "Zoom" (Double), "ViewPoint" (Point2D) and "Bounds"
 * (Rectangle) property changes.
 */
public class EditorView extends JPanel implements Resource {

    private final Graph graph;
    private final ViewModel model;
    private final Renderer renderer = new GraphRenderer();
    private double zoom = 1.0;
    private double viewX;
    private double viewY;
    private boolean snapToGrid;
    /** Until a caller sets another, the nodes under the point; mode 1 asks for nodes alone. */
    private HitTester hitTester = new HitTester() {
        public HitInfo hitTest(double x, double y, int mode, boolean firstOnly) {
            return new HitInfo(EditorView.this, x, y, firstOnly, mode == 1 ? HitInfo.NODES : mode);
        }
    };
    private final List tools = new ArrayList();
    private final List primaryEntities = new ArrayList();
    private final List secondaryEntities = new ArrayList();

    /**
     * Shows the graph and becomes its current view.
     */
    public EditorView(Graph graph) {
        super(new FlowLayout(FlowLayout.LEADING));
        this.graph = graph;
        this.model = new ViewModel(this);
        setBackground(Color.white);
        setFocusable(true);
        graph.setCurrent(this);
    }

    public Graph getGraph() {
        return graph;
    }

    public ViewModel getModel() {
        return model;
    }

    public JComponent getComponent() {
        return this;
    }

    public JComponent getCanvas() {
        return this;
    }

    public JComponent getCanvasComponent() {
        return this;
    }

    public JComponent getViewComponent() {
        return this;
    }

    public double toWorldX(int x) {
        return x / zoom + viewX;
    }

    public double toWorldY(int y) {
        return y / zoom + viewY;
    }

    public int toViewX(double x) {
        return (int)Math.round((x - viewX) * zoom);
    }

    public int toViewY(double y) {
        return (int)Math.round((y - viewY) * zoom);
    }

    public double getZoom() {
        return zoom;
    }

    /**
     * Zooms about the centre of the view.
     */
    public void setZoom(double zoom) {
        Point2D center = getCenter();
        double old = this.zoom;
        this.zoom = zoom;
        setCenter(center.getX(), center.getY());
        firePropertyChange("Zoom", new Double(old), new Double(zoom));
        repaint();
    }

    public Point2D getViewPoint() {
        return new Point2D.Double(viewX, viewY);
    }

    public void setViewPoint(double x, double y) {
        Point2D old = getViewPoint();
        viewX = x;
        viewY = y;
        firePropertyChange("ViewPoint", old, getViewPoint());
        repaint();
    }

    /**
     * Sets zoom and view point in one step; the change is not animated.
     */
    public void zoomTo(double zoom, Point2D viewPoint, boolean animate) {
        setZoom(zoom);
        setViewPoint(viewPoint.getX(), viewPoint.getY());
    }

    /**
     * The world point at the centre of the view.
     */
    public Point2D getCenter() {
        return new Point2D.Double(viewX + getWidth() / (2 * zoom), viewY + getHeight() / (2 * zoom));
    }

    public void setCenter(double x, double y) {
        setViewPoint(x - getWidth() / (2 * zoom), y - getHeight() / (2 * zoom));
    }

    /**
     * Zooms and moves the view so that the whole graph shows, with a margin of 10 pixels. The
     * change is not animated.
     */
    public void fitContent(boolean animate) {
        Rectangle bounds = graph.getBounds();
        if (bounds.width < 0 || getWidth() <= 20 || getHeight() <= 20)
            return;
        double z = Math.min((getWidth() - 20) / Math.max(bounds.getWidth(), 1),
            (getHeight() - 20) / Math.max(bounds.getHeight(), 1));
        setZoom(z);
        setCenter(bounds.getCenterX(), bounds.getCenterY());
    }

    public void setBounds(int x, int y, int width, int height) {
        Rectangle old = getBounds();
        super.setBounds(x, y, width, height);
        firePropertyChange("Bounds", old, getBounds());
    }

    public boolean isSnapToGrid() {
        return snapToGrid;
    }

    public void setSnapToGrid(boolean snapToGrid) {
        this.snapToGrid = snapToGrid;
    }

    public HitTester getHitTester() {
        return hitTester;
    }

    public void setHitTester(HitTester hitTester) {
        this.hitTester = hitTester;
    }

    /**
     * Attaches the tool: it gets the mouse events of the canvas from now on.
     */
    public void addTool(BaseTool tool) {
        tool.view = this;
        tools.add(tool);
        addMouseListener(tool);
        addMouseMotionListener(tool);
    }

    /**
     * The attached tools, in the order they were added.
     */
    public Iterator getItems() {
        return tools.iterator();
    }

    /**
     * Adds a drawable that is painted above the graph.
     */
    public void addEntity(Entity entity) {
        primaryEntities.add(entity);
        repaint();
    }

    public void removeEntity(Entity entity) {
        primaryEntities.remove(entity);
        repaint();
    }

    /**
     * The drawables painted above the graph.
     */
    public Collection getPrimaryEntities() {
        return primaryEntities;
    }

    /**
     * The drawables painted under the graph; callers add to this collection.
     */
    public Collection getSecondaryEntities() {
        return secondaryEntities;
    }

    public void refresh() {
        repaint();
    }

    public void updateView() {
        repaint();
    }

    public void run() {
        updateView();
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D)g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.scale(zoom, zoom);
        g2.translate(-viewX, -viewY);
        for (int i = 0; i < secondaryEntities.size(); i++)
            ((Entity)secondaryEntities.get(i)).paint(g2);
        renderer.paint(g2, graph);
        for (int i = 0; i < primaryEntities.size(); i++)
            ((Entity)primaryEntities.get(i)).paint(g2);
        g2.dispose();
    }

}

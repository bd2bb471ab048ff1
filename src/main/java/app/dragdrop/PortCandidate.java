package app.dragdrop;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import app.geom.Point2;
import app.list.Cursor2;
import app.list.Document2;
import app.list.EdgeList;
import app.list.ElementId;

/**
 * A port of a node figure: a point on or in the figure where edge ends attach. Its place is a
 * model parameter, the offset from the owner's center in units of half the owner's width and
 * height, so a port on the border stays there when the figure is resized. An edge end uses the
 * port whose data object (Figure.getItemData) is the realizer's beginData or endData.
 */
public class PortCandidate {
    private static final double SIZE = 6;
    private static final Color COLOR = Color.darkGray;

    private Figure owner;
    private Parameter parameter = Model.DEFAULT.createParameter(0, 0);

    public PortCandidate() {
    }

    public PortCandidate copy() {
        PortCandidate copy = new PortCandidate();
        copy.parameter = parameter;
        return copy;
    }

    public void setOwner(Figure owner) {
        this.owner = owner;
    }

    public Figure getOwner() {
        return owner;
    }

    public Parameter getModelParameter() {
        return parameter;
    }

    public void setModelParameter(Parameter parameter) {
        this.parameter = parameter;
        if (owner != null) {
            owner.updateConnections();
        }
    }

    /**
     * The port's absolute position.
     */
    public Point2 getPosition() {
        Point2 offset = getLocation(this);
        if (owner == null) {
            return offset;
        }
        return new Point2(owner.getCenterX() + offset.x, owner.getCenterY() + offset.y);
    }

    /**
     * The owner's size has changed; ports keep their parameter, so nothing is stored here.
     */
    public void update() {
    }

    public void includeBounds(Rectangle2D frame) {
        Point2 p = getPosition();
        Rectangle2D.Double r = new Rectangle2D.Double(p.x - SIZE / 2, p.y - SIZE / 2, SIZE, SIZE);
        if (frame.getWidth() <= 0) {
            frame.setFrame(r);
        } else {
            frame.add(r);
        }
    }

    public void paintSafely(Graphics2D gfx) {
        Color old = gfx.getColor();
        Point2 p = getPosition();
        gfx.setColor(COLOR);
        gfx.fill(new Rectangle2D.Double(p.x - SIZE / 2, p.y - SIZE / 2, SIZE, SIZE));
        gfx.setColor(old);
    }

    /**
     * The edges that leave the owner's node at this port.
     */
    public Cursor2 sourceEdges() {
        return collect(true, false);
    }

    /**
     * The edges that enter the owner's node at this port.
     */
    public Cursor2 targetEdges() {
        return collect(false, true);
    }

    /**
     * The edges with an end at this port; a self-loop with both ends here is listed once.
     */
    public Cursor2 edges() {
        return collect(true, true);
    }

    private Cursor2 collect(boolean sources, boolean targets) {
        EdgeList list = new EdgeList();
        Document2 node = owner == null ? null : owner.getDocument();
        if (node != null) {
            Object data = owner.getItemData(this);
            for (ElementId e = node.firstOutEdge(); sources && e != null; e = e.nextOutEdge()) {
                if (((EdgeEndpoint) e).realizer.beginData == data) {
                    list.add(e);
                }
            }
            for (ElementId e = node.firstInEdge(); targets && e != null; e = e.nextInEdge()) {
                if (((EdgeEndpoint) e).realizer.endData == data && !list.contains(e)) {
                    list.add(e);
                }
            }
        }
        return list.edges();
    }

    /**
     * The port at the source (or target) end of the edge, or null.
     */
    public static PortCandidate forEdge(Graph graph, ElementId edge, boolean source) {
        EdgeRealizer realizer = graph.getEdgeRealizer(edge);
        return source ? sourcePortOf(realizer) : targetPortOf(realizer);
    }

    public static PortCandidate sourcePortOf(EdgeRealizer realizer) {
        Figure figure = realizer.getFigure(true);
        return figure == null ? null : figure.findItemByData(realizer.beginData);
    }

    public static PortCandidate targetPortOf(EdgeRealizer realizer) {
        Figure figure = realizer.getFigure(false);
        return figure == null ? null : figure.findItemByData(realizer.endData);
    }

    /**
     * The port's offset from its owner's center, the frame of edge end points.
     */
    public static Point2 getLocation(PortCandidate port) {
        return port.parameter.getModel().getOffset(port.owner, port.parameter);
    }

    /**
     * Moves the port to the given offset from its owner's center.
     */
    public static void setLocation(PortCandidate port, Point2 offset) {
        port.setModelParameter(port.parameter.getModel().createParameter(port.owner, offset));
    }

    /**
     * Places ports relative to the owner's half width and height.
     */
    public static class Model {
        public static final Model DEFAULT = new Model();

        public Parameter createParameter(double rx, double ry) {
            return new Parameter(this, rx, ry);
        }

        /**
         * The parameter that puts a port at the given offset from the figure's center.
         */
        public Parameter createParameter(Figure figure, Point2 offset) {
            double w = figure == null ? 0 : figure.getWidth() / 2;
            double h = figure == null ? 0 : figure.getHeight() / 2;
            return createParameter(w > 0 ? offset.x / w : 0, h > 0 ? offset.y / h : 0);
        }

        public Point2 getOffset(Figure figure, Parameter p) {
            if (figure == null) {
                return Point2.ORIGIN;
            }
            return new Point2(p.rx * figure.getWidth() / 2, p.ry * figure.getHeight() / 2);
        }
    }

    /**
     * An immutable place of a port under its model.
     */
    public static class Parameter {
        private final Model model;
        final double rx;
        final double ry;

        Parameter(Model model, double rx, double ry) {
            this.model = model;
            this.rx = rx;
            this.ry = ry;
        }

        public Model getModel() {
            return model;
        }
    }
}

package app.dragdrop;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.Iterator;

import app.geom.Point2;
import app.layout.EdgeLayout;
import app.list.NodeList2;

/**
 * The default edge realizer: the look and geometry of an edge. Its end points are offsets from
 * the centers of the end nodes (the origin means "clip at the node's border"), its bends are
 * absolute points. beginData and endData bind the ends to ports: each holds the data object of
 * a port of the end node's figure, or null.
 */
public class EdgeRealizer extends Connection implements EdgeLayout {
    public Object beginData;
    public Object endData;
    EdgeEndpoint edge;
    private Point2 sourcePoint = Point2.ORIGIN;
    private Point2 targetPoint = Point2.ORIGIN;
    private NodeList2 bends = new NodeList2();
    private Color lineColor = Color.black;
    private LineStyle style = LineStyle.DEFAULT;
    private byte layer;
    private GeneralPath path;

    public EdgeRealizer() {
    }

    /**
     * Copies the looks, labels, end points and bends; the copy is bound to no edge and no port.
     */
    public EdgeRealizer(EdgeRealizer other) {
        super(other);
        sourcePoint = other.sourcePoint;
        targetPoint = other.targetPoint;
        bends.addAll(other.bends);
        lineColor = other.lineColor;
        style = other.style;
        layer = other.layer;
    }

    public EdgeRealizer createCopy() {
        return new EdgeRealizer(this);
    }

    public Color getLineColor() {
        return lineColor;
    }

    public void setLineColor(Color color) {
        lineColor = color;
    }

    public byte getLayer() {
        return layer;
    }

    public void setLayer(byte layer) {
        this.layer = layer;
    }

    public Point2 getSourcePoint() {
        return sourcePoint;
    }

    public void setSourcePoint(Point2 p) {
        sourcePoint = p;
        invalidatePath();
    }

    public Point2 getTargetPoint() {
        return targetPoint;
    }

    public void setTargetPoint(Point2 p) {
        targetPoint = p;
        invalidatePath();
    }

    /**
     * A copy of the bends, absolute points in order from source to target.
     */
    public NodeList2 getPoints() {
        return new NodeList2(bends);
    }

    public void setPoints(NodeList2 points) {
        bends = new NodeList2(points);
        invalidatePath();
    }

    /**
     * Binds the source end to a port of the source node's figure, or unbinds it with null.
     */
    public void setSourcePort(PortCandidate port) {
        beginData = port == null ? null : port.getOwner().getItemData(port);
        invalidatePath();
    }

    public void setTargetPort(PortCandidate port) {
        endData = port == null ? null : port.getOwner().getItemData(port);
        invalidatePath();
    }

    Figure getFigure(boolean source) {
        if (edge == null || edge.getGraph() == null) {
            return null;
        }
        return ((Graph) edge.getGraph()).getFigureFor(source ? edge.source() : edge.target());
    }

    public void invalidatePath() {
        path = null;
    }

    /**
     * The polyline from source to target through the bends, computed again after each change.
     * An end at the node center is clipped at the node's border. Null for an unbound realizer.
     */
    public GeneralPath getPath() {
        Figure s = getFigure(true);
        Figure t = getFigure(false);
        if (path != null || s == null || t == null) {
            return path;
        }
        Point2D.Double start = new Point2D.Double(s.getCenterX() + sourcePoint.x, s.getCenterY() + sourcePoint.y);
        Point2D.Double end = new Point2D.Double(t.getCenterX() + targetPoint.x, t.getCenterY() + targetPoint.y);
        Point2 first = bends.isEmpty() ? new Point2(end.x, end.y) : (Point2) bends.get(0);
        Point2 last = bends.isEmpty() ? new Point2(start.x, start.y) : (Point2) bends.get(bends.size() - 1);
        // A node whose center is the next point gives no direction to clip in.
        if (sourcePoint.equals(Point2.ORIGIN) && start.distance(first.x, first.y) > 0) {
            s.clipLineToBounds(start.x, start.y, first.x, first.y, start);
        }
        if (targetPoint.equals(Point2.ORIGIN) && end.distance(last.x, last.y) > 0) {
            t.clipLineToBounds(end.x, end.y, last.x, last.y, end);
        }
        path = new GeneralPath();
        path.moveTo((float) start.x, (float) start.y);
        for (Iterator it = bends.iterator(); it.hasNext(); ) {
            Point2 p = (Point2) it.next();
            path.lineTo((float) p.x, (float) p.y);
        }
        path.lineTo((float) end.x, (float) end.y);
        return path;
    }

    /**
     * Draws the path and the first label at the middle of the path's box.
     */
    public void paint(Graphics2D gfx) {
        GeneralPath p = getPath();
        if (p == null || lineColor == null) {
            return;
        }
        Color oldColor = gfx.getColor();
        Stroke oldStroke = gfx.getStroke();
        gfx.setColor(lineColor);
        gfx.setStroke(style);
        gfx.draw(p);
        if (labelCount() > 0) {
            gfx.drawString(getLabelText(), (float) p.getBounds2D().getCenterX(), (float) p.getBounds2D().getCenterY());
        }
        gfx.setColor(oldColor);
        gfx.setStroke(oldStroke);
    }
}

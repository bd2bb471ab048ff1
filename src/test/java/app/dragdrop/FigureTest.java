/*
 * Tests a GraphBuilder figure: geometry, boundary points, resize handles, ports and painting. It
 * also covers saving and reading its state in the current and an older format, and copying it with
 * its ports. The stream tests write with ObjectOutputStream and read the bytes back through in().
 */
package app.dragdrop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import app.io.tgf.FormatException;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Test;

class FigureTest {

    /**
     * Wraps the bytes written so far in a new input stream for readState.
     */
    private static ObjectInputStream in(ByteArrayOutputStream bytes) throws IOException {
        return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    @Test
    void geometryHandlesLabelPortsAndPainting() {
        GraphBuilder f = new GraphBuilder();
        f.setCenter(50, 40);
        f.setSize(40, 20);
        // Centre (50, 40) with size 40 by 20 gives left 50 − 20 = 30 and top 40 − 10 = 30.
        assertEquals(30, f.getLeft());
        assertEquals(30, f.getTop());
        assertEquals(50, f.getCenterX());
        // the boundary is found with the inside point given first or second
        java.awt.geom.Point2D.Double p = new java.awt.geom.Point2D.Double();
        // The segment from the centre to x = 100 leaves the box at its right edge, 50 + 20 = 70,
        // whichever end is passed first.
        assertTrue(f.findBoundaryPoint(50, 40, 100, 40, p));
        assertEquals(70, p.x, 0.1);
        assertTrue(f.findBoundaryPoint(100, 40, 50, 40, p));
        assertEquals(70, p.x, 0.1);
        f.setLabel("A");
        assertEquals("A", f.getLabel());

        // Handles are hit only when the figure is selected: (27, 27) is near the top-left corner
        // (30, 30), (73, 40) is near the right edge at 70, and the centre is not a handle.
        assertEquals(Figure.HANDLE_OUTSIDE, f.getHandleAt(27, 27));
        f.setSelected(true);
        assertEquals(Figure.HANDLE_NORTH_WEST, f.getHandleAt(27, 27));
        assertEquals(Figure.HANDLE_EAST, f.getHandleAt(73, 40));
        assertEquals(Figure.HANDLE_OUTSIDE, f.getHandleAt(50, 40));
        f.setSelected(false);

        PortCandidate port = new PortCandidate();
        f.addPort(port);
        // Offset (20, 0) from the centre puts the port on the right edge at (70, 40); widening to
        // 60 moves it to the new edge, 50 + 30 = 80.
        PortCandidate.setLocation(port, new app.geom.Point2(20, 0));
        assertEquals(new app.geom.Point2(70, 40), port.getPosition());
        f.setSize(60, 20);
        assertEquals(new app.geom.Point2(80, 40), port.getPosition());

        BufferedImage image = new BufferedImage(100, 80, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 100, 80);
        g.setRenderingHint(RenderHints.KEY_ITEM_PAINTING, RenderHints.ITEM_PAINTING_ON);
        f.setFillColor(Color.red);
        // The box spans x 30 to 70 and y 30 to 50: (40, 35) is fill, (50, 30) is on the top
        // border, (5, 5) is untouched, and (80, 40), right of the box, comes out dark gray.
        f.paintSelf(g);
        assertEquals(Color.red.getRGB(), image.getRGB(40, 35));
        assertEquals(Color.darkGray.getRGB(), image.getRGB(80, 40));
        assertEquals(Color.black.getRGB(), image.getRGB(50, 30));
        assertEquals(Color.white.getRGB(), image.getRGB(5, 5));
        f.setSelected(true);
        // Once the figure is selected, handles paint light gray at (16, 27), left of the box.
        f.paintHandles(g);
        assertEquals(Color.lightGray.getRGB(), image.getRGB(16, 27));
        g.setColor(Color.cyan);
        // paintSafely repaints the fill gray at (40, 35) and leaves the caller's colour, cyan, set
        // on the graphics.
        f.paintSafely(g);
        assertEquals(Color.gray.getRGB(), image.getRGB(40, 35));
        assertEquals(Color.cyan, g.getColor());
        g.dispose();
    }

    @Test
    void stateIsWrittenAndReadBack() throws IOException, ClassNotFoundException {
        GraphBuilder f = new GraphBuilder();
        f.setBounds(10, 20, 40, 30);
        f.setLabel("saved");
        f.setFillColor(Color.green);
        f.setStyle(LineStyle.create(3, LineStyle.LINE_TYPE_DASHED));
        f.setVisible(false);
        f.setLayer((byte) 2);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        f.writeState(out);
        out.close();

        GraphBuilder g = new GraphBuilder();
        g.readState(in(bytes));
        // Bounds, label, fill, style and visibility survive the round trip, and the style comes
        // back as the same instance; layer 2 is not kept and reads back as 0.
        assertEquals(f.getBounds(), g.getBounds());
        assertEquals("saved", g.getLabel());
        assertEquals(Color.green, g.getFillColor());
        assertSame(f.getStyle(), g.getStyle());
        assertEquals(false, g.isVisible());
        assertEquals(0, g.getLayer());
    }

    @Test
    void oldFormatIsReadAndUnknownFormatRefused() throws IOException, ClassNotFoundException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        // Format byte 0 is followed by the label's state, the fill and border colours, four
        // floats, the transparent flag, and the line width and type bytes.
        out.writeByte(0);
        Decoration label = new Decoration();
        label.setLabel("old");
        label.writeState(out);
        out.writeObject(Color.blue);
        out.writeObject(null);
        out.writeFloat(40);
        out.writeFloat(20);
        out.writeFloat(5);
        out.writeFloat(6);
        out.writeBoolean(true);
        out.writeByte(2);
        out.writeByte(LineStyle.LINE_TYPE_DOTTED);
        out.close();

        GraphBuilder g = new GraphBuilder();
        g.readState(in(bytes));
        assertEquals("old", g.getLabel());
        // The floats are read as width, height, x and y, which gives bounds at (5, 6) sized 40 by
        // 20; the null border colour stays null.
        assertEquals(new java.awt.geom.Rectangle2D.Double(5, 6, 40, 20), g.getBounds());
        assertNull(g.getBorderColor());
        assertTrue(g.isTransparent());
        assertSame(LineStyle.valueOf((byte) 2, LineStyle.LINE_TYPE_DOTTED), g.getStyle());

        bytes = new ByteArrayOutputStream();
        out = new ObjectOutputStream(bytes);
        // Format byte 5 is not accepted, and readState throws FormatException.
        out.writeByte(5);
        out.close();
        try {
            g.readState(in(bytes));
            fail("format 5 read");
        } catch (FormatException expected) {
        }
    }

    @Test
    void copyKeepsPortDataSoEdgesFindThePortOnTheCopy() {
        Graph graph = new Graph();
        GraphBuilder a = new GraphBuilder();
        PortCandidate port = new PortCandidate();
        a.addPort(port);
        EdgeRealizer r = graph.getEdgeRealizer(graph.createEdge(graph.createNode(a), graph.createNode()));
        r.setSourcePort(port);

        Figure copy = a.duplicate();
        // duplicate gives the copy its own port, which is still found through the edge's begin
        // data, while the edge itself keeps referring to the original port.
        assertNotEquals(port, copy.getItem(0));
        assertSame(copy.getItem(0), copy.findItemByData(r.beginData));
        assertSame(port, PortCandidate.sourcePortOf(r));
    }
}

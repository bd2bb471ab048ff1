/*
 * Tests dropping palette templates onto an editor view. It covers a real mouse drag in a window,
 * node drops that snap, join a group or split an edge, and edge templates that start an edge on a
 * node. It also covers the drag highlight for edge templates and dropping an item group. Each
 * dropped node is found afterwards through dropped().
 */
package app.dragdrop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.Robot;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import app.layout.ports.routing.PortRegion;
import app.list.Document2;
import app.list.ElementId;

class DropSupportTest {

    /**
     * Takes the new node to be the last one in node order; with no nodes, last stays null.
     */
    static Figure dropped(Graph graph) {
        Document2 last = null;
        for (app.list.NodeIterator it = graph.nodes(); it.ok(); it.next())
            last = it.node();
        return graph.getFigureFor(last);
    }

    @Test
    void aPaletteFigureDraggedOntoTheViewInAWindowBecomesANodeWhereItIsDropped() throws Exception {
        final Graph graph = new Graph();
        final EditorView view = new EditorView(graph);
        final GraphBuilder template = new GraphBuilder();
        template.setLabel("Box");
        final JList palette = new JList(new Object[] {template});
        final JFrame frame = new JFrame();
        // The drag recognizer, the frame and its layout are set up on the event thread.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                final DropSupport support = new DropSupport(view);
                final DragSource source = DragSource.getDefaultDragSource();
                source.createDefaultDragGestureRecognizer(palette, DnDConstants.ACTION_COPY, new DragGestureListener() {
                    public void dragGestureRecognized(DragGestureEvent e) {
                        support.startDrag(source, template, e, DragSource.DefaultCopyDrop);
                    }
                });
                frame.add(palette, BorderLayout.WEST);
                frame.add(view, BorderLayout.CENTER);
                frame.setBounds(0, 0, 500, 300);
                frame.setVisible(true);
            }
        });
        try {
            Robot robot = new Robot();
            robot.setAutoDelay(20);
            robot.waitForIdle();
            // The press starts 10 by 8 pixels inside the palette, on its only row, and the release
            // point is the world point (150, 120) mapped to view pixels.
            Point from = palette.getLocationOnScreen();
            Point to = view.getLocationOnScreen();
            from.translate(10, 8);
            to.translate(view.toViewX(150), view.toViewY(120));
            robot.mouseMove(from.x, from.y);
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            // Twenty small steps from the palette to the view let the drag gesture be recognized
            // and let the view receive drag events before the release.
            for (int i = 1; i <= 20; i++)
                robot.mouseMove(from.x + (to.x - from.x) * i / 20, from.y + (to.y - from.y) * i / 20);
            robot.delay(200);
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
            // The drop completes asynchronously, so the test polls up to 50 times at 100 ms for
            // the node.
            for (int i = 0; i < 50 && graph.nodeCount() == 0; i++)
                Thread.sleep(100);
            assertEquals(1, graph.nodeCount());
            Figure f = dropped(graph);
            // The node gets a copy of the template, carrying its label and centred at the drop
            // point within one unit.
            assertNotSame(template, f);
            assertEquals("Box", f.getLabel());
            assertEquals(150, f.getCenterX(), 1);
            assertEquals(120, f.getCenterY(), 1);
        } finally {
            // Disposed in finally so that a failing assertion does not leave the window open.
            frame.dispose();
        }
    }

    @Test
    void aDroppedFigureIsSnappedGoesIntoTheGroupItHitsAndSplitsTheEdgeUnderIt() {
        Graph graph = new Graph();
        EditorView view = new EditorView(graph);
        DropSupport support = new DropSupport();
        Figure template = new GraphBuilder();

        view.setSnapToGrid(true);
        view.setZoom(2);
        // With snapping on at zoom 2, a drop at (5.2, 8.9) lands centred at (6, 8).
        assertTrue(support.dropNode(view, template, 5.2, 8.9));
        assertEquals(6, dropped(graph).getCenterX(), 0);
        assertEquals(8, dropped(graph).getCenterY(), 0);
        view.setSnapToGrid(false);

        PortRegion region = new PortRegion(graph);
        Document2 group = region.createHandle(graph);
        graph.getFigureFor(group).setFrame(new java.awt.geom.Rectangle2D.Double(100, 100, 100, 100));
        // The group's frame spans 100 to 200 on both axes, so (190, 190) hits it and the new node
        // becomes its child.
        assertTrue(support.dropNode(view, template, 190, 190));
        assertSame(group, region.getParentNode(dropped(graph).getDocument()));
        // the drop keeps the group's box and its routed setting
        assertEquals(100, graph.getFigureFor(group).getWidth(), 0);
        assertTrue(graph.getFigureFor(group).getPortSettings().isRouted());

        Document2 a = SelectToolTest.node(graph, 300, 0).getDocument();
        Document2 b = SelectToolTest.node(graph, 500, 0).getDocument();
        graph.createEdge(a, b);
        support.setDropping(true);
        // With dropping set, a drop at (400, 1) lies on the edge from (300, 0) to (500, 0); that
        // edge is replaced by a to n and n to b, so the count goes from 1 to 2.
        assertTrue(support.dropNode(view, template, 400, 1));
        Document2 n = dropped(graph).getDocument();
        assertEquals(2, graph.edgeCount());
        assertSame(n, a.firstOutEdge().target());
        assertSame(n, b.firstInEdge().source());
    }

    @Test
    void anEdgeTemplateDroppedOnANodeStartsAnEdgeInItsStyleAndAFailedDropChangesNothing() {
        Graph graph = new Graph();
        Figure a = SelectToolTest.node(graph, 50, 50);
        Figure b = SelectToolTest.node(graph, 200, 50);
        EditorView view = new EditorView(graph);
        NodeHandler handler = new NodeHandler();
        view.addTool(handler);
        DropSupport support = new DropSupport();
        EdgeRealizer template = new EdgeRealizer();
        template.setLineColor(Color.red);
        EdgeRealizer standard = graph.getConnection();

        // (120, 120) hits no node, so the drop fails and the graph's default connection stays as
        // it was.
        assertFalse(support.simulateDrop(view, template, 120, 120));
        assertSame(standard, graph.getConnection());

        // On node a the drop succeeds without touching the default connection and leaves the
        // handler on its default tool; the press on b then completes an edge from a to b that
        // takes the template's red line.
        assertTrue(support.simulateDrop(view, template, 50, 50));
        assertSame(standard, graph.getConnection());
        assertSame(handler.getDefaultTool(), handler.getTool());
        handler.mousePressed(NodeHandlerTest.event(view, MouseEvent.MOUSE_PRESSED, 200, 50));
        assertEquals(1, graph.edgeCount());
        ElementId e = graph.firstEdge();
        assertSame(a.getDocument(), e.source());
        assertSame(b.getDocument(), e.target());
        assertEquals(Color.red, graph.getRealizer(e).getLineColor());
    }

    @Test
    void anEdgeTemplateDraggedInAfterANodeDragLeftShowsTheNodeUnderItWithOrWithoutAHitTester() {
        Graph graph = new Graph();
        Figure a = SelectToolTest.node(graph, 50, 50);
        EditorView view = new EditorView(graph);
        final DropSupport support = new DropSupport(view);
        support.setActive(true);
        final DataFlavor[] flavors = support.createEdgeTransferable(new EdgeRealizer()).getTransferDataFlavors();
        final DataFlavor[] nodeFlavors = support.createNodeTransferable(new GraphBuilder()).getTransferDataFlavors();
        DropTarget target = view.getDropTarget();
        Point[] points = {new Point(view.toViewX(50), view.toViewY(50)), new Point(view.toViewX(300), view.toViewY(300))};
        // Events 0 and 1 offer edge flavors at a's centre and at the empty point (300, 300); event
        // 2 offers node flavors at a's centre, because points[i % 2] reuses the first point.
        DropTargetDragEvent[] drags = new DropTargetDragEvent[3];
        for (int i = 0; i < 3; i++) {
            final DataFlavor[] offered = i < 2 ? flavors : nodeFlavors;
            drags[i] = new DropTargetDragEvent(target.getDropTargetContext(), points[i % 2], DnDConstants.ACTION_COPY,
                    DnDConstants.ACTION_COPY) {
                public DataFlavor[] getCurrentDataFlavors() {
                    return offered;
                }
            };
        }

        // a node drag that left the view again does not keep the edge drag from its listener
        target.dragEnter(drags[2]);
        target.dragExit(new DropTargetEvent(target.getDropTargetContext()));
        target.dragEnter(drags[0]);
        // The first primary entity is the highlight layer; its bounds cover a while the edge drag
        // is over a, and they are empty over the empty point.
        Entity layer = (Entity) view.getPrimaryEntities().iterator().next();
        assertTrue(layer.getBounds().contains(a.getBounds()));
        target.dragOver(drags[1]);
        assertTrue(layer.getBounds().isEmpty());
        // Even with no hit tester, the node under the pointer is still found and shown.
        view.setHitTester(null);
        target.dragOver(drags[0]);
        assertTrue(layer.getBounds().contains(a.getBounds()));
    }

    @Test
    void anItemGroupCountsItsFiguresApartFromItsLabelsWhenCopiedSavedAndDropped() throws Exception {
        ItemGroup group = new ItemGroup();
        group.setLabel("pair");
        group.addFigure(new GraphBuilder());
        group.addFigure(new Group());
        // The copy keeps both figures and the label, and its source is its first figure.
        ItemGroup copy = (ItemGroup) group.createCopy();
        assertEquals(2, copy.getChildCount());
        assertEquals("pair", copy.getLabel());
        assertSame(copy.getChildAt(0), copy.getSource());
        // Writing the copy's state must not throw; the bytes are discarded.
        copy.writeState(new ObjectOutputStream(new ByteArrayOutputStream()));

        Graph graph = new Graph();
        EditorView view = new EditorView(graph);
        assertTrue(new DropSupport().dropNode(view, group, 70, 40));
        // the node is the figure that is not the source, alone and centred at the drop point
        Figure node = dropped(graph);
        assertTrue(node instanceof Group);
        assertEquals(70, node.getCenterX(), 0);
        assertEquals(40, node.getCenterY(), 0);
    }
}

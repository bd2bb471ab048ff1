/*
 * Drives a SelectTool in an EditorView with real and direct mouse events. The tests check that
 * pressing on a node activates a selection model that moves the node by the drag distance scaled
 * by the zoom, that registered items are asked before nodes, and that clearing drops and
 * deactivates the current model. The node helper is shared with other tests in this package.
 */
package app.dragdrop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import app.list.Document2;

class SelectToolTest {

    private JFrame frame;

    /**
     * Only the first test opens a frame, so the field can be null here.
     */
    @AfterEach
    void close() {
        if (frame != null)
            frame.dispose();
    }

    /**
     * Creates a node and centres its figure at (x, y) in graph coordinates.
     */
    static Figure node(Graph graph, double x, double y) {
        Document2 v = graph.createNode();
        Figure f = graph.getFigureFor(v);
        f.setCenter(x, y);
        return f;
    }

    /**
     * Dispatches on the event dispatch thread and waits, so the tool has handled the event before
     * the next line runs.
     */
    static void send(final EditorView view, int id, int x, int y, int mods) throws Exception {
        final MouseEvent e = new MouseEvent(view, id, System.currentTimeMillis(), mods, x, y, 1, false,
            MouseEvent.BUTTON1);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                view.dispatchEvent(e);
            }
        });
    }

    @Test
    void pressingAndDraggingANodeSelectsAndMovesIt() throws Exception {
        Graph graph = new Graph();
        Figure a = node(graph, 100, 100);
        Figure b = node(graph, 200, 100);
        // b starts selected; pressing on a replaces the selection, so afterwards only a is
        // selected.
        b.setSelected(true);
        EditorView view = new EditorView(graph);
        SelectTool tool = new SelectTool();
        tool.setIncludeSelected(true);
        view.addTool(tool);
        frame = new JFrame();
        frame.add(view);
        frame.setSize(400, 300);
        frame.setVisible(true);
        // Zoom is set before any coordinate conversion, so toViewX and toViewY already include the
        // factor 2.
        view.setZoom(2);

        int x = view.toViewX(100), y = view.toViewY(100);
        send(view, MouseEvent.MOUSE_PRESSED, x, y, InputEvent.BUTTON1_DOWN_MASK);
        assertTrue(tool.getSelection().isActive());
        send(view, MouseEvent.MOUSE_DRAGGED, x + 10, y, InputEvent.BUTTON1_DOWN_MASK);
        send(view, MouseEvent.MOUSE_DRAGGED, x + 20, y + 30, InputEvent.BUTTON1_DOWN_MASK);
        send(view, MouseEvent.MOUSE_RELEASED, x + 20, y + 30, 0);

        // 20 and 30 view pixels at zoom 2
        assertEquals(110, a.getCenterX(), 1e-9);
        assertEquals(115, a.getCenterY(), 1e-9);
        assertEquals(200, b.getCenterX(), 1e-9);
        assertTrue(a.isSelected());
        assertFalse(b.isSelected());
        // The selection model is dropped once the gesture ends.
        assertNull(tool.getSelection());

        // a drag that starts off the node and crosses it leaves the node where it was
        send(view, MouseEvent.MOUSE_PRESSED, view.toViewX(150), view.toViewY(200), InputEvent.BUTTON1_DOWN_MASK);
        // The press at (150, 200) misses a, so dragging through its centre at (110, 115) must not
        // pick it up.
        send(view, MouseEvent.MOUSE_DRAGGED, view.toViewX(110), view.toViewY(115), InputEvent.BUTTON1_DOWN_MASK);
        send(view, MouseEvent.MOUSE_DRAGGED, view.toViewX(112), view.toViewY(115), InputEvent.BUTTON1_DOWN_MASK);
        send(view, MouseEvent.MOUSE_RELEASED, view.toViewX(112), view.toViewY(115), 0);
        assertEquals(110, a.getCenterX(), 1e-9);
        assertEquals(115, a.getCenterY(), 1e-9);
    }

    @Test
    void registeredItemsComeFirstAndNodesOnlyWithTheirFlag() {
        Graph graph = new Graph();
        node(graph, 100, 100);
        EditorView view = new EditorView(graph);
        SelectTool tool = new SelectTool();
        view.addTool(tool);
        // With no include flag set, a press on the node finds no target.
        assertNull(tool.findTarget(view, 100, 100, null));

        tool.setIncludeChildren(true);
        SelectionModel nodeModel = tool.findTarget(view, 100, 100, null);
        assertTrue(nodeModel != null);
        assertNull(tool.findTarget(view, 300, 100, null));

        final SelectionModel itemModel = new SelectionModel() {
            public boolean canHandle(ToolEvent e) { return true; }
            public void handle(ToolEvent e) { }
        };
        tool.addItem(new Element2() {
            // The empty bounds do not stop the item from being asked, and its model wins over the
            // node below.
            public java.awt.Rectangle getBounds() { return new java.awt.Rectangle(0, 0, -1, -1); }
            public void paint(java.awt.Graphics2D g) { }
            public SelectionModel selectionAt(EditorView v, double x, double y, HitInfo hit) {
                return itemModel;
            }
        });
        assertSame(itemModel, tool.findTarget(view, 100, 100, null));
    }

    @Test
    void anActiveSelectionIsClearedAndAModelThatStaysInactiveIsNotKept() {
        Graph graph = new Graph();
        node(graph, 100, 100);
        EditorView view = new EditorView(graph);
        SelectTool tool = new SelectTool();
        tool.setIncludeSelected(true);
        view.addTool(tool);
        // With includeSelected set, a press on the node yields the moving model.
        tool.mousePressed(NodeHandlerTest.event(view, MouseEvent.MOUSE_PRESSED, 100, 100));
        SelectionModel mover = tool.getSelection();
        tool.clearSelection();
        assertFalse(mover.isActive());
        assertNull(tool.getSelection());

        final SelectionModel stubborn = new SelectionModel() {
            // activate does nothing, so this model stays inactive when chosen.
            public void activate() { }
            public boolean canHandle(ToolEvent e) { return true; }
            public void handle(ToolEvent e) { }
        };
        tool.addItem(new Element2() {
            public java.awt.Rectangle getBounds() { return new java.awt.Rectangle(0, 0, -1, -1); }
            public void paint(java.awt.Graphics2D g) { }
            public SelectionModel selectionAt(EditorView v, double x, double y, HitInfo hit) {
                // Only presses left of x 80 hit this item, so the press at 60 reaches it and the
                // press at 100 falls through to the node.
                return x < 80 ? stubborn : null;
            }
        });
        tool.mousePressed(NodeHandlerTest.event(view, MouseEvent.MOUSE_PRESSED, 60, 100));
        tool.mousePressed(NodeHandlerTest.event(view, MouseEvent.MOUSE_PRESSED, 100, 100));
        // The inactive model is not kept, and the press on the node brings back the same mover
        // instance, active again.
        assertSame(mover, tool.getSelection());
        assertTrue(mover.isActive());
    }

}

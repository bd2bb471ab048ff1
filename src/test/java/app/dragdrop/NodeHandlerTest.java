/*
 * Checks that a NodeHandler passes a press on a node to its default tool only once the mouse
 * drags, and that releasing over another node makes one edge between the two nodes while releasing
 * over empty space makes none.
 */
package app.dragdrop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import org.junit.jupiter.api.Test;

import app.list.ElementId;

class NodeHandlerTest {

    static MouseEvent event(EditorView view, int id, double x, double y) {
        // Release and move events carry no button mask, while press and drag carry button 1;
        // coordinates go through the view's conversion so tests can name graph points.
        int mods = id == MouseEvent.MOUSE_RELEASED || id == MouseEvent.MOUSE_MOVED ? 0 : InputEvent.BUTTON1_DOWN_MASK;
        return new MouseEvent(view, id, 0, mods, view.toViewX(x), view.toViewY(y), 1, false, MouseEvent.BUTTON1);
    }

    @Test
    void pressOnANodeAndDragHandsTheGestureToTheItemToolWhichMakesTheEdge() {
        Graph graph = new Graph();
        Figure a = SelectToolTest.node(graph, 50, 50);
        Figure b = SelectToolTest.node(graph, 200, 50);
        EditorView view = new EditorView(graph);
        NodeHandler handler = new NodeHandler();
        view.addTool(handler);

        handler.mousePressed(event(view, MouseEvent.MOUSE_PRESSED, 50, 50));
        assertNull(handler.getTool());
        handler.mouseDragged(event(view, MouseEvent.MOUSE_DRAGGED, 120, 60));
        assertSame(handler.getDefaultTool(), handler.getTool());
        // During the drag the view holds one primary entity, which is removed again on release.
        assertEquals(1, view.getPrimaryEntities().size());
        handler.mouseReleased(event(view, MouseEvent.MOUSE_RELEASED, 200, 50));
        assertNull(handler.getTool());
        assertEquals(0, view.getPrimaryEntities().size());
        assertEquals(1, graph.edgeCount());
        ElementId e = graph.firstEdge();
        assertSame(a.getDocument(), e.source());
        assertSame(b.getDocument(), e.target());

        // released over empty space: no edge
        handler.mousePressed(event(view, MouseEvent.MOUSE_PRESSED, 200, 50));
        handler.mouseDragged(event(view, MouseEvent.MOUSE_DRAGGED, 300, 300));
        handler.mouseReleased(event(view, MouseEvent.MOUSE_RELEASED, 300, 300));
        // The press at (200, 50) lies on b, yet releasing over empty space adds no edge.
        assertEquals(1, graph.edgeCount());
        assertNull(handler.getTool());
    }
}

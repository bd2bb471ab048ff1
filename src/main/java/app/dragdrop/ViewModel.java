package app.dragdrop;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import app.list.Cursor3;
import app.list.Document2;
import app.list.EntityId;
import app.list.NodeIterator;
import app.list.NodeList2;

/**
 * The interactive elements of a view: one NodeElement per node of its graph, made when first
 * asked for. SelectTool asks it for the element under the mouse.
 */
public class ViewModel {

    private final EditorView view;
    private final Map elements = new HashMap();

    public ViewModel(EditorView view) {
        this.view = view;
    }

    public NodeElement forDocument(Document2 node) {
        NodeElement element = (NodeElement)elements.get(node);
        if (element == null) {
            element = new NodeElement(node);
            elements.put(node, element);
        }
        return element;
    }

    public NodeElement forEntity(EntityId id) {
        return (NodeElement)id;
    }

    /**
     * The elements of all nodes of the graph, in node order.
     */
    public Cursor3 entityCursor() {
        NodeList2 list = new NodeList2();
        for (NodeIterator it = view.getGraph().nodes(); it.ok(); it.next())
            list.add(forDocument(it.node()));
        return list.cursor();
    }

    /**
     * A node as an element of the view. Its selection model selects the node on a press and moves
     * it while the mouse is dragged.
     */
    public class NodeElement implements Element2, EntityId {

        private final Document2 node;
        private final NodeMover mover = new NodeMover();

        NodeElement(Document2 node) {
            this.node = node;
        }

        public Document2 getDocument() {
            return node;
        }

        public Element2 getElement() {
            return this;
        }

        public Element2 getOwnerElement() {
            return this;
        }

        Figure getFigure() {
            return view.getGraph().getFigureFor(node);
        }

        public Rectangle getBounds() {
            return getFigure().getBounds().getBounds();
        }

        /**
         * Paints nothing: the figure is painted with the graph.
         */
        public void paint(Graphics2D g) {
        }

        public SelectionModel selectionAt(EditorView view, double x, double y, HitInfo hit) {
            if (getFigure().containsPoint(x, y))
                return mover;
            return null;
        }

        class NodeMover extends SelectionModel {

            private double lastX;
            private double lastY;
            private boolean pressed;

            public boolean canHandle(ToolEvent e) {
                return e.getMouseEvent().getID() == MouseEvent.MOUSE_PRESSED;
            }

            /**
             * A press selects the node alone, a drag after that press moves it; any other event,
             * and a drag that began elsewhere, ends the gesture.
             */
            public void handle(ToolEvent e) {
                int id = e.getMouseEvent().getID();
                if (id == MouseEvent.MOUSE_PRESSED) {
                    pressed = true;
                    lastX = e.getX();
                    lastY = e.getY();
                    Graph graph = view.getGraph();
                    for (NodeIterator it = graph.nodes(); it.ok(); it.next())
                        graph.getFigureFor(it.node()).setSelected(false);
                    getFigure().setSelected(true);
                    view.updateView();
                }
                else if (id == MouseEvent.MOUSE_DRAGGED && pressed) {
                    getFigure().translate(e.getX() - lastX, e.getY() - lastY);
                    lastX = e.getX();
                    lastY = e.getY();
                    view.updateView();
                }
                else {
                    pressed = false;
                    deactivate();
                }
            }

        }

    }

}

package app.dragdrop;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * A mode of a view: it gets the mouse events of the view's canvas, in view coordinates.
 * EditorView.addTool attaches it; a NodeHandler hands its events on to its child tools.
 */
public abstract class BaseTool implements MouseListener, MouseMotionListener {

    /** The view this tool works on, or null while it is not attached. */
    protected EditorView view;

    protected MouseEvent lastPressed;
    protected MouseEvent lastReleased;
    protected MouseEvent lastClicked;
    protected MouseEvent lastDragged;
    protected MouseEvent lastMoved;

    private boolean busy;

    public void mousePressed(MouseEvent e) {
        lastPressed = e;
    }

    public void mouseReleased(MouseEvent e) {
        lastReleased = e;
    }

    public void mouseClicked(MouseEvent e) {
        lastClicked = e;
    }

    public void mouseDragged(MouseEvent e) {
        lastDragged = e;
    }

    public void mouseMoved(MouseEvent e) {
        lastMoved = e;
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    /**
     * The hit at world point (x, y), through the view's hit tester when it has one.
     */
    public HitInfo hit(double x, double y) {
        HitTester tester = view.getHitTester();
        if (tester != null)
            return tester.hitTest(x, y, -1, true);
        return new HitInfo(view, x, y, true);
    }

    public void refresh() {
        view.updateView();
    }

    /**
     * Marks the tool busy while it works on a gesture, and idle again when the gesture ends; an
     * idle tool gives the control back to its NodeHandler.
     */
    protected void updateState(boolean busy) {
        this.busy = busy;
    }

    public boolean isBusy() {
        return busy;
    }

    public double worldX(int x) {
        return view.toWorldX(x);
    }

    public double worldY(int y) {
        return view.toWorldY(y);
    }

    /**
     * Whether a press with this tool takes the keyboard focus for the view's canvas.
     */
    protected boolean hasFocusArea() {
        return view != null && view.getCanvas().isFocusable();
    }

}

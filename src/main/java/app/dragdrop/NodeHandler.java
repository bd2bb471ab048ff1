package app.dragdrop;

import java.awt.event.MouseEvent;

/**
 * The main edit mode. A press on a node followed by a drag hands the gesture to the default tool,
 * an ItemTool that draws a new edge from that node; the handler passes every mouse event on to
 * that tool until it is idle again.
 */
public class NodeHandler extends BaseTool {

    private final BaseTool defaultTool = new ItemTool();
    private BaseTool tool;
    private boolean pressedOnNode;

    /**
     * The child tool at work, or null.
     */
    public BaseTool getTool() {
        return tool;
    }

    public BaseTool getDefaultTool() {
        return defaultTool;
    }

    /**
     * Whether the handler is attached to a view.
     */
    public boolean isActive() {
        return view != null;
    }

    private void release() {
        if (!tool.isBusy())
            tool = null;
    }

    public void mousePressed(MouseEvent e) {
        super.mousePressed(e);
        if (tool != null) {
            tool.mousePressed(e);
            release();
            return;
        }
        pressedOnNode = hit(worldX(e.getX()), worldY(e.getY())).isHit();
    }

    public void mouseDragged(MouseEvent e) {
        super.mouseDragged(e);
        if (tool == null && pressedOnNode) {
            pressedOnNode = false;
            tool = defaultTool;
            tool.view = view;
            tool.mousePressed(lastPressed);
        }
        if (tool != null) {
            tool.mouseDragged(e);
            release();
        }
    }

    public void mouseReleased(MouseEvent e) {
        super.mouseReleased(e);
        pressedOnNode = false;
        if (tool != null) {
            tool.mouseReleased(e);
            release();
        }
    }

    public void mouseMoved(MouseEvent e) {
        super.mouseMoved(e);
        if (tool != null) {
            tool.mouseMoved(e);
            release();
        }
    }

}

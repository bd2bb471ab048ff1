/*
 * Pairs one mouse event of a tool with its view, its tool and its point already converted to world
 * coordinates. The constructor sets every field once and none of them changes afterwards.
 */
package app.dragdrop;

import java.awt.event.MouseEvent;

/**
 * A mouse event of a tool, with its point in world coordinates.
 */
public class ToolEvent {

    private final EditorView view;
    private final BaseTool tool;
    private final double x;
    private final double y;
    private final MouseEvent mouseEvent;

    public ToolEvent(EditorView view, BaseTool tool, double x, double y, MouseEvent mouseEvent) {
        this.view = view;
        this.tool = tool;
        this.x = x;
        this.y = y;
        this.mouseEvent = mouseEvent;
    }

    /**
     * The world x; the raw pixel position is in getMouseEvent instead.
     */
    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public MouseEvent getMouseEvent() {
        return mouseEvent;
    }

}

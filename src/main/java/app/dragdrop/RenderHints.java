package app.dragdrop;

import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Rendering hints that tell figures what to paint: labels (children), ports (items) and the
 * selection fill.
 */
public class RenderHints extends RenderingHints.Key {
    public static final RenderingHints.Key KEY_CHILD_PAINTING = new RenderHints(1);
    public static final RenderingHints.Key KEY_ITEM_PAINTING = new RenderHints(2);
    public static final RenderingHints.Key KEY_SELECTION_FILL = new RenderHints(3);
    public static final Object CHILD_PAINTING_ON = "CHILD_PAINTING_ON";
    public static final Object CHILD_PAINTING_OFF = "CHILD_PAINTING_OFF";
    public static final Object ITEM_PAINTING_ON = "ITEM_PAINTING_ON";
    public static final Object ITEM_PAINTING_OFF = "ITEM_PAINTING_OFF";
    public static final Object SELECTION_FILL_ON = "SELECTION_FILL_ON";
    public static final Object SELECTION_FILL_OFF = "SELECTION_FILL_OFF";

    private RenderHints(int key) {
        super(key);
    }

    public boolean isCompatibleValue(Object value) {
        return value instanceof String;
    }

    /**
     * Selected figures are filled with the handle color unless the hint is switched off.
     */
    public static boolean isSelectionFillEnabled(Graphics2D gfx) {
        return !SELECTION_FILL_OFF.equals(gfx.getRenderingHint(KEY_SELECTION_FILL));
    }
}

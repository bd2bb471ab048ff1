/*
 * Holds a label's text and color and measures the text once, when it is set. The label's box is
 * derived from the owner's center, so the label follows the owner with no stored position.
 * writeState and readState share one versioned layout.
 */
package app.dragdrop;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import app.io.tgf.FormatException;

/**
 * A text label of a figure, centered on its owner.
 */
public class Decoration implements Cloneable {
    private static final Font FONT = new Font("Dialog", Font.PLAIN, 12);
    /**
     * One font and render context serve both measuring and painting, so the cached size matches
     * the drawn text.
     */
    private static final FontRenderContext CONTEXT = new FontRenderContext(null, true, true);

    private String text = "";
    private Color textColor = Color.black;
    private Figure owner;
    private double width;
    private double height;

    public Decoration() {
    }

    public void setLabel(String label) {
        text = label == null ? "" : label;
        // Reset first, so an empty label leaves width 0, which getBounds and paintSafely read as
        // no text.
        width = height = 0;
        if (text.length() > 0) {
            Rectangle2D r = FONT.getStringBounds(text, CONTEXT);
            width = r.getWidth();
            height = r.getHeight();
        }
        if (owner != null) {
            owner.onChildChanged(this);
        }
    }

    public String getText() {
        return text;
    }

    public void setOwner(Figure owner) {
        this.owner = owner;
    }

    public Figure getOwner() {
        return owner;
    }

    /**
     * Returns a copy without an owner.
     */
    public Object clone() {
        try {
            Decoration copy = (Decoration) super.clone();
            // The copy shares the text and cached size but must be given its own owner.
            copy.owner = null;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    /**
     * The label's box in world coordinates; empty (width 0) without text or owner.
     */
    public Rectangle2D.Double getBounds() {
        if (owner == null || width == 0) {
            return new Rectangle2D.Double(0, 0, 0, 0);
        }
        // With the owner centered at (100, 50) and text 40 by 16, the box is (80, 42, 40, 16).
        return new Rectangle2D.Double(owner.getCenterX() - width / 2, owner.getCenterY() - height / 2,
                width, height);
    }

    /**
     * Adds the label's box to the frame; a frame of width 0 or less is empty and is replaced.
     */
    public void includeBounds(Rectangle2D frame) {
        Rectangle2D.Double r = getBounds();
        if (r.width <= 0) {
            return;
        }
        if (frame.getWidth() <= 0) {
            frame.setFrame(r);
        } else {
            frame.add(r);
        }
    }

    /**
     * The owner's size has changed. The label stays centered, so there is nothing to move.
     */
    public void onSizeChanged() {
    }

    public void paintSafely(Graphics2D gfx) {
        if (owner == null || width == 0 || textColor == null) {
            return;
        }
        Color oldColor = gfx.getColor();
        Font oldFont = gfx.getFont();
        Rectangle2D.Double r = getBounds();
        gfx.setColor(textColor);
        gfx.setFont(FONT);
        // drawString takes the baseline, and the bounds' y is the negative ascent; with y = -12
        // the baseline lands at r.y + 12, so the text's top meets the box's top.
        gfx.drawString(text, (float) r.x, (float) (r.y - FONT.getStringBounds(text, CONTEXT).getY()));
        gfx.setFont(oldFont);
        gfx.setColor(oldColor);
    }

    public void writeState(ObjectOutputStream out) throws IOException {
        // Version byte 0 comes first; readState rejects any other value.
        out.writeByte(0);
        out.writeUTF(text);
        out.writeObject(textColor);
    }

    public void readState(ObjectInputStream in) throws IOException, ClassNotFoundException {
        if (in.readByte() != 0) {
            throw new FormatException();
        }
        String label = in.readUTF();
        textColor = (Color) in.readObject();
        // setLabel runs last, so the size is measured again from the text rather than read, and
        // the owner is told once.
        setLabel(label);
    }
}

/*
 * Paints the default box and then a header band, and always returns its own port settings, so
 * GraphRenderer paints groups before edges and other nodes.
 */
package app.dragdrop;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import app.dragdrop.ports.PortSettings;

/**
 * A group node figure: a box like the default figure with a header band across its top.
 */
public class Group extends GraphBuilder {
    private final PortSettings portSettings = new PortSettings();

    public Group() {
    }

    public Group(Figure other) {
        super(other);
        // A copy keeps only the routed flag; without source settings, the new defaults stay.
        if (other.getPortSettings() != null) {
            portSettings.setRouted(other.getPortSettings().isRouted());
        }
    }

    public PortSettings getPortSettings() {
        return portSettings;
    }

    public Figure createCopy(Figure f) {
        return new Group(f);
    }

    protected void paintContent(Graphics2D gfx) {
        super.paintContent(gfx);
        if (getBorderColor() != null) {
            gfx.setColor(getBorderColor());
            // The band is at most 6 units tall, so a box of height 4 is filled entirely.
            gfx.fill(new Rectangle2D.Double(left, top, width, Math.min(height, 6)));
        }
    }
}

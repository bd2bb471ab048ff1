package app.dragdrop.ports;

/**
 * The settings of a group-like figure. While routed is on, the group's box grows to enclose the
 * nodes that PortRegion moves into it.
 */
public class PortSettings {
    private boolean routed = true;

    public boolean isRouted() {
        return routed;
    }

    public void setRouted(boolean routed) {
        this.routed = routed;
    }
}

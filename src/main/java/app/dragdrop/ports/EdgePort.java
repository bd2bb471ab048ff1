package app.dragdrop.ports;

import app.dragdrop.Figure;
import app.dragdrop.Group;

/**
 * A group template for a palette: dropped on a view with a PortRegion, it becomes a group node
 * while pending (the default), else a folder node.
 */
public class EdgePort extends Group implements EdgeCarrier {
    private boolean pending = true;

    public EdgePort() {
    }

    public EdgePort(Figure other) {
        super(other);
        if (other instanceof EdgePort) {
            pending = ((EdgePort) other).pending;
        }
    }

    public Figure createCopy(Figure f) {
        return new EdgePort(f);
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }
}

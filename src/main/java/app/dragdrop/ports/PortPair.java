package app.dragdrop.ports;

import app.dragdrop.Figure;

/**
 * The two template figures of a PortRegion: new group nodes get a copy of the source, new folder
 * nodes a copy of the target.
 */
public class PortPair {
    private Figure source;
    private Figure target;

    public PortPair(Figure source, Figure target) {
        this.source = source;
        this.target = target;
    }

    public Figure getSource() {
        return source;
    }

    public void setSource(Figure source) {
        this.source = source;
    }

    public Figure getTarget() {
        return target;
    }

    public void setTarget(Figure target) {
        this.target = target;
    }
}

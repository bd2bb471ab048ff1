package app.dragdrop.ports;

/**
 * A template figure that DropSupport turns into a group-like node of the graph's PortRegion:
 * a pending carrier gives a group node (PortRegion.createHandle), any other a folder node
 * (PortRegion.layoutHandle).
 */
public interface EdgeCarrier {

    boolean isPending();

}

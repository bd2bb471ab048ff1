package app.dragdrop;

import app.list.ElementId;

/**
 * An edge of the view graph, holding its realizer.
 */
public class EdgeEndpoint extends ElementId {
    EdgeRealizer realizer;
}

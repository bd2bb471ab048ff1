/*
 * Builds each node and edge directly in the read context's graph and ignores the element's
 * attributes.
 */
package app.io.graphml.reader;

import app.list.Document2;

import org.w3c.dom.Element;

public class DefaultGraphBuilder implements GraphBuilder {
    public Object createNode(ReadContext context, Element element) {
        return context.getGraph().createNode();
    }

    public Object createEdge(ReadContext context, Element element, Object source, Object target) {
        // Both ends must be Document2 instances, or the cast throws.
        return context.getGraph().createEdge((Document2) source, (Document2) target);
    }
}

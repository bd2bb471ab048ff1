package app.io.graphml.reader;

import org.w3c.dom.Element;

/**
 * Creates the graph's nodes and edges for the &lt;node&gt; and &lt;edge&gt; elements read.
 */
public interface GraphBuilder {
    Object createNode(ReadContext context, Element element) throws ReadException;

    Object createEdge(ReadContext context, Element element, Object source, Object target) throws ReadException;
}

package app.io.graphml.util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DomUtil {
    public static String getText(Node node) {
        return node.getTextContent();
    }

    /**
     * Whether the node is an element with this local name (or name, when it was made without
     * namespaces).
     */
    public static boolean isElement(Node node, String localName) {
        return node.getNodeType() == Node.ELEMENT_NODE
            && localName.equals(node.getLocalName() != null ? node.getLocalName() : node.getNodeName());
    }

    /**
     * The first child element with this local name, or null.
     */
    public static Element getChild(Node parent, String localName) {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (isElement(child, localName)) {
                return (Element) child;
            }
        }
        return null;
    }
}

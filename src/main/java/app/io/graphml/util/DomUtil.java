package app.io.graphml.util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DomUtil {
    public static String getText(Node node) {
        return node.getTextContent();
    }

    /**
     * The local name of a node, or its name when it was made without namespaces.
     */
    public static String getName(Node node) {
        return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
    }

    /**
     * The first child element with this local name, or null.
     */
    public static Element getChild(Node parent, String localName) {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && localName.equals(getName(child))) {
                return (Element) child;
            }
        }
        return null;
    }
}

package app.io.graphml.reader;

import app.io.graphml.util.DomUtil;

import org.w3c.dom.Node;

/**
 * Reads a value of any kind: the first child element that the callback, or else the reader's
 * ElementEventListeners, turn into a result; otherwise the text.
 */
public class DefaultDataParser extends DataParser {
    private final ElementEventListener callback;

    public DefaultDataParser() {
        this(null);
    }

    public DefaultDataParser(ElementEventListener callback) {
        this.callback = callback;
    }

    protected Object parseValue(ReadContext context, Node node) throws ReadException {
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                ReaderContext element = new ReaderContext(context, child);
                if (callback != null) {
                    callback.handle(element);
                } else {
                    context.getReader().handleElement(element);
                }
                if (element.isHandled()) {
                    return element.getResult();
                }
            }
        }
        return DomUtil.getText(node);
    }
}

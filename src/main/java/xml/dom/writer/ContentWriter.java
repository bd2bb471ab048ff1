package xml.dom.writer;

import org.w3c.dom.DocumentFragment;

/**
 * Builds an XML document element by element; nothing is written out before write().
 */
public interface ContentWriter {
    ContentWriter startDocument();

    /**
     * Starts an element in the given namespace, with the prefix the namespace has here. An unbound
     * namespace is declared on the element.
     */
    ContentWriter startElement(String localName, String namespaceURI);

    void endElement();

    /** Declares the namespace with this prefix on the next element started. */
    ContentWriter declareNamespace(String namespaceURI, String prefix);

    ContentWriter writeAttribute(String name, String value);

    ContentWriter writeAttribute(String localName, String namespaceURI, String value);

    ContentWriter writeNumberAttribute(String name, double value);

    ContentWriter addText(String text);

    ContentWriter addCData(String text);

    ContentWriter addComment(String text);

    ContentWriter addProcessingInstruction(String target, String data);

    ContentWriter appendFragment(DocumentFragment fragment);

    void write() throws WriterException;
}

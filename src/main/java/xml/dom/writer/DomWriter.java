/*
 * Builds an in-memory DOM document from a sequence of writer calls, then serializes it through a
 * JAXP Transformer. startDocument, or the first startElement, creates the Document and an empty
 * stack of open elements. startElement appends and pushes an element and endElement pops it; text,
 * CDATA and attributes attach to the innermost open element, while comments and processing
 * instructions go to the document when no element is open. write() sends the whole tree to the
 * Result fixed at construction. An inner namespace mapper tracks prefix bindings in a
 * NamespaceSupport and emits them as xmlns attributes on the current element.
 */
package xml.dom.writer;

import java.io.OutputStream;
import java.io.Writer;
import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.xml.sax.helpers.NamespaceSupport;

public class DomWriter extends BaseWriter {
    private Document document;
    /**
     * Open elements, innermost last; null until startDocument or startElement, and null again
     * after close.
     */
    private LinkedList nodeStack;
    /**
     * Used only as the serializer's output encoding property; the DOM itself carries no encoding.
     */
    private String encoding = "UTF-8";
    private Result result;
    private DocumentBuilder documentBuilder;
    private boolean xmlDeclaration = true;

    public static int sequence;

    public boolean isXmlDeclaration() {
        return xmlDeclaration;
    }

    public DomWriter(OutputStream out, String encoding)
        throws WriterException {
        // The encoding is assigned after delegation, so only this constructor changes it and the
        // Writer and Result constructors keep UTF-8.
        this(toResult(out));
        this.encoding = encoding;
    }

    public DomWriter(Writer w) throws WriterException {
        this(toResult(w));
    }

    public DomWriter(Result result) throws WriterException {
        this.result = result;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness lets createElementNS and setAttributeNS record real namespace URIs
        // and prefixes in the built tree.
        factory.setNamespaceAware(true);
        try {
            documentBuilder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException ex) {
            throw new WriterException("Error configuring internal DOM tree:",
                    ex);
        }
    }

    public void setXmlDeclaration(boolean xmlDeclaration) {
        this.xmlDeclaration = xmlDeclaration;
    }

    public ContentWriter addComment(String text) {
        Comment comment = document.createComment(text);
        // An empty stack means no element is open, for example after the root has been closed, so
        // the comment lands at document level before or after the root. Requires startDocument or
        // startElement first, since nodeStack starts out null.
        if (nodeStack.size() == 0) {
            document.appendChild(comment);
        } else
            if (nodeStack.getLast() instanceof Node) {
                ((Node) nodeStack.getLast()).appendChild(comment);
            }
        return this;
    }

    public ContentWriter addProcessingInstruction(String target, String data) {
        ProcessingInstruction pi =
            document.createProcessingInstruction(target, data);
        // Same placement rule as addComment: document level when nothing is open, otherwise inside
        // the innermost open element.
        Object node = nodeStack.size() == 0 ? document : nodeStack.getLast();
        if (node instanceof Node) {
            ((Node) node).appendChild(pi);
        }
        return this;
    }

    public ContentWriter startDocument() {
        document = documentBuilder.newDocument();
        nodeStack = new LinkedList();
        return this;
    }

    /**
     * Only the stack is dropped and the document is kept, so write() still outputs what was built;
     * a later startElement starts a fresh document.
     */
    public void close() {
        nodeStack = null;
    }

    /**
     * Serializes the whole current document in one pass, so it needs a document built first, and
     * it can be called after close.
     */
    public void write() throws WriterException {

        Transformer transformer = createTransformer();

        try {
            configureTransformer(transformer);
            transformer.transform(new DOMSource(document), result);
        } catch (TransformerException ex) {
            throw new WriterException("Error transforming internal DOM tree:",
                ex);
        }
    }

    protected void configureTransformer(Transformer transformer) {
        if (!xmlDeclaration) {
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,
                "yes");
        }
        transformer.setOutputProperty(OutputKeys.METHOD, "xml");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
        try {
            // Indentation width is requested twice, here and as the factory attribute in
            // createTransformer, because implementations accept one form or the other; whichever
            // is rejected is ignored.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount",
                "2");
        } catch (IllegalArgumentException ex) {
            // property not supported by this transformer, ignore
        }

    }

    protected Transformer createTransformer() throws WriterException {
        TransformerFactory transformerFactory =
            TransformerFactory.newInstance();

        try {
            transformerFactory.setAttribute("indent-number", "2");
        } catch (IllegalArgumentException ex) {
            // attribute not supported by this factory, ignore
        }
        try {
            return transformerFactory.newTransformer();
        } catch (TransformerConfigurationException ex) {
            throw new WriterException("Error transforming internal DOM tree:",
                ex);
        }
    }

    private static Result toResult(OutputStream out) {
        return new StreamResult(out);
    }

    private static Result toResult(Writer w) {
        return new StreamResult(w);
    }

    protected void startElement(String prefix, String localName,
        String namespaceURI) {
        // Lazily starts a document, so callers may skip startDocument; after close this discards
        // the earlier tree.
        if (nodeStack == null)
            startDocument();
        Element element;
        if (namespaceURI == null) {
            // Without a namespace the prefix is ignored. With one, prefix "x", local name "a" and
            // URI "u" yield element x:a in namespace u.
            element = document.createElement(localName);
        } else {
            element =
                    document.createElementNS(namespaceURI, localName);
            if (prefix != null && prefix.length() > 0) {
                element.setPrefix(prefix);
            }
        }

        // The first element becomes the document root. A second top-level element is refused by
        // the DOM with a DOMException.
        if (nodeStack.size() == 0) {
            document.appendChild(element);
            nodeStack.addLast(element);
            return;
        }

        Object node = nodeStack.getLast();
        if (node instanceof Node) {
            ((Node) node).appendChild(element);
            nodeStack.addLast(element);
        }
    }

    public void endElement() {
        // The element stays in the tree and only stops being the attachment point. Popping with no
        // open element throws NoSuchElementException.
        nodeStack.removeLast();
    }

    protected void addAttribute(String prefix, String localName,
        String namespaceURI, String value) {
        Object node = nodeStack.getLast();
        if (node instanceof Element) {
            Element element = (Element) node;
            // With no namespace, any prefix is dropped and a plain attribute is set.
            if (namespaceURI == null || namespaceURI.length() == 0) {
                element.setAttribute(localName, value);
            } else {
                if (prefix != null && prefix.length() != 0) {
                    // Builds the qualified name, so prefix "xlink" and local name "href" become
                    // "xlink:href".
                    localName = prefix + ":" + localName;
                }
                element.setAttributeNS(namespaceURI, localName, value);
            }
        }
    }

    protected NamespaceMapper createNamespaceContext() {
        // Each call returns a new mapper with its own NamespaceSupport, bound to this writer's
        // element stack.
        return new NamespaceContextImpl();
    }

    public ContentWriter addText(String text) {
        // String.valueOf turns a null text into the four characters "null". Like addCData, this
        // needs an open element, because getLast on an empty stack throws.
        Text textNode = document.createTextNode(String.valueOf(text));
        Object node = nodeStack.getLast();
        if (node instanceof Node) {
            ((Node) node).appendChild(textNode);
        }
        return this;
    }

    public ContentWriter addCData(String text) {
        CDATASection cdata = document.createCDATASection(text);
        Object node = nodeStack.getLast();
        if (node instanceof Node) {
            ((Node) node).appendChild(cdata);
        }
        return this;
    }

    public ContentWriter appendFragment(DocumentFragment df) {
        // Replays each top-level child of the fragment through writeNode, so the copies are
        // created by this document rather than imported.
        Object node = nodeStack.getLast();
        if (node instanceof Node) {
            NodeList nl = df.getChildNodes();
            int length = nl.getLength();
            for (int i = 0; i < length; i++)
                this.writeNode(nl.item(i));
        }
        return this;
    }

    /**
     * Recursively rebuilds a foreign node through this writer's own calls. Attributes are written
     * right after startElement so they attach to the new element before any child is pushed; node
     * types not listed, such as entity references, are skipped silently.
     */
    protected void writeNode(Node node) {
        String namespaceURI = node.getNamespaceURI();
        String localName = node.getLocalName();
        String prefix = node.getPrefix();
        String value = node.getNodeValue();
        switch (node.getNodeType()) {
            case Node.ELEMENT_NODE:
                startElement(prefix, localName, namespaceURI);
                NamedNodeMap attributes = node.getAttributes();
                for (int i = 0, length = attributes.getLength(); i < length; i++) {
                    this.writeNode(attributes.item(i));
                }
                NodeList childNodes = node.getChildNodes();
                for (int i = 0, length = childNodes.getLength(); i < length; i++) {
                    this.writeNode(childNodes.item(i));
                }
                endElement();
                break;
            case Node.ATTRIBUTE_NODE:
                addAttribute(prefix, localName, namespaceURI, value);
                break;
            case Node.TEXT_NODE:
                addText(value);
                break;
            case Node.CDATA_SECTION_NODE:
                addCData(value);
                break;
            case Node.COMMENT_NODE:
                addComment(value);
                break;
            case Node.PROCESSING_INSTRUCTION_NODE:
                addProcessingInstruction(node.getNodeName(), value);
                break;
        }
    }

    private class NamespaceContextImpl implements NamespaceMapper {
        private NamespaceSupport namespaceSupport = new NamespaceSupport();

        public String getPrefix(String uri) {
            // The default namespace URI is looked up under the empty prefix. A null result counts
            // as "", so an empty uri is reported as the default namespace.
            String defaultURI = namespaceSupport.getURI("");
            if (defaultURI == null) defaultURI = "";
            if (defaultURI.equals(uri))
                return "";  // default namespace
            return namespaceSupport.getPrefix(uri);
        }

        public String getNamespaceURI(String prefix) {
            return namespaceSupport.getURI(prefix);
        }

        public void addNamespaceDeclaration(String uri, String prefix) {
            // Fails first if the current element's own prefix is bound to a different URI, then
            // checks each ordinary attribute the same way.
            Element element = (Element) nodeStack.getLast();
            if (!isMappingCurrent(element, uri, prefix))
                throw new IllegalStateException("Trying to redefine namespace prefix "
                    + prefix
                    + " that is already in use by a different mapping");

            NamedNodeMap attributes = element.getAttributes();
            for (int i = 0, length = attributes.getLength(); i < length; i++) {
                Node node = attributes.item(i);
                if ("xmlns".equals(node.getNodeName()))
                    continue; // default namespace declaration
                if ("http://www.w3.org/2000/xmlns/".equals(node.getNamespaceURI()))
                    continue; // prefixed namespace declaration
                if (isMappingCurrent(node, uri, prefix))
                    continue; // no conflicting mapping
                throw new IllegalStateException("Trying to redefine namespace prefix "
                    + prefix
                    + " that is already in use by a different mapping");
            }

            String prev = getPrefix(uri);
            // A binding already visible in the current context adds no attribute. A new one is
            // written as xmlns or xmlns:prefix and recorded in the current NamespaceSupport
            // context.
            if (prev == null || !prev.equals(prefix)) { // declare unless already mapped to this prefix
                if ("".equals(prefix)) {
                    element.setAttribute("xmlns", uri);
                } else {
                    element.setAttributeNS("http://www.w3.org/2000/xmlns/",
                        "xmlns:" + prefix, uri);
                }
                namespaceSupport.declarePrefix(prefix, uri);
            }
        }

        /**
         * Returns true when the node's prefix differs from the requested one, treating a null node
         * prefix as equal to null or "". Otherwise it compares URIs: node prefix "a" with URI "u1"
         * passes for prefix "b", fails for "a" with "u2", and passes for "a" with "u1".
         */
        private boolean isMappingCurrent(Node node, String uri, String prefix) {
            String nodePrefix = node.getPrefix();
            String attributeMapping = node.getNamespaceURI();
            if (!((nodePrefix == null && (null == prefix || ""
                    .equals(prefix))) || (nodePrefix != null && nodePrefix.equals(prefix))))
                return true; // different prefix, no conflict
            return attributeMapping == null ? attributeMapping == uri : attributeMapping.equals(uri);
        }

        public void declareNamespace(String namespaceURI, String prefix) {
            // Unlike addNamespaceDeclaration, this does no conflict check against the element's
            // existing prefixes.
            Element element = (Element) nodeStack.getLast();
            String prev = getPrefix(namespaceURI);
            if (prev != null && prev.equals(prefix))
                return; // already mapped
            if ("".equals(prefix)) {
                element.setAttribute("xmlns", namespaceURI);
            } else {
                element.setAttributeNS("http://www.w3.org/2000/xmlns/",
                    "xmlns:" + prefix, namespaceURI);
            }
            namespaceSupport.declarePrefix(prefix, namespaceURI);
        }

        public void pushContext() {
            // Scopes follow these calls rather than element nesting, so declarations stay visible
            // until the matching popContext.
            namespaceSupport.pushContext();
        }

        public void popContext() {
            namespaceSupport.popContext();
        }
    }
}

/*
 * Builds a document through DomWriter's event-style calls, checks that nothing reaches the output
 * before write(), and parses the result back with a namespace-aware parser. The parsed document is
 * then checked for its elements, namespaces, prefix, attributes, text, comment, and both
 * processing instructions, including those that came in through an appended DOM fragment.
 */
package xml.dom.writer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class DomWriterTest {
    private static Document parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed for getNamespaceURI, getPrefix and the ...NS lookups used
        // below; without it they return nothing useful.
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    @Test
    void writesDocumentWithNamespacesTextCommentAndFragment() throws Exception {
        DocumentFragment fragment = parse("<r><?tgt data?><p:x xmlns:p='urn:p' p:a='1'>t</p:x></r>")
            .createDocumentFragment();
        Document source = fragment.getOwnerDocument();
        // appendChild removes a node from its old parent. Repeatedly taking the first child until
        // none is left moves all of r's children into the fragment, in order: the instruction tgt,
        // then p:x.
        while (source.getDocumentElement().getFirstChild() != null) {
            fragment.appendChild(source.getDocumentElement().getFirstChild());
        }

        StringWriter out = new StringWriter();
        DomWriter writer = new DomWriter(out);
        writer.startDocument();
        writer.addProcessingInstruction("before", "root");
        writer.addComment("hi");
        // The declaration is made before the element that uses urn:y, and the parsed result later
        // shows c bound to prefix y.
        writer.declareNamespace("urn:y", "y");
        writer.startElement("root", "urn:x");
        writer.writeAttribute("a", "1");
        writer.startElement("c", "urn:y");
        // Unprefixed XML attributes have no namespace. The writer must therefore invent and
        // declare a prefix for urn:z, because the test declares none.
        writer.writeAttribute("q", "urn:z", "v");
        writer.addText("text");
        writer.endElement();
        writer.startElement("d", "urn:w");
        writer.endElement();
        writer.appendFragment(fragment);
        writer.endElement();
        assertEquals("", out.toString(), "nothing is written before write()");
        writer.write();

        Document doc = parse(out.toString());
        // The instruction and the comment added before the root must come out as the document's
        // first two children.
        assertEquals(Node.PROCESSING_INSTRUCTION_NODE, doc.getFirstChild().getNodeType());
        assertEquals("hi", doc.getFirstChild().getNextSibling().getNodeValue());
        Element root = doc.getDocumentElement();
        assertEquals("urn:x", root.getNamespaceURI());
        assertEquals("1", root.getAttribute("a"));
        Element c = (Element) root.getElementsByTagNameNS("urn:y", "c").item(0);
        assertEquals("y", c.getPrefix());
        assertEquals("v", c.getAttributeNS("urn:z", "q"));
        assertEquals("text", c.getTextContent());
        assertEquals(1, root.getElementsByTagNameNS("urn:w", "d").getLength());
        // The fragment's instruction ends up among the root's last children, so the loop walks
        // backwards from the last child to the nearest instruction.
        Node pi = root.getLastChild();
        while (pi.getNodeType() != Node.PROCESSING_INSTRUCTION_NODE) {
            pi = pi.getPreviousSibling();
        }
        assertEquals("tgt", pi.getNodeName());
        Element x = (Element) root.getElementsByTagNameNS("urn:p", "x").item(0);
        assertEquals("1", x.getAttributeNS("urn:p", "a"));
        assertEquals("t", x.getTextContent());
    }
}

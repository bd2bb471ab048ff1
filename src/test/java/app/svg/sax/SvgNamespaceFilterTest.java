/*
 * Checks SvgNamespaceFilter as a SAX content handler in front of a recording handler. The recorder
 * logs element names with their URI, ended prefix mappings and text. With or without a
 * namespace-aware parser, SVG elements arrive with the SVG namespace. Elements and text inside
 * some unforwarded elements are dropped. Each prefix declaration ends, as an end event, with the
 * element that made it, even when that element is not forwarded.
 */
package app.svg.sax;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.jupiter.api.Test;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

class SvgNamespaceFilterTest {
    static final String SVG = "http://www.w3.org/2000/svg";

    /**
     * Parses the text through the filter with the given namespace awareness and returns the
     * recorded events in order.
     */
    static List filter(String xml, boolean namespaceAware) throws Exception {
        final List events = new ArrayList();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(namespaceAware);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        reader.setContentHandler(new SvgNamespaceFilter(new DefaultHandler() {
            public void startElement(String uri, String localName, String name, Attributes atts) {
                // Logs the qualified name with the URI, so the tests see both the prefix form and
                // the namespace it resolved to.
                events.add(name + " " + uri);
            }

            public void endPrefixMapping(String prefix) {
                events.add("end " + prefix);
            }

            public void characters(char[] chars, int start, int length) {
                events.add(new String(chars, start, length));
            }
        }));
        reader.parse(new InputSource(new StringReader(xml)));
        return events;
    }

    /** Job 8; the declared xlink prefix no longer rebinds the default one. */
    @Test
    void forwardsSvgElementsWithTheirNamespace() throws Exception {
        List events = filter("<svg xmlns='" + SVG + "' xmlns:xlink='http://www.w3.org/1999/xlink'>"
                + "<rect/><note><circle/>hidden</note><use xlink:href='#a'/></svg>", true);
        // note, its circle and the text "hidden" are all dropped. The default and xlink prefixes
        // both end when svg closes.
        assertEquals("[svg " + SVG + ", rect " + SVG + ", use " + SVG + ", end , end xlink]", events.toString());
    }

    @Test
    void defaultPrefixIsSvgWithoutDeclarations() throws Exception {
        // With no declarations, the unprefixed svg gets the SVG namespace, and the xlink prefix
        // still resolves to the xlink namespace.
        assertEquals("[svg " + SVG + ", xlink:a http://www.w3.org/1999/xlink]",
                filter("<svg><xlink:a/></svg>", false).toString());
    }

    @Test
    void prefixDeclaredOnAnElementEndsWithIt() throws Exception {
        List events = filter("<svg xmlns:a='urn:a'><g xmlns:b='urn:b' xmlns:c='urn:c'><b:rect/></g>"
                + "<b:rect/><a:rect/></svg>", false);
        // c and b end with g in reverse order of declaration. The b:rect after g is then not
        // forwarded, while a:rect resolves to urn:a and a ends with svg.
        assertEquals("[svg " + SVG + ", g " + SVG + ", b:rect urn:b, end c, end b, a:rect urn:a, end a]",
                events.toString());
    }

    @Test
    void aSkippedElementEndsItsOwnDeclarations() throws Exception {
        List events = filter("<svg><foreignObject><div xmlns='http://www.w3.org/1999/xhtml'>x</div></foreignObject>"
                + "<circle/><text><tspan/></text></svg>", false);
        // The div's default declaration ends when the div ends, even though neither the div nor
        // its text is forwarded.
        assertEquals("[svg " + SVG + ", foreignObject " + SVG + ", end , circle " + SVG + ", text " + SVG
                + ", tspan " + SVG + "]", events.toString());
    }
}

/*
 * Wraps a SAX ContentHandler and passes on only elements whose local name is in a fixed set and
 * whose prefix resolves to a bound namespace URI; any other element is dropped together with its
 * text and every element inside it. A PrefixStack records each namespace binding with the element
 * depth where it appeared, so each element's prefix is resolved against the bindings in scope.
 * startDocument seeds it with default bindings at level -1 and endDocument removes them.
 * startElement and endElement keep depth and svgDepth in step. Prefix mapping calls, ignorable
 * whitespace, processing instructions and skipped entities reach the delegate even inside dropped
 * content.
 */
package app.svg.sax;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Filters SAX2 events for the svg namespace.
 * Forwards SAX2 events to the delegate.
 * Elements that are not known SVG elements, and everything inside them, are not forwarded.
 */
class SvgNamespaceFilter implements ContentHandler {

    /**
     * Local names, without prefix, that startElement and endElement accept; a name absent here
     * starts skipping at its element.
     */
    private static final Set svgElements = new HashSet();

    static {
        svgElements.add("a");
        svgElements.add("altGlyph");
        svgElements.add("altGlyphDef");
        svgElements.add("altGlyphItem");
        svgElements.add("animate");
        svgElements.add("animateColor");
        svgElements.add("animateMotion");
        svgElements.add("animateTransform");
        svgElements.add("circle");
        svgElements.add("clipPath");
        svgElements.add("color-profile");
        svgElements.add("cursor");
        svgElements.add("definition-src");
        svgElements.add("defs");
        svgElements.add("desc");
        svgElements.add("ellipse");
        svgElements.add("feBlend");
        svgElements.add("feColorMatrix");
        svgElements.add("feComponentTransfer");
        svgElements.add("feComposite");
        svgElements.add("feConvolveMatrix");
        svgElements.add("feDiffuseLighting");
        svgElements.add("feDisplacementMap");
        svgElements.add("feDistantLight");
        svgElements.add("feFlood");
        svgElements.add("feFuncA");
        svgElements.add("feFuncR");
        svgElements.add("feFuncG");
        svgElements.add("feFuncB");
        svgElements.add("feGaussianBlur");
        svgElements.add("feImage");
        svgElements.add("feMerge");
        svgElements.add("feMergeNode");
        svgElements.add("feMorphology");
        svgElements.add("feOffset");
        svgElements.add("fePointLight");
        svgElements.add("feSpecularLighting");
        svgElements.add("feSpotLight");
        svgElements.add("feTile");
        svgElements.add("feTurbulence");
        svgElements.add("filter");
        svgElements.add("font");
        svgElements.add("font-face");
        svgElements.add("font-face-format");
        svgElements.add("font-face-name");
        svgElements.add("font-face-src");
        svgElements.add("font-face-uri");
        svgElements.add("foreignObject");
        svgElements.add("g");
        svgElements.add("glyph");
        svgElements.add("glyphRef");
        svgElements.add("hkern");
        svgElements.add("image");
        svgElements.add("line");
        svgElements.add("linearGradient");
        svgElements.add("marker");
        svgElements.add("mask");
        svgElements.add("metadata");
        svgElements.add("missing-glyph");
        svgElements.add("mpath");
        svgElements.add("path");
        svgElements.add("pattern");
        svgElements.add("polygon");
        svgElements.add("polyline");
        svgElements.add("radialGradient");
        svgElements.add("rect");
        svgElements.add("set");
        svgElements.add("script");
        svgElements.add("stop");
        svgElements.add("style");
        svgElements.add("svg");
        svgElements.add("switch");
        svgElements.add("symbol");
        svgElements.add("text");
        svgElements.add("textPath");
        svgElements.add("title");
        svgElements.add("tref");
        svgElements.add("tspan");
        svgElements.add("use");
        svgElements.add("view");
        svgElements.add("vkern");
        svgElements.add("flowDiv");
        svgElements.add("flowLine");
        svgElements.add("flowPara");
        svgElements.add("flowRegionBreak");
        svgElements.add("flowRegion");
        svgElements.add("flowRegionExclude");
        svgElements.add("flowRoot");
        svgElements.add("flowSpan");
        svgElements.add("multiImage");
        svgElements.add("solidColor");
        svgElements.add("subImage");
        svgElements.add("subImageRef");
    }

    private final ContentHandler delegate;
    /**
     * Bindings in scope, each tagged with the depth where it was declared; shared by the element
     * handlers and the prefix mapping callbacks.
     */
    private final PrefixStack prefixes;
    /**
     * Number of open elements, skipped ones included; the root element is at depth 1, and
     * startPrefixMapping runs while depth still holds the parent's value.
     */
    private int depth;

    /**
     * Depth of the outermost element that is not forwarded as an SVG element,
     * or -1 outside such an element; its content is not forwarded.
     **/
    private int svgDepth;

    /**
     * Creates a new SVG namespace filter around the specified delegate
     */
    public SvgNamespaceFilter(ContentHandler delegate) {
        this.delegate = delegate;
        prefixes = new PrefixStack();
        depth = 0;
        svgDepth = -1;
    }

    public ContentHandler getDelegate() {
        return delegate;
    }

    public void characters(char[] chars,
                           int start,
                           int length) throws SAXException {

        // Text is dropped while any enclosing element is being skipped.
        if (svgDepth < 0) {
            delegate.characters(chars, start, length);
        }
    }

    @Override
    public void endDocument() throws SAXException {

        // Remove the default mappings pushed in startDocument.
        prefixes.popMapping(-1, "xlink");
        prefixes.popMapping(-1, "");

        delegate.endDocument();
    }

    public void endElement(String namespaceURI,
                           String localName,
                           String name) throws SAXException {

        // The body runs exactly once, and break only leaves it early; the decrement after it runs
        // on every call, balancing the increment in startElement.
        do {
            // The end tag of the element that started the skip ends it. The branch below then
            // ends the declarations that element pushed; its end event is not forwarded, as the
            // same test failed at its start. Content after it is forwarded again.
            if (svgDepth == depth) {
                svgDepth = -1;
            }

            // Inside skipped content nothing is forwarded and no bindings are removed here, since
            // startElement registered none below the skipped element.
            if (svgDepth < 0) {
                String prefix = "";
                String elementName = name;
                // For "svg:rect" index is 3, giving prefix "svg" and local name "rect"; for "rect"
                // index is -1, the prefix stays "" and substring(index + 1) returns the whole
                // name.
                int index = name.indexOf(':');
                if (index > -1) {
                    prefix = name.substring(0, index);
                    elementName = name.substring(index + 1);
                }

                // Looked up before the loop below removes this element's own declarations, so the
                // element ends under the same bindings it started with.
                String uri = prefixes.uriForPrefix(prefix);
                if (svgElements.contains(elementName) && uri != null) {
                    // Built the same way as the forwarded start event, so the delegate receives
                    // matching start and end pairs.
                    delegate.endElement(uri, name.substring(index + 1), name);
                }

                // Removing through the iterator puts back any binding the removed one shadowed and
                // tells the delegate the prefix is out of scope; this covers the declarations
                // startElement took from xmlns attributes at this depth.
                for (Iterator i = prefixes.mappingsAt(depth); i.hasNext(); ) {
                    Mapping mapping = (Mapping) i.next();
                    delegate.endPrefixMapping(mapping.prefix);
                    i.remove();
                }

                break;
            }
        } while (false);

        depth--;
    }

    public void endPrefixMapping(String prefix) throws SAXException {

        delegate.endPrefixMapping(prefix);
        // Forwarded even inside skipped content. After an element's endElement, depth is back at
        // the parent's level, the same level startPrefixMapping used when pushing this binding.
        prefixes.popMapping(depth, prefix);
    }

    public void ignorableWhitespace(char[] xmlChars,
                                    int start,
                                    int length) throws SAXException {

        // Passed on even while content is being skipped, unlike characters.
        delegate.ignorableWhitespace(xmlChars, start, length);
    }

    public void processingInstruction(String target,
                                      String data) throws SAXException {

        // Also forwarded regardless of skipping.
        delegate.processingInstruction(target, data);
    }

    public void setDocumentLocator(Locator locator) {

        delegate.setDocumentLocator(locator);
    }

    public void skippedEntity(String name) throws SAXException {

        // Also forwarded regardless of skipping.
        delegate.skippedEntity(name);
    }

    public void startDocument() throws SAXException {

        // The default bindings sit at level -1, below every element depth, so no element's end or
        // endPrefixMapping ever removes them; only endDocument does.
        delegate.startDocument();

        // Default mappings for the SVG and XLink namespaces.
        prefixes.push(-1, "", "http://www.w3.org/2000/svg");
        // "xmlns:xlink" makes push bind the prefix "xlink", while the "" above, having no colon,
        // binds the empty default prefix.
        prefixes.push(-1, "xmlns:xlink", "http://www.w3.org/1999/xlink");
    }

    public void startPrefixMapping(String prefix,
                                   String uri) throws SAXException {

        // Pushed before forwarding, so the mapping is in scope by the time the delegate reacts.
        // push takes an attribute name, so the bare prefix is given as "xmlns:" + prefix.
        prefixes.push(depth, "xmlns:" + prefix, uri);
        delegate.startPrefixMapping(prefix, uri);
    }

    public void startElement(String namespaceURI,
                             String localName,
                             String name,
                             Attributes atts) throws SAXException {

        do {
            // Incremented before the skip check so skipped elements are counted too and depth
            // stays balanced with endElement.
            depth++;

            // Inside skipped content nothing is registered or forwarded, and svgDepth keeps
            // pointing at the outermost skipped element.
            if (svgDepth >= 0) {
                break;
            }

            // Register the namespace declarations found among the attributes
            for (int i = 0, n = atts.getLength(); i < n; i++) {

                String pName = atts.getQName(i);
                // Any qualified name starting with "xmlns" counts as a declaration: "xmlns" binds
                // the prefix "" and "xmlns:foo" binds "foo". Such attributes appear only when the
                // parser reports namespace declarations as attributes.
                boolean xmlns = pName.startsWith("xmlns");

                if (xmlns) {
                    // Pushed at this element's depth and announced to the delegate before its
                    // start event, as SAX orders them; endElement at the same depth removes them.
                    Mapping mapping = prefixes.push(depth, pName, atts.getValue(i));
                    delegate.startPrefixMapping(mapping.prefix, mapping.uri);
                }
            }

            String prefix = "";
            String elementName = name;
            int index = name.indexOf(':');
            if (index > -1) {
                prefix = name.substring(0, index);
                elementName = name.substring(index + 1);
            }

            // Resolved after this element's own declarations are pushed, so an element may bind
            // the prefix it uses.
            String uri = prefixes.uriForPrefix(prefix);
            if (svgElements.contains(elementName) && uri != null) {
                // The parser's namespaceURI and localName are replaced by the stack's URI and the
                // part after the colon; the attributes go on as received, xmlns ones included.
                delegate.startElement(uri, name.substring(index + 1), name, atts);
                break;
            } else {
                // Marks this element as where skipping began; its declarations stay pushed until
                // endElement at this depth clears the mark and removes them.
                svgDepth = depth;
            }

        } while (false);
    }

    /**
     * One namespace binding: prefix, URI and the depth level where it was declared.
     */
    private static final class Mapping {

        /**
         * The binding this one hid for the same prefix, or null; it goes back into the lookup map
         * when this one is removed, forming a chain per prefix.
         */
        private Mapping shadowed;

        private Mapping(int level1,
                        String prefix1,
                        String uri1) {

            level = level1;
            prefix = prefix1;
            uri = uri1;
            shadowed = null;
        }

        /**
         * Builds a mapping from an attribute-style name: "xmlns:svg" gives prefix "svg", a name
         * without a colon gives "".
         */
        static Mapping create(int level,
                              String prefixName,
                              String uri) {

            int colonIndex = prefixName.indexOf(':');

            if (colonIndex > -1) {
                return new Mapping(level, prefixName.substring(colonIndex + 1), uri);
            }

            return new Mapping(level, "", uri);
        }

        final int level;
        final String prefix;
        final String uri;
    }

    /**
     * Tracks namespace prefix mappings.
     */
    private static final class PrefixStack {

        /**
         * Every binding in push order; removals walk it from the newest end.
         */
        private final LinkedList scopes;
        /**
         * Prefix to its innermost binding, the head of that prefix's shadow chain.
         */
        private final Map byPrefix;

        PrefixStack() {

            scopes = new LinkedList();
            byPrefix = new HashMap();
        }

        /**
         * Returns the current URI for the specified prefix,
         * or null if the prefix is not in-scope.
         */
        String uriForPrefix(String prefix) {

            Mapping mapping = (Mapping) byPrefix.get(prefix);

            if (mapping == null) return null;

            return mapping.uri;
        }

        /**
         * Adds a prefix mapping, shadowing any previous mapping of the same prefix.
         * The prefix is the part after the first colon, or "" if there is none.
         */
        Mapping push(int level, String prefix, String uri) {

            int colonIndex = prefix.indexOf(':');
            Mapping mapping;
            if (colonIndex > -1) {
                mapping = new Mapping(level, prefix.substring(colonIndex + 1), uri);
            } else {
                mapping = new Mapping(level, "", uri);
            }
            // Map.put returns the binding previously held for the prefix, which becomes the
            // shadowed link; for a first binding it is null.
            mapping.shadowed = (Mapping) byPrefix.put(mapping.prefix, mapping);
            scopes.add(mapping);
            return mapping;
        }

        /**
         * Removes the mappings of the specified prefix at the specified level.
         */
        void popMapping(int level, String prefix) {

            // Walks back from the newest entry, removing every entry that matches both level and
            // prefix and putting back what each one hid.
            for (ListIterator i = scopes.listIterator(scopes.size()); i.hasPrevious(); ) {

                Mapping mapping = (Mapping) i.previous();
                if ((mapping.level == level) && (prefix.equals(mapping.prefix))) {
                    i.remove();
                    Mapping shadowedMapping = mapping.shadowed;
                    if (shadowedMapping == null) {
                        byPrefix.remove(mapping.prefix);
                    } else {
                        byPrefix.put(mapping.prefix, mapping.shadowed);
                    }
                }
            }
        }

        /**
         * Yields the bindings at the given level, newest first; remove on it also restores the
         * shadowed binding.
         */
        Iterator mappingsAt(int level) {

            return new MappingIterator(level);
        }

        /**
         * Removes all mappings at the specified level.
         */
        void popLevel(int level) {

            // Same backwards walk as popMapping, but matching on level alone.
            for (ListIterator i = scopes.listIterator(scopes.size()); i.hasPrevious(); ) {
                Mapping mapping = (Mapping) i.previous();
                if (mapping.level == level) {
                    i.remove();
                    Mapping shadowed = mapping.shadowed;
                    if (shadowed == null) {
                        byPrefix.remove(mapping.prefix);
                    } else {
                        byPrefix.put(mapping.prefix, mapping.shadowed);
                    }
                }
            }
        }

        private final class MappingIterator
                implements Iterator {

            private final ListIterator scopeIterator;
            private final int iteratorLevel;
            private Mapping current;
            private Mapping next;

            MappingIterator(int level) {

                // Starts past the last entry and walks backwards, over a copy so that remove() can
                // take current out of scopes while the look-ahead stays valid.
                scopeIterator = new LinkedList(scopes).listIterator(scopes.size());
                iteratorLevel = level;
                current = null;
                next = null;
                advance();
            }

            public boolean hasNext() {

                return (next != null);
            }

            public Object next() {

                if (next == null) throw new NoSuchElementException();

                current = next;
                advance();
                return current;
            }

            public void remove() {

                if (current == null) throw new IllegalStateException();

                scopes.remove(current);

                Mapping shadow = current.shadowed;

                if (shadow == null) {
                    byPrefix.remove(current.prefix);
                } else {
                    byPrefix.put(current.prefix, current.shadowed);
                }
                // Cleared so a second remove for the same element throws IllegalStateException.
                current = null;
            }

            /**
             * Steps back until an entry of iteratorLevel is found. With scopes holding levels -1,
             * -1, 2, a level-2 iterator first gets the last entry; the next advance visits both -1
             * entries, finds no match and leaves next null, ending the iteration.
             */
            private void advance() {

                next = null;
                boolean go = true;

                while (scopeIterator.hasPrevious() && go) {

                    next = (Mapping) scopeIterator.previous();
                    go = (next.level != iteratorLevel);
                }
                // go still true means the walk ran out without a match, so the last non-matching
                // entry visited is discarded.
                if (go) next = null;
            }
        }
    }
}

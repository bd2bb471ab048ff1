package xml.dom.writer;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The public element, attribute and text API of a writer over the primitives of a subclass
 * (DomWriter). It chooses the prefixes: a namespace bound in the document keeps its prefix, an
 * unbound one becomes the default namespace while that is free, else gets a new prefix "nsN".
 */
public abstract class BaseWriter implements app.io.graphml.writer.ContentWriter {
    private NamespaceMapper namespaces;
    private final Map pending = new LinkedHashMap();
    private int prefixCount;

    protected abstract void startElement(String prefix, String localName, String namespaceURI);

    protected abstract void addAttribute(String prefix, String localName, String namespaceURI,
        String value);

    protected abstract NamespaceMapper createNamespaceContext();

    private NamespaceMapper getNamespaces() {
        // Created once: every createNamespaceContext call starts with no mappings.
        if (namespaces == null)
            namespaces = createNamespaceContext();
        return namespaces;
    }

    public ContentWriter startElement(String localName, String namespaceURI) {
        NamespaceMapper mapper = getNamespaces();
        String prefix = null;
        boolean declare = false;
        if (namespaceURI != null && namespaceURI.length() > 0) {
            prefix = (String) pending.get(namespaceURI);
            if (prefix == null)
                prefix = mapper.getPrefix(namespaceURI);
            if (prefix == null) {
                prefix = mapper.getNamespaceURI("") == null && !pending.containsValue("") ? ""
                    : newPrefix(mapper);
                declare = true;
            }
        }
        startElement(prefix, localName, namespaceURI);
        for (Iterator it = pending.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            mapper.declareNamespace((String) entry.getKey(), (String) entry.getValue());
        }
        pending.clear();
        if (declare)
            mapper.declareNamespace(namespaceURI, prefix);
        return this;
    }

    public ContentWriter declareNamespace(String namespaceURI, String prefix) {
        pending.put(namespaceURI, prefix);
        return this;
    }

    public ContentWriter writeAttribute(String name, String value) {
        addAttribute(null, name, null, value);
        return this;
    }

    public ContentWriter writeAttribute(String localName, String namespaceURI, String value) {
        String prefix = null;
        if (namespaceURI != null && namespaceURI.length() > 0) {
            NamespaceMapper mapper = getNamespaces();
            prefix = mapper.getPrefix(namespaceURI);
            // An attribute never takes the default namespace, so it needs a prefix of its own.
            if (prefix == null || prefix.length() == 0) {
                prefix = newPrefix(mapper);
                mapper.declareNamespace(namespaceURI, prefix);
            }
        }
        addAttribute(prefix, localName, namespaceURI, value);
        return this;
    }

    public ContentWriter writeNumberAttribute(String name, double value) {
        return writeAttribute(name, value == (long) value ? Long.toString((long) value)
            : Double.toString(value));
    }

    public app.io.graphml.writer.ContentWriter writeText(String text) {
        addText(text);
        return this;
    }

    public app.io.graphml.writer.ContentWriter writeString(String text) {
        addText(text);
        return this;
    }

    private String newPrefix(NamespaceMapper mapper) {
        String prefix;
        do {
            prefix = "ns" + (++prefixCount);
        } while (mapper.getNamespaceURI(prefix) != null);
        return prefix;
    }
}

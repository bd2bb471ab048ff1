/*
 * Pairs one key element with the read it belongs to. It collects, in insertion order, the
 * DataParsers that listeners attach while handling that key.
 */
package app.io.graphml.reader;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A &lt;key&gt; definition being read, and the DataParsers that read its values.
 */
public class KeyContext {
    private final ReadContext context;
    private final Element keyDefinition;
    private final List parsers = new ArrayList();

    public KeyContext(ReadContext context, Element keyDefinition) {
        this.context = context;
        this.keyDefinition = keyDefinition;
    }

    public ReadContext getReadContext() {
        return context;
    }

    public Element getKeyDefinition() {
        return keyDefinition;
    }

    public void addDataParser(DataParser parser) {
        parsers.add(parser);
    }

    /**
     * Returns the live list. GraphReader iterates it for every data element and every default of
     * this key.
     */
    public List getDataParsers() {
        return parsers;
    }
}

package app.io.graphml.reader;

import app.io.graphml.util.DomUtil;
import app.list.DataAcceptor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the values of one key into a DataAcceptor: each &lt;data&gt; of the key, and the key's
 * &lt;default&gt; for the elements without one once handleKey has run.
 */
public abstract class DataParser implements KeyHandler {
    private DataAcceptor acceptor;
    private Object defaultValue;

    public void setDataAcceptor(DataAcceptor acceptor) {
        this.acceptor = acceptor;
    }

    public DataAcceptor getAcceptor() {
        return acceptor;
    }

    protected abstract Object parseValue(ReadContext context, Node node) throws ReadException;

    protected void setValue(ReadContext context, Object item, Object value) {
        acceptor.set(item, value);
    }

    public void handleKey(ReadContext context, Element keyDefinition) throws ReadException {
        Element element = DomUtil.getChild(keyDefinition, "default");
        if (element != null) {
            defaultValue = parseValue(context, element);
        }
    }

    /**
     * Stores the value of a &lt;data&gt; element for its graph, node or edge.
     */
    public void parseData(ReadContext context, Object item, Node data) throws ReadException {
        setValue(context, item, parseValue(context, data));
    }

    /**
     * Stores the key's default value for an element that has no &lt;data&gt; of the key.
     */
    public void applyDefault(ReadContext context, Object item) {
        if (defaultValue != null) {
            setValue(context, item, defaultValue);
        }
    }
}

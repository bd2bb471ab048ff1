/*
 * Describes one GraphML key and writes both its key definition and the data element of each item.
 * writeDefinition emits the id, for, name, type and URI attributes, plus a default child when the
 * flag is set. writeData stores the given provider, reads the item's value through it and writes
 * that value between the data start and finish events. Subclasses change how values are read or
 * written by overriding valueAccessor, readValue or writeValue.
 */
package app.io.graphml.writer;

import app.list.Predicate;
import io.graphml.AttributeType;
import io.graphml.KeyTarget;
import java.util.Locale;
import xml.dom.writer.WriteContext;
import xml.dom.writer.WriterException;

/**
 * A GraphML key: its definition, and a value per element read from a data provider.
 */
public class GraphKey {
    private final String name;
    private final KeyTarget target;
    private final AttributeType type;
    private String uri;
    private boolean flag;
    private Object defaultValue;
    private String id;
    /**
     * Replaced on every writeData call before the value is read. A readValue call before any
     * writeData would see null.
     */
    private Predicate provider;

    public GraphKey(String name, KeyTarget target, AttributeType type) {
        this.name = name;
        this.target = target;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public KeyTarget getTarget() {
        return target;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * When set, the definition holds a &lt;default&gt; with the default value.
     */
    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setDefault(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setId(String id) {
        this.id = id;
    }

    protected Predicate valueAccessor() {
        return provider;
    }

    protected Object readValue(ValueWriteContext context, Object item) {
        return valueAccessor().get(item);
    }

    protected void writeValue(ValueWriteContext context, Object value) throws WriterException {
        // A null value writes no text, leaving the data or default element empty.
        if (value != null) {
            context.getWriter().writeText(value.toString());
        }
    }

    /**
     * Writes the &lt;key&gt; element; scope is the item of the key definitions.
     */
    public void writeDefinition(WriteItem scope) throws WriterException {
        ContentWriter writer = scope.getContext().getWriter();
        writer.startElement("key", WriteContext.GRAPHML_NS);
        writer.writeAttribute("id", id);
        // Uses the lower-cased name of the target constant with the US locale, so the output does
        // not depend on the default locale. GraphReader compares this value with the item kind.
        writer.writeAttribute("for", target.name().toLowerCase(Locale.US));
        if (name != null) {
            writer.writeAttribute("attr.name", name);
        }
        // A null or UNDEFINED type omits attr.type entirely.
        if (type != null && type != AttributeType.UNDEFINED) {
            writer.writeAttribute("attr.type", type.name().toLowerCase(Locale.US));
        }
        // An empty URI is treated like no URI.
        if (uri != null && uri.length() > 0) {
            writer.writeAttribute("attr.uri", WriteContext.COMMON_NS, uri);
        }
        if (flag) {
            writer.startElement("default", WriteContext.GRAPHML_NS);
            // The default goes through the same writeValue as data values, so subclasses format
            // both alike. Its context has the definitions scope and the default as its object.
            writeValue(new KeyWriteContext(scope, defaultValue), defaultValue);
            writer.endElement();
        }
        writer.endElement();
    }

    /**
     * Writes the &lt;data&gt; element of the scope's item, with the value the provider holds.
     */
    public void writeData(WriteItem scope, Predicate provider) throws WriterException {
        this.provider = provider;
        WriteContext context = scope.getContext();
        // The context starts with no object. The item comes from the scope, and the value is
        // written separately.
        KeyWriteContext valueContext = new KeyWriteContext(scope, null);
        Object value = readValue(valueContext, scope.getItem());
        context.getWriter().startElement("data", WriteContext.GRAPHML_NS);
        context.getWriter().writeAttribute("key", id);
        // The data events fire inside the open data element, after its key attribute, and enclose
        // only the value.
        context.fireEvent(WriterEvent.DATA, true, scope.getItem());
        writeValue(valueContext, value);
        context.fireEvent(WriterEvent.DATA, false, scope.getItem());
        context.getWriter().endElement();
    }
}

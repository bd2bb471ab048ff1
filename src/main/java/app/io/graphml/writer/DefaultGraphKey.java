package app.io.graphml.writer;

import io.graphml.AttributeType;
import io.graphml.KeyTarget;
import xml.dom.writer.ObjectWriter;
import xml.dom.writer.WriterException;

/**
 * A key for values of any kind: its own ObjectWriter, then the context's ObjectWriters write a
 * value; what none of them handles is written as its text.
 */
public class DefaultGraphKey extends GraphKey {
    private ObjectWriter objectWriter;

    public DefaultGraphKey(String name, KeyTarget target, AttributeType type) {
        super(name, target, type);
    }

    public void setObjectWriter(ObjectWriter objectWriter) {
        this.objectWriter = objectWriter;
    }

    protected void writeValue(ValueWriteContext context, Object value) throws WriterException {
        KeyWriteContext valueContext = new KeyWriteContext(context.getScope(), value);
        if (objectWriter != null) {
            objectWriter.write(valueContext);
        }
        if (!valueContext.isHandled()) {
            valueContext.writeObject(valueContext);
        }
        if (!valueContext.isHandled()) {
            super.writeValue(context, value);
        }
    }
}

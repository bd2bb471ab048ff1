package xml.dom.writer;

import app.io.graphml.writer.KeyWriteContext;

/**
 * Writes an object value, context.getObject(), through context.getWriter() and marks the context
 * handled when it knows the object. A writer overrides one of the two methods; the writers are
 * called with a KeyWriteContext, which reaches write(WriteContext) unless write(KeyWriteContext)
 * is overridden.
 */
public interface ObjectWriter {
    default void write(KeyWriteContext context) throws WriterException {
        write((WriteContext) context);
    }

    default void write(WriteContext context) throws WriterException2 {
    }
}

package app.io.graphml.writer;

import xml.dom.writer.WriteContext;

/**
 * The context of one value handed to the ObjectWriters: the value, the element it belongs to and
 * whether a writer has written it.
 */
public class KeyWriteContext extends WriteContext {
    public KeyWriteContext(WriteItem scope, Object object) {
        super(scope.getContext(), scope, object);
    }
}

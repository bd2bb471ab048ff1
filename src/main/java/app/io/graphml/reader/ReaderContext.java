package app.io.graphml.reader;

import org.w3c.dom.Node;

/**
 * One element of a &lt;data&gt; handed to the ElementEventListeners; setting a result marks it
 * handled.
 */
public class ReaderContext {
    private final ReadContext context;
    private final Node node;
    private Object result;
    private boolean handled;

    public ReaderContext(ReadContext context, Node node) {
        this.context = context;
        this.node = node;
    }

    public ReadContext getReadContext() {
        return context;
    }

    public Node getNode() {
        return node;
    }

    public void setResult(Object result) {
        this.result = result;
        this.handled = true;
    }

    public Object getResult() {
        return result;
    }

    public boolean isHandled() {
        return handled;
    }
}

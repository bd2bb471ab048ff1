package app.dragdrop;

import java.util.ArrayList;

/**
 * The labels of an edge; EdgeRealizer adds the edge's geometry and looks.
 */
public abstract class Connection {
    private ArrayList labels = new ArrayList(1);

    protected Connection() {
    }

    protected Connection(Connection other) {
        labels.addAll(other.labels);
    }

    public int labelCount() {
        return labels.size();
    }

    /**
     * The text of the first label, or "" without a label.
     */
    public String getLabelText() {
        return labels.isEmpty() ? "" : (String) labels.get(0);
    }

    /**
     * Sets the text of the first label, creating it if there is none.
     */
    public void setLabelText(String text) {
        if (labels.isEmpty()) {
            labels.add(text);
        } else {
            labels.set(0, text);
        }
    }
}

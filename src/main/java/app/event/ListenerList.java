package app.event;

import java.util.ArrayList;

/** Holds listeners in the order they were added. */
public class ListenerList {
    private final ArrayList listeners = new ArrayList();

    public ListenerList() {
    }

    public void add(Object listener) {
        this.listeners.add(listener);
    }

    public void remove(Object listener) {
        this.listeners.remove(listener);
    }

    /** A copy, so listeners may be added or removed while it is walked. */
    public Object[] getListeners() {
        return this.listeners.toArray();
    }

    public boolean isEmpty() {
        return this.listeners.isEmpty();
    }
}

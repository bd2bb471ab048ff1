package app.dragdrop;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * The handler of one element while the user works on it: once activated it takes the tool events
 * it can handle, and it tells its listeners, with itself as the source, when it turns inactive.
 */
public abstract class SelectionModel {

    private final EventListenerList listeners = new EventListenerList();
    private boolean active;

    public boolean isActive() {
        return active;
    }

    public void activate() {
        active = true;
    }

    public void deactivate() {
        if (active) {
            active = false;
            fireStateChanged();
        }
    }

    public void addChangeListener(ChangeListener l) {
        listeners.add(ChangeListener.class, l);
    }

    public void removeChangeListener(ChangeListener l) {
        listeners.remove(ChangeListener.class, l);
    }

    protected void fireStateChanged() {
        ChangeEvent e = new ChangeEvent(this);
        ChangeListener[] all = (ChangeListener[])listeners.getListeners(ChangeListener.class);
        for (int i = 0; i < all.length; i++)
            all[i].stateChanged(e);
    }

    public boolean acceptsEvents() {
        return true;
    }

    public abstract boolean canHandle(ToolEvent e);

    public abstract void handle(ToolEvent e);

}

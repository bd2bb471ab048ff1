package app.html.parse;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;

/**
 * Base of the buttons that edit an option item. A value change is offered to the vetoable change
 * listeners first; enabled, selected and value changes then go to the property change listeners.
 */
abstract class ItemButtonBase {
    final OptionItem optionItem;
    final String valueProperty = "value";
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
    private final VetoableChangeSupport vetos = new VetoableChangeSupport(this);

    ItemButtonBase(OptionItem optionItem) {
        this.optionItem = optionItem;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changes.addPropertyChangeListener(listener);
    }

    public void addVetoableChangeListener(VetoableChangeListener listener) {
        vetos.addVetoableChangeListener(listener);
    }

    void fireEnabledChanged(boolean oldValue, boolean newValue) {
        changes.firePropertyChange("enabled", oldValue, newValue);
    }

    void fireSelectedChanged(boolean oldValue, boolean newValue) {
        changes.firePropertyChange("selected", oldValue, newValue);
    }

    void fireValueChanged(Object oldValue, Object newValue) {
        changes.firePropertyChange(valueProperty, oldValue, newValue);
    }

    void fireVetoableChange(String property, Object oldValue, Object newValue) throws PropertyVetoException {
        vetos.fireVetoableChange(property, oldValue, newValue);
    }
}

package app.html.parse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * One editable option: its value, the preset values its mapping offers, and named properties.
 * "ImageOptionItem.allowBrowse" starts as TRUE, so a file may be chosen when there are no presets.
 */
public class OptionItem {
    private final Object value;
    private final Mapping mapping = new Mapping();
    private final Map properties = new HashMap();

    public OptionItem(Object value) {
        this.value = value;
        properties.put("ImageOptionItem.allowBrowse", Boolean.TRUE);
    }

    public Object getValue() {
        return value;
    }

    /**
     * True when the option has no value yet.
     */
    public boolean isUnset() {
        return value == null;
    }

    public boolean isSelected() {
        return false;
    }

    public boolean isEnabled() {
        return true;
    }

    public Mapping getMapping() {
        return mapping;
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    /**
     * The preset values of an option; add to getValues() to offer them.
     */
    public static class Mapping {
        private final Collection values = new ArrayList();

        public Collection getValues() {
            return values;
        }
    }
}

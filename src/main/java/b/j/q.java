package b.j;

import app.util.Maps;

import java.util.HashMap;

/** A hashed map; null is a valid key. */
public class q extends Maps.DataMap {

    public q() {
        super(new HashMap());
    }

    public void a(Object key, Object value) {
        set(key, value);
    }
}

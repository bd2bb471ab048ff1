package b.j;

import java.util.HashMap;

/** A hashed map; null is a valid key. */
public class q extends HashMap {

    public void a(Object key, Object value) {
        put(key, value);
    }
}

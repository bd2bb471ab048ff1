package b.j;

import app.util.Maps;

import java.util.HashMap;

/** A hashed edge map; an unset edge reads as null or false. */
public class z extends Maps.DataMap implements u {

    public z() {
        super(new HashMap());
    }

    public void a(Object edge, Object value) {
        set(edge, value);
    }

    public void a(Object edge, boolean value) {
        setBool(edge, value);
    }
}

package b.c;

import app.util.Maps;

/** Creates the hashed maps. */
public class I extends Maps {

    public static b.j.z b() {
        return new b.j.z();
    }

    public static b.j.q c() {
        return new b.j.q();
    }
}

package b.j;

import app.list.ElementId;

/** An edge of b.i.B. */
public class j extends ElementId {

    public k c() {
        return (k) source();
    }

    public k b_4() {
        return (k) target();
    }
}

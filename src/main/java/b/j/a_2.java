package b.j;

import app.list.Node2;

/** A cell of m. */
public class a_2 extends Node2 {

    public a_2(Object item) {
        super(item);
    }

    public a_2 a() {
        return (a_2) nextNode();
    }

    public a_2 b() {
        return (a_2) prevNode();
    }

    public Object c() {
        return item();
    }
}

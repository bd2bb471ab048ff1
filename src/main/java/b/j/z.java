package b.j;

/** A hashed edge map; an unset edge reads as null or false. */
public class z extends q {

    public void a(Object edge, boolean value) {
        setBool(edge, value);
    }
}

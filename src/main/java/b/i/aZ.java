package b.i;

import app.layout.PortConstraintKeys;

/** The port-constraint keys under the short names. */
public class aZ extends PortConstraintKeys {
    public static final Object a = SOURCE_PORT;
    public static final Object c = TARGET_PORT;
    public static final Object d = SOURCE_GROUP;
    public static final Object b_3 = TARGET_GROUP;
}

package b.i;

/** Keys of the lists of port candidates an edge may use at its source (j) and target (g). */
public class aP {
    public static final Object j = "b.i.aP.SOURCE_PORT_CANDIDATES";
    public static final Object g = "b.i.aP.TARGET_PORT_CANDIDATES";
}

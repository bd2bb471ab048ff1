package b.i;

/** Keys of the lists of port candidates an edge may use at its source and target. */
public class PortCandidateKeys {
    public static final Object SOURCE_PORT_CANDIDATES = "b.i.aP.SOURCE_PORT_CANDIDATES";
    public static final Object TARGET_PORT_CANDIDATES = "b.i.aP.TARGET_PORT_CANDIDATES";
}

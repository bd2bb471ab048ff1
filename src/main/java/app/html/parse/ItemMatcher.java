package app.html.parse;

public class ItemMatcher {
    /**
     * Tells whether two values differ; either may be null.
     */
    public static boolean differs(Object a, Object b) {
        return a == null ? b != null : !a.equals(b);
    }
}

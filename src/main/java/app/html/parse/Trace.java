package app.html.parse;

/**
 * Trace of a running command, named after it.
 */
public class Trace {
    private String name;

    public void setName(String name) {
        this.name = name;
    }
}

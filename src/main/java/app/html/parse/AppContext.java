package app.html.parse;

import java.util.ResourceBundle;

/**
 * Application-wide context: the text strings by key (from the AppContext resource bundle) and the
 * trace of the running command.
 */
public class AppContext {
    private static AppContext instance;

    private final ResourceBundle strings = ResourceBundle.getBundle("app.html.parse.AppContext");
    private Trace trace;

    public static synchronized AppContext getInstance() {
        if (instance == null) {
            instance = new AppContext();
        }
        return instance;
    }

    public String getString(String key) {
        return strings.getString(key);
    }

    public Trace getTrace() {
        return trace;
    }

    public void setTrace(Trace trace) {
        this.trace = trace;
    }
}

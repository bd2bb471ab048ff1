package app.util;

/** Writes errors and messages to standard error. */
public class Logger {

    public Logger() {
    }

    public static void error(Throwable t) {
        t.printStackTrace();
    }

    public static void info(Object source, String message) {
        System.err.println(source + ": " + message);
    }
}

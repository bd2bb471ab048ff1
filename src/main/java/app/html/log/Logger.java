package app.html.log;

import java.util.logging.Level;

/**
 * Debug log of the tag parser, written to the java.util.logging logger "app.html". Level 5 and
 * above are the finest messages, so they stay silent unless that logger is set to FINEST.
 */
public class Logger {
    private static final java.util.logging.Logger logger = java.util.logging.Logger.getLogger("app.html");

    public static void log(int level, String message) {
        logger.log(level < 5 ? Level.FINE : Level.FINEST, message);
    }
}

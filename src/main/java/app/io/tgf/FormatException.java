package app.io.tgf;

import java.io.IOException;

/**
 * Thrown when stored state has a format version that cannot be read.
 */
public class FormatException extends IOException {
    public FormatException() {
        super("unknown format version");
    }
}

/*
 * Checked failure of a GraphML read, wrapping the parser or I/O cause when there is one.
 */
package app.io.graphml.reader;

public class ReadException extends Exception {
    public ReadException(String message) {
        super(message);
    }

    public ReadException(String message, Throwable cause) {
        super(message, cause);
    }
}

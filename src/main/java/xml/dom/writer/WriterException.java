/*
 * Signals a failed write as a checked exception, with a message and optionally its cause.
 */
package xml.dom.writer;

public class WriterException extends Exception {
    public WriterException(String message) {
        super(message);
    }

    public WriterException(String message, Throwable cause) {
        super(message, cause);
    }
}

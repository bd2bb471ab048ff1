package xml.dom.writer;

/**
 * The exception an ObjectWriter's write(WriteContext) may throw; a WriterException, so both forms
 * of ObjectWriter.write reach their callers the same way.
 */
public class WriterException2 extends WriterException {
    public WriterException2(String message) {
        super(message);
    }

    public WriterException2(String message, Throwable cause) {
        super(message, cause);
    }
}

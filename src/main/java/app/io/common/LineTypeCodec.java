package app.io.common;

/**
 * The names of the line types in files; a line type is the index of its name.
 */
public class LineTypeCodec {
    static final String[] NAMES = {"line", "dashed", "dotted", "dashed_dotted"};

    public static String format(int lineType) {
        return lineType >= 0 && lineType < NAMES.length ? NAMES[lineType] : NAMES[0];
    }
}

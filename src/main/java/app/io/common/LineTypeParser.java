package app.io.common;

/**
 * Reads a line type name written by LineTypeCodec; an unknown name reads as a plain line.
 */
public class LineTypeParser {
    public static byte parse(String name) {
        for (int i = 0; i < LineTypeCodec.NAMES.length; i++) {
            if (LineTypeCodec.NAMES[i].equals(name)) {
                return (byte) i;
            }
        }
        return 0;
    }
}

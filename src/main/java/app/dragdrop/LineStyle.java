package app.dragdrop;

import java.awt.BasicStroke;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Map;

/**
 * An immutable line stroke given by an integer width and a line type. Equal styles are shared:
 * valueOf and create return one instance per width and type.
 */
public class LineStyle extends BasicStroke {
    public static final byte LINE_TYPE_SOLID = 0;
    public static final byte LINE_TYPE_DASHED = 1;
    public static final byte LINE_TYPE_DOTTED = 2;
    public static final byte LINE_TYPE_DASHED_DOTTED = 3;

    private static final Map shared = new HashMap();
    public static final LineStyle DEFAULT = valueOf((byte) 1, LINE_TYPE_SOLID);

    private final byte lineType;

    private LineStyle(int width, byte lineType) {
        super(width, CAP_SQUARE, JOIN_MITER, 10.0f, dashes(width, lineType), 0.0f);
        this.lineType = lineType;
    }

    private static float[] dashes(int width, byte lineType) {
        float w = Math.max(1, width);
        switch (lineType) {
            case LINE_TYPE_DASHED:
                return new float[] {4 * w, 2 * w};
            case LINE_TYPE_DOTTED:
                return new float[] {w, 2 * w};
            case LINE_TYPE_DASHED_DOTTED:
                return new float[] {4 * w, 2 * w, w, 2 * w};
            default:
                return null;
        }
    }

    /**
     * Returns the shared style of the given width and line type. An unknown type gives a solid
     * line.
     */
    public static synchronized LineStyle valueOf(byte width, byte lineType) {
        if (lineType < LINE_TYPE_SOLID || lineType > LINE_TYPE_DASHED_DOTTED) {
            lineType = LINE_TYPE_SOLID;
        }
        Integer key = Integer.valueOf((width & 0xff) << 8 | lineType);
        LineStyle style = (LineStyle) shared.get(key);
        if (style == null) {
            style = new LineStyle(width & 0xff, lineType);
            shared.put(key, style);
        }
        return style;
    }

    public static LineStyle create(int width, byte lineType) {
        return valueOf((byte) width, lineType);
    }

    public byte getLineType() {
        return lineType;
    }

    /**
     * Writes the style as width and type bytes; null is written as width -1.
     */
    public static void write(ObjectOutput out, LineStyle style) throws IOException {
        if (style == null) {
            out.writeByte(-1);
            return;
        }
        out.writeByte((int) style.getLineWidth());
        out.writeByte(style.lineType);
    }

    public static LineStyle read(ObjectInput in) throws IOException {
        byte width = in.readByte();
        if (width == -1) {
            return null;
        }
        return valueOf(width, in.readByte());
    }
}

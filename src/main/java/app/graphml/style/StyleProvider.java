/*
 * Describes how figures are drawn (border stroke and colours, line stroke and colours) and moves
 * those values between a binary stream and a SimpleStyle XML element. StyleData holds six fixed
 * values and serializes them behind a version byte. SimpleStyleReader turns a matching element's
 * attributes into a StyleData and hands it to the reader context. SimpleStyleWriter does the
 * reverse, writing an attribute only for a non-null value, so an absent attribute reads back as
 * null. The stream read order in readExternal must match the write order in writeExternal exactly.
 */
package app.graphml.style;

import app.list.Document2;
import app.io.tgf.FormatException;
import app.io.common.LineTypeCodec;
import app.io.common.LineTypeParser;
import app.io.graphml.reader.ElementHandler;
import app.io.graphml.reader.ReaderContext;
import app.io.graphml.util.ColorUtil;
import xml.dom.writer.ContentWriter;
import xml.dom.writer.ObjectWriter;
import xml.dom.writer.WriteContext;
import xml.dom.writer.WriterException2;
import app.dragdrop.Figure;
import app.dragdrop.Graph;
import app.dragdrop.LineStyle;

import java.awt.Color;
import java.awt.Stroke;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Each getter takes the figure so an implementation can vary its answer per figure; the writer
 * treats a null result as "no attribute".
 */
public interface StyleProvider {
    public Stroke getBorderLine(Figure figure);

    public Color getBorderLineColor(Figure figure);

    public Color getBorderFillColor(Figure figure);

    public Stroke getLineStroke(Figure figure);

    public Color getLineColor(Figure figure);

    public Color getFillColor(Figure figure);

    /**
     * Every getter returns its stored field and ignores the figure argument, so one instance
     * styles all figures alike; any field may be null.
     */
    class StyleData implements StyleProvider, Externalizable {
        public static boolean enabled;
        private LineStyle borderLine;
        private Color borderLineColor;
        private Color borderFillColor;
        private LineStyle lineStroke;
        private Color lineColor;
        private Color fillColor;

        /**
         * Externalizable needs a public no-argument constructor for deserialization; all six
         * fields stay null until readExternal fills them.
         */
        public StyleData() {
            this(null, null, null, null, null, null);
        }

        /**
         * Sets only the inner line values; the three border values stay null.
         */
        public StyleData(LineStyle stroke, Color lineColor, Color fillColor) {
            this(null, null, null, stroke, lineColor, fillColor);
        }

        public StyleData(LineStyle borderLine, Color borderLineColor, Color borderFillColor, LineStyle lineStroke, Color lineColor, Color fillColor) {
            this.borderLine = borderLine;
            this.borderLineColor = borderLineColor;
            this.borderFillColor = borderFillColor;
            this.lineStroke = lineStroke;
            this.lineColor = lineColor;
            this.fillColor = fillColor;
        }

        @Override
        public Stroke getBorderLine(Figure figure) {
            return this.borderLine;
        }

        @Override
        public Color getBorderLineColor(Figure figure) {
            return this.borderLineColor;
        }

        @Override
        public Color getBorderFillColor(Figure figure) {
            return this.borderFillColor;
        }

        @Override
        public Stroke getLineStroke(Figure figure) {
            return this.lineStroke;
        }

        @Override
        public Color getLineColor(Figure figure) {
            return this.lineColor;
        }

        @Override
        public Color getFillColor(Figure figure) {
            return this.fillColor;
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            // leading byte is the serialization format version; only 0 is known
            switch (in.readByte()) {
                case 0: {
                    // Fields are read in exactly the order writeExternal writes them; strokes go
                    // through LineStyle.read, colours through readObject, so a null written by
                    // writeObject comes back as null.
                    this.borderLine = LineStyle.read(in);
                    this.borderLineColor = (Color)in.readObject();
                    this.borderFillColor = (Color)in.readObject();
                    this.lineStroke = LineStyle.read(in);
                    this.lineColor = (Color)in.readObject();
                    this.fillColor = (Color)in.readObject();
                    break;
                }
                default: {
                    // An unknown version is rejected before any field is assigned, so the object
                    // keeps whatever values it had.
                    throw new FormatException();
                }
            }
        }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            // Version 0 must match the single case in readExternal; a new layout needs a new
            // version byte and a matching case there.
            out.writeByte(0);
            LineStyle.write(out, this.borderLine);
            out.writeObject(this.borderLineColor);
            out.writeObject(this.borderFillColor);
            LineStyle.write(out, this.lineStroke);
            out.writeObject(this.lineColor);
            out.writeObject(this.fillColor);
        }
    }

    /**
     * Builds a StyleData from a SimpleStyle element; elements with another name, namespace or node
     * type produce no result.
     */
    class SimpleStyleReader implements ElementHandler {
        public static boolean enabled;

        @Override
        public void handle(ReaderContext input) {
            Node n = input.getNode();
            if ("SimpleStyle".equals(n.getLocalName())) {
                if (!"http://www.yworks.com/xml/graphml".equals(n.getNamespaceURI())) {
                    return;
                }
                if (n.getNodeType() != Node.ELEMENT_NODE) {
                    return;
                }
                Element e = (Element)n;
                LineStyle borderLine = null;
                // DOM getAttribute returns an empty string for a missing attribute, which is why
                // each value is tested against "".
                String borderLineType = e.getAttribute("borderLineType");
                String borderLineWidth = e.getAttribute("borderLineWidth");
                // a stroke is only built when both type and width are given
                if (!"".equals(borderLineType) && !"".equals(borderLineWidth)) {
                    // The width is parsed as a double and truncated, so "2.7" becomes 2; a
                    // non-numeric width throws NumberFormatException.
                    int lineWidth = (int)Double.parseDouble(borderLineWidth);
                    borderLine = LineStyle.create(lineWidth, LineTypeParser.parse(borderLineType));
                }
                Color borderLineColor = null;
                String borderLineColorAttr = e.getAttribute("borderLineColor");
                // A missing colour attribute leaves the value null rather than a default colour.
                if (!"".equals(borderLineColorAttr)) {
                    borderLineColor = ColorUtil.parseColor(borderLineColorAttr);
                }
                Color borderFillColor = null;
                String borderFillColorAttr = e.getAttribute("borderFillColor");
                if (!"".equals(borderFillColorAttr)) {
                    borderFillColor = ColorUtil.parseColor(borderFillColorAttr);
                }
                LineStyle lineStroke = null;
                String lineType = e.getAttribute("lineType");
                String lineWidth = e.getAttribute("lineWidth");
                // Same rule as the border stroke: lineType without lineWidth, or the reverse,
                // leaves lineStroke null.
                if (!"".equals(lineType) && !"".equals(lineWidth)) {
                    int lw = (int)Double.parseDouble(lineWidth);
                    lineStroke = LineStyle.create(lw, LineTypeParser.parse(lineType));
                }
                Color lineColor = null;
                String lineColorAttr = e.getAttribute("lineColor");
                if (!"".equals(lineColorAttr)) {
                    lineColor = ColorUtil.parseColor(lineColorAttr);
                }
                Color fillColor = null;
                String fillColorAttr = e.getAttribute("fillColor");
                if (!"".equals(fillColorAttr)) {
                    fillColor = ColorUtil.parseColor(fillColorAttr);
                }
                // All six values, including nulls, go into one StyleData that becomes the
                // handler's result.
                input.setResult(new StyleData(borderLine, borderLineColor, borderFillColor, lineStroke, lineColor, fillColor));
            }
        }
    }

    /**
     * Writes a StyleData as the SimpleStyle element that SimpleStyleReader reads.
     */
    class SimpleStyleWriter implements ObjectWriter {
        public static int enabled;
        private static final String SIMPLE_STYLE_TAG = "SimpleStyle";

        @Override
        public void write(WriteContext context) throws WriterException2 {
            Object obj = context.getObject();
            // Any other object is left alone and the context is not marked handled.
            if (obj instanceof StyleData) {
                StyleData styleData = (StyleData)obj;
                ContentWriter writer = context.getWriter();
                // The current scope item is expected to be a node. Any other item fails the
                // cast.
                Document2 found = (Document2)context.getScope().getItem();
                // The figure is looked up only to pass to the getters; StyleData ignores it.
                Figure n = ((Graph)context.getScope().getGraph()).getFigure(found);
                // Uses the same name and namespace the reader checks, so the output reads back.
                writer.startElement("SimpleStyle", "http://www.yworks.com/xml/graphml");
                // The cast holds for StyleData because its stroke fields are declared as
                // LineStyle.
                LineStyle border = (LineStyle)styleData.getBorderLine(n);
                if (border != null) {
                    writer.writeAttribute("borderLineType", LineTypeCodec.format(border.getLineType()));
                    // The width is written as a number; on reading it is truncated to an int.
                    writer.writeNumberAttribute("borderLineWidth", border.getLineWidth());
                }
                // An attribute is written only when formatting yields a non-null string, so an
                // omitted colour reads back as null.
                String c = ColorUtil.formatColor(styleData.getBorderLineColor(n));
                if (c != null) {
                    writer.writeAttribute("borderLineColor", c);
                }
                // The variable c is reused for each colour in turn.
                if ((c = ColorUtil.formatColor(styleData.getBorderFillColor(n))) != null) {
                    writer.writeAttribute("borderFillColor", c);
                }
                LineStyle lineStyle = (LineStyle)styleData.getLineStroke(n);
                if (lineStyle != null) {
                    writer.writeAttribute("lineType", LineTypeCodec.format(lineStyle.getLineType()));
                    writer.writeNumberAttribute("lineWidth", lineStyle.getLineWidth());
                }
                if ((c = ColorUtil.formatColor(styleData.getLineColor(n))) != null) {
                    writer.writeAttribute("lineColor", c);
                }
                if ((c = ColorUtil.formatColor(styleData.getFillColor(n))) != null) {
                    writer.writeAttribute("fillColor", c);
                }
                writer.endElement();
                // Marking the context handled after closing the element signals that this object
                // has been written.
                context.setHandled(true);
            }
        }
    }
}

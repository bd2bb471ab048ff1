package app.io.graphml.writer;

/**
 * The writer the GraphML writer and its keys write to: the XML writer API plus text content and
 * close.
 */
public interface ContentWriter extends xml.dom.writer.ContentWriter {
    ContentWriter writeText(String text);

    ContentWriter writeString(String text);

    void close();
}

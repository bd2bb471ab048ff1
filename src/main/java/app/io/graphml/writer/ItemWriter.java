/*
 * Writes output for one WriteItem and signals failure with WriterException.
 */
package app.io.graphml.writer;

import xml.dom.writer.WriterException;

public interface ItemWriter {
    void write(WriteItem item) throws WriterException;
}

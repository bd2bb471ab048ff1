/*
 * Lets an implementation read settings, such as a default, from a key element.
 */
package app.io.graphml.reader;

import org.w3c.dom.Element;

public interface KeyHandler {
    void handleKey(ReadContext context, Element keyDefinition) throws ReadException;
}

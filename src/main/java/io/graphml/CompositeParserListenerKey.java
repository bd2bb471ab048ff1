/*
 * Acts during GraphML reading, whenever a key is defined. For each key the selector accepts, it
 * creates a parser for the fixed attribute type and points it at the shared acceptor. It then
 * registers that parser for the key and adds it to the key context, so every selected key feeds
 * the same acceptor.
 */
package io.graphml;

import app.io.graphml.reader.DataParser;
import app.io.graphml.reader.KeyContext;
import app.io.graphml.reader.ParserListener;
import app.io.graphml.reader.ReadException;
import app.list.DataAcceptor;

/**
 * Reads the values of the keys a selector picks into one acceptor, with the parser of a type.
 */
public class CompositeParserListenerKey implements ParserListener {
    private final GraphMLHandler.DataSelector selector;
    private final AttributeType type;
    private final DataAcceptor acceptor;

    public CompositeParserListenerKey(GraphMLHandler handler, GraphMLHandler.DataSelector selector,
        AttributeType type, DataAcceptor acceptor) {
        this.selector = selector;
        this.type = type;
        this.acceptor = acceptor;
    }

    public void onKeyDefinition(KeyContext context) throws ReadException {
        if (selector.select(context)) {
            DataParser parser = GraphMLHandler.createParser(type);
            parser.setDataAcceptor(acceptor);
            // The false argument is the same flag that ParserAddition passes as deferred, so these
            // parsers are registered without deferral.
            GraphMLHandler.registerKeyHandler(context, parser, false);
            context.addDataParser(parser);
        }
    }
}

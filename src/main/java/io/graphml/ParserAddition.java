/*
 * Acts during GraphML reading, whenever a key is defined. For each key the selector accepts, the
 * two factories build a fresh acceptor and parser from the key context. The parser is then wired
 * to the acceptor and registered with the key context, deferred or not as set at construction. If
 * the acceptor can also be read, as Maps.DataMap can, it is added to the graph as a data provider
 * under the fixed key. The values read are then reachable through getDataProvider.
 */
package io.graphml;

import app.io.graphml.reader.DataParser;
import app.io.graphml.reader.KeyContext;
import app.io.graphml.reader.ParserListener;
import app.io.graphml.reader.ReadException;
import app.list.DataAcceptor;
import app.list.Predicate;

/**
 * Reads the values of the keys a selector picks into an acceptor, which is registered on the
 * graph as the data provider under the GraphDataAcceptorKey.
 */
public class ParserAddition implements ParserListener {
    private final boolean deferred;
    private final GraphMLHandler.DataSelector selector;
    private final GraphMLHandler.ValueFactory parsers;
    private final GraphMLHandler.AcceptorFactory acceptors;
    private final GraphDataAcceptorKey key;

    ParserAddition(GraphMLHandler handler, boolean deferred, GraphMLHandler.DataSelector selector,
        GraphMLHandler.ValueFactory parsers, GraphMLHandler.AcceptorFactory acceptors,
        boolean flag, GraphDataAcceptorKey key) {
        this.deferred = deferred;
        this.selector = selector;
        this.parsers = parsers;
        this.acceptors = acceptors;
        this.key = key;
    }

    public void onKeyDefinition(KeyContext context) throws ReadException {
        if (!selector.select(context)) {
            return;
        }
        // Each selected key gets its own acceptor and parser, built from that key's context.
        DataAcceptor acceptor = acceptors.create(context);
        DataParser parser = parsers.create(context);
        parser.setDataAcceptor(acceptor);
        GraphMLHandler.registerKeyHandler(context, parser, deferred);
        context.addDataParser(parser);
        // Only readable acceptors are added to the graph. One that implements DataAcceptor alone
        // still receives values but cannot be reached through the graph.
        if (acceptor instanceof Predicate) {
            context.getReadContext().getGraph().addDataProvider(key, (Predicate) acceptor);
        }
    }
}

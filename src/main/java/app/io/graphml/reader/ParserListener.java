package app.io.graphml.reader;

/**
 * Called for each &lt;key&gt; definition; it adds the DataParsers that read the key's values.
 */
public interface ParserListener {
    void onKeyDefinition(KeyContext context) throws ReadException;
}

package xml.dom.writer;

/**
 * Namespace prefixes of a writer's open elements.
 */
public interface NamespaceMapper {
    String getPrefix(String uri);

    String getNamespaceURI(String prefix);

    /** Declares the mapping on the open element; a conflicting mapping there throws. */
    void addNamespaceDeclaration(String uri, String prefix);

    /** Declares the mapping on the open element without a conflict check. */
    void declareNamespace(String uri, String prefix);

    void pushContext();

    void popContext();
}

package oracle.aurora.compiler;

/**
 Creates a ClassFinder for a given source, so that each source
 can be special cased, e.g. different directories might be
 searched for imports.

 */
public interface FinderFactory
{
    /**
     * Returns the finder to use when resolving names for this source; the source may be null.
     */
    ClassFinder finder(ExternalEntity source);
    /**
     * Closes the finder factory
     */
    void close();
}

package oracle.aurora.compiler;

/**
  * Finds external entities by qualified name.
  */
public interface ClassFinder {
  ExternalEntity find(QName fullyQualifiedName);
  ExternalEntity find(QName fullyQualifiedName, int kind);
  boolean packageExists(String packageName) 
    throws DontKnowException;
  boolean isPotentialSource(ExternalEntity source, QName className)
    throws DontKnowException;
  String[] getAllClasses(String packageName, int kind) 
    throws DontKnowException;
  String[] getAllPackages(String packageName) 
    throws DontKnowException;
  void close(); // flush all caches here
  /**
   * Implementations may be used as hash keys, for instance by a memoized factory, so equals and
   * hashCode must agree.
   */
  int hashCode();  // must be consistent with equals
  boolean equals(Object other);
}

/*
 * Gives ClassFinder implementations a base where only the two find methods must be written; every
 * package and listing query throws DontKnowException, so callers must treat those answers as
 * unknown, and close does nothing.
 */
package oracle.aurora.compiler;

/**
 * A base for ClassFinder implementations
 */
public abstract class ClassFinderBase implements ClassFinder {
  public abstract ExternalEntity find(QName fullyQualifiedName);

  public abstract ExternalEntity find(QName fullyQualifiedName, int kind);

  public boolean packageExists(String packageName)
      throws DontKnowException {
    throw new DontKnowException("packageExists not implemented");
  }

  public boolean isPotentialSource(ExternalEntity source, QName className)
      throws DontKnowException {
    throw new DontKnowException("isPotentialSource not implemented");
  }

  public String[] getAllClasses(String packageName, int kind)
      throws DontKnowException {
    throw new DontKnowException("getAllClasses not implemented");
  }

  public String[] getAllPackages(String packageName)
      throws DontKnowException {
    throw new DontKnowException("getAllPackages not implemented");
  }

  public void close() {  /* do nothing */ }

  /**
   * Equality is identity, which matches the hashCode inherited from Object, as the interface
   * requires of the two.
   */
  public boolean equals(Object rhs) {
    return this == rhs;
  }
}

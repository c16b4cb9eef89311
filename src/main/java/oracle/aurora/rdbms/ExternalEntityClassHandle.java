package oracle.aurora.rdbms;

import oracle.aurora.compiler.ExternalEntity;
import oracle.aurora.compiler.QName;

/**
 * An <code>ExternalEntityClassHandle</code> is a type of compile-time
 * entity which represents a class file held in the database.
 *
 * <p>The only public constructor is the one which takes a
 * <code>ClassHandle</code> and a <code>QName</code>.
 */

public class ExternalEntityClassHandle extends ExternalEntity {
    
  ClassHandle handle;
  QName name;
  boolean forCompiler;
  java.security.ProtectionDomain protectionDomain;

  ExternalEntityClassHandle(ClassHandle handle, QName name, 
			    boolean forCompiler) {
    // Kind 1 is the class-file kind; isKind below must stay consistent with this value.
    super(1);                   // class file kind
    this.handle = handle;
    this.name = name;
    this.forCompiler = forCompiler;
  }

  public ExternalEntityClassHandle(ClassHandle handle, QName name) {
    this(handle, name, false);
  }

  public boolean isKind(int kind) {
    return (kind == 1);
  }

  public java.io.Reader  getReader() throws java.io.IOException {
    // Class content is binary, so only getStream is supported; a character reader is always
    // refused.
    throw new java.io.IOException("ExternalEntityClassHandle.getReader not possible");
  }

  public java.io.InputStream getStream() throws java.io.IOException {
    // forCompiler is passed through to the handle, so compiler-created entities may read the class
    // differently from public ones.
    return handle.inputStream(forCompiler);
  }

  public String getEncoding() {
    return null;
  }

  public QName getQualifiedName() {
    return name;
  }

  public String getPath() {
    return handle.toString();
  }

  /**
   * Return the name to be used when creating the class file.
   *
   * TODO: the use of '/' as path separator is Unix-specific.
   * 
   */
  public String getNameForClassFile() {
    String ff = this.name.getName();
    // A dotted qualified name becomes a slash path, for example "a.b.C" becomes "a/b/C".
    ff = ff.replace('.', '/');
    return ff;
  }

  /**
   * Equality and hashCode depend only on the handle; two entities with the same handle but
   * different QNames compare equal.
   */
  public boolean equals(Object o) {
    if (o instanceof ExternalEntityClassHandle) {
      return handle.equals(((ExternalEntityClassHandle) o).handle);
    }
    else {
      return false;
    }
  }

  public int hashCode() {
    return handle.hashCode();
  }

  /**
   * Does nothing.
   */
  public void setPackage(String packageName) {
  }

  /**
   * Returns the schema of the corresponding <code>ClassHandle</code>.
   */
  public Object getPackageDomain() {
    return getHandle().schema();
  }

  public ClassHandle getHandle() {
    return handle;
  }
}

package oracle.aurora.notinserver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import oracle.aurora.compiler.ExternalEntity;
import oracle.aurora.compiler.QName;

import oracle.aurora.util.classfile.ClassFile;

/**
 * This class represents an external class file
 * (i.e, a .class file that is not currently in the server).
 */
public class ExternalClassFile extends ExternalEntity  {

  /**
   * Wrapped class-path entry; its input stream and absolute name back every accessor below.
   */
  ClassFile file;
  QName name;
  int kind;
  String pkg; // only assigned, not used

  /* Constructor */

  public ExternalClassFile(ClassFile file, QName name, int kind) {
    super(kind);
    this.file = file;
    this.name = name;
    this.kind = kind;
  }
    
  /* Implementation of ExternalEntity methods. */

    public boolean isKind(int kind) {
      return kind == this.kind;
    }

    public Reader getReader() throws IOException {

      Reader r = null;

      // Only kind 0 gets a character reader; any other kind returns null, and r is always null at
      // this point.
      if (r == null && kind == 0) {
        // This first stream is opened and closed again; the reader is built on a second, separate
        // stream.
        getStream().close();	// getReader uses a character stream.
        r = new InputStreamReader(getStream());
      }

      return r;
    }

    public InputStream getStream() throws IOException {
      return file.getInputStream();
    }


    public String getEncoding() { return null; }

    public Class getLoadedClass() { return null; }

    public QName getQualifiedName() { return name; }

    public String getPath() { return file.getAbsoluteName(); }

    /**
     * Strips everything up to the last separator, so "a/b/C.class" gives "C.class"; a name with no
     * separator comes back whole.
     */
    public String getNameForClassFile() {
      String name = file.getPath();
      int x = name.lastIndexOf(File.separatorChar);
      if (x >=0 ) 
	name = name.substring(x+1);
      return name;
    }

    // Overriding java.lang.Object

    public String toString() { return getPath(); }

    /**
     * Equality and hashCode both rest on the absolute name, so they stay consistent with each
     * other.
     */
    public boolean equals(Object otherObject) {
      boolean result = false;
      if (otherObject instanceof ExternalClassFile) {
        ExternalClassFile other = (ExternalClassFile) otherObject;
        result = getPath().equals(other.getPath());
      }
      return result;
    }

    public int hashCode() {
      return getPath().hashCode();
    }

    /* Other methods. */

    ClassFile getClassFile() { return file; }
  
  /**
   * The package only fills in a QName when none was given to the constructor.
   */
  public void setPackage(String pkg) {
    this.pkg = pkg;
    if (name == null) name = new QName(pkg, "");
  }
}

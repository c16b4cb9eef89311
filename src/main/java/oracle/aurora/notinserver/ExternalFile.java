/*
 * Wraps a plain file on disk as a compiler external entity, with the file, its qualified name and
 * a kind code fixed at construction. Each getStream call opens a new buffered FileInputStream, and
 * getReader builds a character reader only for kind 0, otherwise returning null. Equality and
 * hashing use only the file's last name component, so two files with the same simple name in
 * different directories compare equal.
 */
package oracle.aurora.notinserver;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import oracle.aurora.compiler.ExternalEntity;
import oracle.aurora.compiler.QName;

/**
 * This class represents an external file
 * (i.e, a file that is not currently in the server).
 */
public class ExternalFile extends ExternalEntity  {

  File file;
  QName name;
  int kind;
  String pkg; // only assigned, not used

  /* Constructor */

  public ExternalFile(File file, QName name, int kind) {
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

      // r is null at this point, so only the kind decides; one stream is opened and closed at
      // once, then the reader wraps a second stream using the platform default charset.
      if (r == null && kind == 0) {
        getStream().close();	// getReader uses a character stream.
        r = new InputStreamReader(getStream());
      }

      return r;
    }

    public InputStream getStream() throws IOException {
      return new BufferedInputStream(new FileInputStream(file));
    }


    public String getEncoding() { return null; }

    public Class getLoadedClass() { return null; }

    public QName getQualifiedName() { return name; }

    public String getPath() { return file.getPath(); }

    /**
     * Keeps the text after the last separator, e.g. "a/b/C.class" on a '/' system gives "C.class";
     * a path with no separator is returned whole.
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

    public boolean equals(Object otherObject) {
      if (!(otherObject instanceof ExternalFile)) return false;
      ExternalFile other = (ExternalFile) otherObject;
      return file.getName().equals(other.file.getName());
    }

    public int hashCode() {
      return file.getName().hashCode();
    }

    /* Other methods. */

    File getFile() { return file; }
  
  /**
   * The name is filled in only when none was given, e.g. package "p" gives QName("p", ""); an
   * existing name is kept.
   */
  public void setPackage(String pkg) {
    this.pkg = pkg;
    if (name == null) name = new QName(pkg, "");
  }
}

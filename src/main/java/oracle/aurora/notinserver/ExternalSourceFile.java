/*
 * Describes a Java source file named by a path, always of kind 0, from which the compiler reads
 * characters. The constructor derives the class name from the file name, but the package stays
 * null until setPackage is called, so getQualifiedName reflects that call. Equality and hashing
 * use the canonical path, so different spellings of one file compare equal.
 */
package oracle.aurora.notinserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import oracle.aurora.compiler.ExternalEntity;
import oracle.aurora.compiler.QName;

/**
 * This class represents a Java source file.
 * Anybody who wants to use Compiler with filenames needs this class.
 */
public class ExternalSourceFile extends ExternalEntity {

    File file;
    String clazz;
    String pkg;
    String encoding;

    public ExternalSourceFile(String fileName, String encoding) {
      super(0);

      file = new File(fileName);
      this.encoding = encoding;

      // Strips directory and extension, e.g. "src/p/Foo.java" gives begin 6 and end 9, so clazz is
      // "Foo"; with no dot, or a dot only in a directory part, end falls below begin and the name
      // runs to the end.
      int begin = fileName.lastIndexOf(File.separatorChar) + 1;
      int end = fileName.lastIndexOf('.');
      if (end < begin) end = fileName.length();
      clazz = fileName.substring(begin, end);
    }

    public ExternalSourceFile(String fileName) {
      this(fileName, null);
    }

    public boolean isKind(int kind) { 
      return kind == 0 ; 
    }

    public String getEncoding() {
      return encoding;
    }

    public Reader getReader() throws IOException {
      Reader r;
      // Without an encoding FileReader uses the platform default charset; an unknown encoding name
      // raises UnsupportedEncodingException, which is an IOException.
      if (encoding == null) 
	r = new FileReader(file);
      else
	r = new InputStreamReader(new FileInputStream(file), encoding);
      return r;
    }

    public InputStream getStream() throws IOException { 
	return new FileInputStream(file);
    }

    public Class getLoadedClass() { 
	return null; 
    }

    /**
     * A new QName is built on each call from the current package, which is null until setPackage
     * runs.
     */
    public QName getQualifiedName() {
      return new QName(pkg, clazz);
    }

    public String getPath() {
      return file.getAbsolutePath();
    }

    public String getNameForClassFile() {
      String name = file.getPath();
      int x = name.lastIndexOf(File.separatorChar);
      if (x >=0 ) 
	name = name.substring(x+1);
      return name;
    }

    public String toString() {
	return getPath();
    }

    /**
     * If either canonical path cannot be resolved the exception is swallowed and the result stays
     * false.
     */
    public boolean equals(Object otherObj) {
	boolean result = false;
	if (otherObj  instanceof ExternalSourceFile) {
	    try {
		File otherFile = ((ExternalSourceFile) otherObj).file;
		result = file.getCanonicalPath().equals(otherFile.getCanonicalPath());
	    } catch (IOException ex) {
		// what to do here ? This should never happen.
	    }
	}
	return result;
    }

    /**
     * Falls back to the plain File hash code when the canonical path cannot be resolved.
     */
    public int hashCode() {
	try {
	    return file.getCanonicalPath().hashCode();
	} catch (IOException ex) {
	    return file.hashCode();
	}
    }

  public void setPackage(String pkg) {
    this.pkg = pkg;
  }
}

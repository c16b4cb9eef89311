/*
 * Stand-in for a class of the database VM's own compiler (not the vendor's code, and not in
 * today's JDK): a source or a class of the database, by its object name (a/b/C). It reads the
 * object through the server's handles and writes a class as a class object of the current
 * schema; which of two is newer the VM answers (native).
 */
package sun.tools.java;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import oracle.aurora.rdbms.ClassHandle;
import oracle.aurora.rdbms.Handle;

public class OracleClassLocation extends ClassLocation
{
  /** the classes that compiles of this session made, by name */
  static Hashtable interned = new Hashtable();

  String name;
  boolean isSource;
  OracleClassLocation source;

  OracleClassLocation(String name, boolean isSource)
  {
    this.name = name;
    this.isSource = isSource;
  }

  /** The path of the file that holds a class of that name: a/b/C for a.b.C. */
  public static String pathToFilename(String name)
  {
    return name.replace('.', '/');
  }

  public String getName()
  {
    return name;
  }

  public InputStream getInputStream() throws IOException
  {
    Handle h = isSource ? (Handle) Handle.lookupSource(name) : (Handle) Handle.lookupClass(name);
    if (h == null)
      throw new FileNotFoundException(name);
    return h.inputStream();
  }

  /** The class is created when the stream is closed. */
  public OutputStream getOutputStream()
  {
    return new ByteArrayOutputStream() {
      public void close() throws IOException
      {
        try {
          ClassHandle.create(toByteArray(), null, null, false, true);
        }
        catch (Exception ex) {
          throw new IOException(name + ": " + ex);
        }
      }
    };
  }

  /** Makes this the location that lookups of its name find in this session. */
  public void intern()
  {
    if (!interned.containsKey(name))
      interned.put(name, this);
  }

  public void setSource(OracleClassLocation source)
  {
    this.source = source;
  }

  public native boolean newerThan(ClassLocation other);
}

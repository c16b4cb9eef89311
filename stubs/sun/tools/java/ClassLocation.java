/*
 * Stand-in for a class of the database VM's own compiler (not the vendor's code, and not in
 * today's JDK): where the server's compiler reads a source or a class, or writes a class.
 */
package sun.tools.java;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class ClassLocation
{
  public abstract String getName();

  public abstract InputStream getInputStream() throws IOException;

  public abstract OutputStream getOutputStream() throws IOException;
}

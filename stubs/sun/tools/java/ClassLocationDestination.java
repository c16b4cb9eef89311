/*
 * Stand-in for a class of the database VM's own compiler (not the vendor's code, and not in
 * today's JDK): a compiler destination writing to a class location.
 */
package sun.tools.java;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import oracle.aurora.compiler.Destination;

public class ClassLocationDestination implements Destination
{
  ClassLocation location;

  public ClassLocationDestination(ClassLocation location)
  {
    this.location = location;
  }

  public ClassLocation getLocation()
  {
    return location;
  }

  public OutputStream getStream() throws IOException
  {
    return location.getOutputStream();
  }

  public Writer getWriter() throws IOException
  {
    return new OutputStreamWriter(getStream(), "UTF8");
  }

  public String getPath()
  {
    return location.getName();
  }
}

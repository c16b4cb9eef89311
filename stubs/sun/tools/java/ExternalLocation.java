/*
 * Stand-in for a class of the database VM's own compiler (not the vendor's code, and not in
 * today's JDK): a source (kind 0, UTF-8 text) or a class (kind 1) at a class location, as the
 * compiler interface hands it on.
 */
package sun.tools.java;

import java.io.IOException;
import java.io.InputStream;

import oracle.aurora.compiler.ExternalEntity;
import oracle.aurora.compiler.QName;

public class ExternalLocation extends ExternalEntity
{
  ClassLocation location;
  QName name;

  public ExternalLocation(ClassLocation location, int kind, QName name)
  {
    super(kind);
    this.location = location;
    this.name = name;
  }

  public ClassLocation getLocation()
  {
    return location;
  }

  public InputStream getStream() throws IOException
  {
    return location.getInputStream();
  }

  public String getEncoding()
  {
    return kind == SOURCE ? "UTF8" : null;
  }

  public QName getQualifiedName()
  {
    return name;
  }

  public String getPath()
  {
    return location.getName();
  }

  public boolean equals(Object other)
  {
    return other instanceof ExternalLocation && ((ExternalLocation) other).kind == kind
      && ((ExternalLocation) other).getPath().equals(getPath());
  }

  public int hashCode()
  {
    return getPath().hashCode();
  }
}

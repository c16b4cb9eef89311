/*
 * Stand-in for a class of the database VM's own compiler (not the vendor's code, and not in
 * today's JDK): finds the sources and classes of the database for the server's compiler (the
 * classes its compiles made first), and makes the locations of new ones.
 */
package sun.tools.java;

import oracle.aurora.compiler.ClassFinder;
import oracle.aurora.compiler.ClassFinderBase;
import oracle.aurora.compiler.ExternalEntity;
import oracle.aurora.compiler.FinderFactory;
import oracle.aurora.compiler.QName;
import oracle.aurora.rdbms.Handle;

public class OracleClassLocator extends ClassFinderBase implements FinderFactory
{
  Output output;

  public OracleClassLocator(Output output)
  {
    this.output = output;
  }

  public ClassLocation makeSourceClassLocation(String name)
  {
    return new OracleClassLocation(name, true);
  }

  ClassLocation makeClassLocation(String name)
  {
    return new OracleClassLocation(name, false);
  }

  public ClassFinder finder(ExternalEntity source)
  {
    return this;
  }

  /** The source when it is newer than the class, else the class. */
  public ExternalEntity find(QName name)
  {
    ExternalLocation source = (ExternalLocation) find(name, 0);
    ExternalLocation clazz = (ExternalLocation) find(name, 1);
    if (source != null && (clazz == null ||
                           ((OracleClassLocation) source.getLocation()).newerThan(clazz.getLocation())))
      return source;
    return clazz;
  }

  public ExternalEntity find(QName name, int kind)
  {
    String path = OracleClassLocation.pathToFilename(name.getName());
    ClassLocation location = kind == 1 ? (ClassLocation) OracleClassLocation.interned.get(path) : null;
    if (location == null &&
        (kind == 0 ? (Handle) Handle.lookupSource(path) : (Handle) Handle.lookupClass(path)) != null)
      location = new OracleClassLocation(path, kind == 0);
    return location == null ? null : new ExternalLocation(location, kind, name);
  }
}

/*
 * Stand-in for a class of the database VM's own compiler (not the vendor's code, and not in
 * today's JDK): the compiler interface of the server's compiler over a class locator. It finds
 * sources and classes through the locator, writes classes to class locations and reports to its
 * output writer; -nolocator leaves the source line and its caret out of the reports.
 */
package sun.tools.java;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Vector;

import oracle.aurora.compiler.CompilerInterface;
import oracle.aurora.compiler.Destination;
import oracle.aurora.compiler.ErrorReporter;
import oracle.aurora.compiler.ExternalEntity;
import oracle.aurora.compiler.FinderFactory;
import oracle.aurora.compiler.QName;
import oracle.aurora.compiler.SimpleErrorReporter;

public class LocatorInterface implements CompilerInterface
{
  OracleClassLocator locator;
  PrintWriter out;
  boolean useLocator = true;
  ErrorReporter reporter;

  public LocatorInterface()
  {
  }

  public void setLocator(OracleClassLocator locator)
  {
    this.locator = locator;
  }

  public void setOut(PrintWriter out)
  {
    this.out = out;
  }

  public Writer getLog()
  {
    return out;
  }

  public FinderFactory getFinderFactory()
  {
    return locator;
  }

  public ErrorReporter getReporter()
  {
    if (reporter == null)
      reporter = new SimpleErrorReporter(out, useLocator);
    return reporter;
  }

  /** Classes only: a class location named after the class. */
  public Destination getDestination(ExternalEntity source, QName what, int kind)
    throws FileNotFoundException
  {
    if (kind != ExternalEntity.CLASSFILE)
      throw new FileNotFoundException("no destination of kind " + kind + " for " + what);
    return new ClassLocationDestination(
      locator.makeClassLocation(OracleClassLocation.pathToFilename(what.getName())));
  }

  public int interpretArg(String[] argv, int argc, Vector sources)
  {
    if (argv[argc].equals("-nolocator")) {
      useLocator = false;
      return argc + 1;
    }
    return argc;
  }

  public void close()
  {
    out.flush();
  }

  /** The class location of the entity, or null if it has none. */
  public static ClassLocation toLocation(ExternalEntity e)
  {
    return e instanceof ExternalLocation ? ((ExternalLocation) e).getLocation() : null;
  }
}

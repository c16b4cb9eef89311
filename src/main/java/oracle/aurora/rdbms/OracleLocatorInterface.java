/*
 * Links the compiler's locator to Oracle class locations. Compiler messages pass through a UTF8
 * autoflushing writer into an OracleCompilerErrorOutput. Destinations are interned and tied to
 * their source location. close ends the error output once, passing the flag set by setOk.
 */
package oracle.aurora.rdbms;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;

import oracle.aurora.compiler.Destination;
import oracle.aurora.compiler.ExternalEntity;
import oracle.aurora.compiler.QName;

import sun.tools.java.ClassLocation;
import sun.tools.java.ClassLocationDestination;
import sun.tools.java.ExternalLocation;
import sun.tools.java.LocatorInterface;
import sun.tools.java.OracleClassLocation;
import sun.tools.java.OracleClassLocator;
import sun.tools.java.Output;
import sun.tools.javac.OracleCompilerErrorOutput;

class OracleLocatorInterface extends LocatorInterface
{
  boolean ok = true;
  OracleCompilerErrorOutput errorOutput;
  PrintWriter writer;
  OracleClassLocator locator;

  OracleLocatorInterface () {
    super();

    errorOutput = new OracleCompilerErrorOutput();
    Writer w;
    try {
      // "UTF8" is tried first; if that encoding is refused, the platform default encoding is used
      // instead.
      w = new OutputStreamWriter(errorOutput, "UTF8");
    } catch (IOException ex) {
      w = new OutputStreamWriter(errorOutput);
    }
    
    // Autoflush is on, so each println reaches the error output right away.
    writer = new PrintWriter(w, true);

    Output output = new Output() {
      public void output (String msg) {
        writer.println(msg);
      }
    };

    locator = new OracleClassLocator(output);
    setLocator(locator);
    setOut(writer);
  }    

  public void setOk(boolean ok) {
    this.ok = ok;
  }

  boolean closed = false;
  /**
   * Calls after the first do nothing; terminate receives ok, which stays true unless setOk changes
   * it.
   */
  public void close () {
    if (!closed) {
      super.close();
      errorOutput.terminate(ok);
    }
    closed = true;
  }

  private OracleClassLocation toOracleLocation(ExternalEntity e) {
    ClassLocation location = LocatorInterface.toLocation(e);
    // Returns null for any other kind of location, which getDestination reports as
    // FileNotFoundException.
    if((Object)location instanceof OracleClassLocation) {
      return (OracleClassLocation)(Object)location;
    }
    return null;
  }
  
  public Destination getDestination(ExternalEntity source,
                                    QName what,
                                    int kind)
    throws FileNotFoundException
  {
    OracleClassLocation sourceLocation = toOracleLocation(source);

    Destination d = super.getDestination(source, what, kind);
    
    if (d instanceof ClassLocationDestination) {
      ClassLocation destLocation = ((ClassLocationDestination)d).getLocation();
      if ((Object)destLocation instanceof OracleClassLocation) {
        OracleClassLocation oracleDestLocation = (OracleClassLocation)(Object)destLocation;

        // Only destinations backed by an OracleClassLocation are interned and tied to the source;
        // any other destination is returned unchanged.
        oracleDestLocation.intern();
        oracleDestLocation.setSource(sourceLocation);
        if(sourceLocation == null) {
          throw new FileNotFoundException(source + "is not an OracleClassLocation");
        }
      }
    }

    return d;
  }

  /**
   * Wraps the locator's source location for the name in an entity at position 0.
   */
  public ExternalEntity getTopLevelSource (String name) {
    ClassLocation location = locator.makeSourceClassLocation(name);
    ExternalEntity entity = new ExternalLocation(location, 0, new QName(name));
    return entity;
  }
}

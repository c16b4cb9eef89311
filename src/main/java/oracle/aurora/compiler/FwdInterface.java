/*
 * Passes every CompilerInterface call straight to farInterface, so a subclass can override single
 * calls and inherit the rest.
 */
package oracle.aurora.compiler;

import java.io.FileNotFoundException;
import java.io.Writer;
import java.util.Vector;

// forwards every call to another CompilerInterface
public class FwdInterface implements CompilerInterface {
  protected CompilerInterface farInterface;
  public FwdInterface(CompilerInterface farInterface) {
    this.farInterface = farInterface;
  }
  /**
   * Gives callers the wrapped interface so they can reach past this layer.
   */
  public CompilerInterface getFar() {
    return farInterface;
  }
  public Writer getLog() {
    return farInterface.getLog();
  }
  public FinderFactory getFinderFactory() {
    return farInterface.getFinderFactory();
  }
  public ErrorReporter getReporter() {
    return farInterface.getReporter();
  }
  public Destination getDestination(ExternalEntity source, QName name, int kind) throws FileNotFoundException {
    return farInterface.getDestination(source, name, kind);
  }
  /**
   * The returned value and any change to sources come only from the wrapped interface.
   */
  public int interpretArg(String argv[], int argc, Vector sources) {
    return farInterface.interpretArg(argv, argc, sources);
  }
  public void close() {
    farInterface.close();
  }
}

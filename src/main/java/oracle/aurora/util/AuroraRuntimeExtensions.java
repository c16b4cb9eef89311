/*
 * A RuntimeExtensions subclass that passes eleven fixed int arguments to its superclass
 * constructor.
 */
package oracle.aurora.util;

public
class AuroraRuntimeExtensions extends RuntimeExtensions {
  public AuroraRuntimeExtensions() {
    super(1, 1, 2, 2, 4, 8, 4, 8, 4, 12, 12);
  }
}

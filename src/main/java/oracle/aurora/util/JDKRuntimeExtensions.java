package oracle.aurora.util;

/**
 * The runtime extensions of a standard Java Virtual Machine: sizes of a
 * 64-bit virtual machine with compressed references, whose objects carry
 * a 12 byte header and whose arrays add a 4 byte length to it.
 */
public
class JDKRuntimeExtensions extends RuntimeExtensions {
  public JDKRuntimeExtensions() {
    super(1, 1, 2, 2, 4, 8, 4, 8, 4, 12, 16);
  }
}

/*
 * Unchecked exception carrying a VirtualCircuit, which is set only through the public constructor.
 */
package oracle.aurora.net;

public class CannotLink extends RuntimeException {
  public VirtualCircuit circuit;

  private CannotLink() {}

  public CannotLink(VirtualCircuit circuit) {
    this();
    this.circuit = circuit;
  }
}

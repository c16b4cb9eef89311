package oracle.aurora.net;

import java.io.IOException;

/**
 * A HandlerThread services a single VirtualCircuit and its presentation.
 *
 * @see Presentation
 */
class HandlerThread extends Thread {

  /**
   * Set only by the public constructor; the private no-argument constructor leaves it null.
   */
  private VirtualCircuit circuit;

  private HandlerThread() { }

  /**
   * Constructs a HandlerThread for a VirtualCircuit
   *
   * @param vc the VirtualCircuit to use
   */

  public HandlerThread(VirtualCircuit vc) {
    super("Presentation Handler");
    circuit = vc;
    }

  /**
   * Do the work of a HandlerThread
   */

  public void run() {

    // IOExceptions are reported and the thread ends; any other exception ends it unreported here.
    try   { Presentation.processRequest(circuit); }

    catch (IOException e) {
      System.out.println(
	"Unexpected IOException processing virtual circuit");
      System.out.println("VC: " + circuit);
      e.printStackTrace();
    }
  }
}

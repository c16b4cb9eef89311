package oracle.aurora.net;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Used to represent an object that can serialize itself into the virtual
 * circuit end point parameter.
 */

public interface SessionIdentifier {
  /**
   * Writes the binary form that toByteArray returns and toAsciiString encodes as text.
   */
  void outputOn(OutputStream out) throws IOException;
  String toAsciiString();
  byte[] toByteArray();
}

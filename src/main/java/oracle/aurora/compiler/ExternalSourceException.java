/*
 * An IOException subtype built only from a message string.
 */
package oracle.aurora.compiler;

import java.io.IOException;

public class ExternalSourceException extends IOException {
  public ExternalSourceException(String msg) {
    super(msg);
  }
}

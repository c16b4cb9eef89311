/*
 * Writes each byte to the wrapped stream and, while writeAux is true, also to a second stream;
 * flush and close act on both, flushing both before closing either.
 */
package oracle.aurora.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class TeeOutputStream extends FilterOutputStream {
  public OutputStream aux;
  public boolean writeAux;

  public TeeOutputStream (OutputStream out, OutputStream aux) {
    super(out);
    this.aux = aux;
    writeAux = true;
  }

  public void write (int b) throws IOException {
    out.write(b);
    if (writeAux)
      aux.write(b);
  }

  /**
   * Passes the whole array to each stream in one call.
   */
  public void write (byte[] b)
    throws IOException {
    out.write(b);
    if (writeAux)
      aux.write(b);
  }

  public void write (byte b[], int off, int len)
    throws IOException {
    out.write(b, off, len);
    if (writeAux)
      aux.write(b, off, len);
  }

  public void flush ()
    throws IOException {
    out.flush();
    aux.flush();
  }

  public void close ()
    throws IOException {
    out.flush();
    aux.flush();
    out.close();
    aux.close();
  }
}

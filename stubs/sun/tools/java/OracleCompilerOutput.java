/*
 * Stand-in for a class of the database VM's own compiler (not the vendor's code, and not in
 * today's JDK): an output stream of the compiler into the database; the VM takes the bytes
 * (native).
 */
package sun.tools.java;

import java.io.IOException;
import java.io.OutputStream;

public class OracleCompilerOutput extends OutputStream
{
  public void write(int b) throws IOException
  {
    write(new byte[] { (byte) b }, 0, 1);
  }

  public native void write(byte[] b, int off, int len) throws IOException;
}

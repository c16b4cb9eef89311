package oracle.aurora.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// Note: objects that write and read their own state, used with QObjectOutputStream
// and QObjectInputStream as a lightweight alternative to java.io.Externalizable

public interface QExternalizable
{
  /**
   * Output written here is length-prefixed by QObjectOutputStream and must be read back by qRead.
   */
  public abstract void qWrite(DataOutputStream out) throws IOException;
  public abstract void qRead(DataInputStream in) throws IOException;
}

package oracle.aurora.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

// Note: this is the partner stream for QObjectInputStream, optimized for automatic reinit of instances that implement
// the QExternalizable interface.  Not a general ObjectOutputStream replacement!

public class QObjectOutputStream extends DataOutputStream
{
  protected ByteArrayOutputStream baos;
  protected DataOutputStream dOut;  // data output stream on top of baos
  protected byte[] sizeBytes;  // when writing an int
  
  public final static int DEF_INIT_BUF_SIZE = 1024;   // bytes
  public QObjectOutputStream(OutputStream out) { this(out, DEF_INIT_BUF_SIZE); }
  public QObjectOutputStream(OutputStream out, int initialBufSize)
    { super(out); baos = new ByteArrayOutputStream(initialBufSize); dOut = new DataOutputStream(baos); sizeBytes = new byte[4]; }

  public void writeObject(QExternalizable obj) throws java.io.IOException
  {
    // Each object is serialized into baos first so its length can be written ahead of it.
    baos.reset();
    obj.qWrite(dOut);
    // Prefix is the 4-byte big-endian length that QObjectInputStream.readObject expects.
    qWriteInt(baos.size());
    baos.writeTo(out);
  }

  /**
   * Writes val big-endian at bytes[idx..idx+3]; 258 gives 0,0,1,2.
   */
  public final static void encodeInt(int val, byte[] bytes, int idx)
  {
    bytes[idx++] = (byte)((val >>> 24) & 0xFF);
    bytes[idx++] = (byte)((val >>> 16) & 0xFF);
    bytes[idx++] = (byte)((val >>> 8) & 0xFF);
    bytes[idx] = (byte)((val >>> 0) & 0xFF);
  }

  public final void qWriteInt(int val) throws java.io.IOException
  {
    encodeInt(val, sizeBytes, 0);
    out.write(sizeBytes);
  }
}

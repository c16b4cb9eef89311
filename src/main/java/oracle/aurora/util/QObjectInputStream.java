package oracle.aurora.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StreamCorruptedException;

// Note: this is the partner stream for QObjectOutputStream, optimized for automatic reinit of instances that implement
// the QExternalizable interface.  Not a general ObjectInputStream replacement!

public class QObjectInputStream extends DataInputStream
{
  protected byte[] buf, sizeBytes;
  protected ByteArrayInputStream bais;
  protected DataInputStream din;      // data input stream on top of bais
  
  public final static int DEF_INIT_BUF_SIZE = 1024;   // bytes
  public QObjectInputStream(InputStream in) { this(in, DEF_INIT_BUF_SIZE); }
  public QObjectInputStream(InputStream in, int initialBufSize)
    { super(in); buf = new byte[initialBufSize]; bais = new ByteArrayInputStream(buf); din = new DataInputStream(bais); sizeBytes = new byte[4]; }

  /**
   * Replaces bais and din so that both read the supplied bytes.
   */
  public void setBuf(byte[] buf, int bStart, int bLength) { bais = new ByteArrayInputStream(buf, bStart, bLength); din = new DataInputStream(bais); }
  
  protected void readAll(byte[] buf, int bLength) throws java.io.IOException
  {
    // Loops because a single read may return fewer bytes than asked.
    for ( int justRead, read = 0;
	  read < bLength;
	  read += justRead )
    {
      justRead = in.read(buf, read, bLength - read);
      if (justRead == -1) throw new EOFException();  // caller wanted bLength bytes!
    }
  }

  private void readGrowing(int bLength) throws java.io.IOException
  {
    byte[] b = buf;
    int read = 0;
    while (read < bLength)
    {
      if (read == b.length)
      {
        // Doubles the buffer but never past bLength, so a 1024-byte buffer and 5000 bytes go 2048,
        // 4096, 5000.
        byte[] grown = new byte[(int) Math.min((long) bLength, Math.max(2L * b.length, 1L))];
        System.arraycopy(b, 0, grown, 0, read);
        b = grown;
      }
      int justRead = in.read(b, read, Math.min(b.length, bLength) - read);
      if (justRead == -1) throw new EOFException();  // caller wanted bLength bytes!
      read += justRead;
    }
    buf = b; bais = new ByteArrayInputStream(buf); din = new DataInputStream(bais);
  }

  /**
   * Big-endian: bytes 0x00,0x00,0x01,0x02 decode to 258.
   */
  public final static int decodeInt(byte[] bytes, int idx)
    { return ((bytes[idx++] & 0xFF) << 24) + ((bytes[idx++] & 0xFF) << 16) + ((bytes[idx++] & 0xFF) << 8) + (0XFF & bytes[idx]); } 
  protected final int qReadInt() throws java.io.IOException
  {
    readAll(sizeBytes, 4);
    return decodeInt(sizeBytes, 0);
  }

  public QExternalizable readObject(QExternalizable obj) throws java.io.IOException
  {
    int nBytes = qReadInt();
    if (nBytes < 0) throw new StreamCorruptedException("invalid object length: " + nBytes);
    // Growing reads in steps, so a corrupt huge length fails at end of input before a full-size
    // buffer exists.
    if (nBytes > buf.length) readGrowing(nBytes);
    else readAll(buf, nBytes);
    // Rewinds bais to the start of buf; an object that reads past its record length sees stale
    // bytes.
    bais.reset();   // bump back to beginning of buf
    obj.qRead(din);
    return obj;
  }
}

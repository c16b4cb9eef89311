package oracle.aurora.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils
{
  /**
   * Public and not final, so changing it alters the buffer size of every later copy.
   */
  public static int BUFF_SIZE = 4096;
  public static final long DATA_ARRIVAL_WAIT_TIME = 25;


  private StreamUtils()
  {
  }


  /**
   * Copies up to <code>num</code> bytes from an InputStream<code>src</code>
   * to an OutputStream <code>dst</code>. The InputStream is assumed to be of 
   * finite length.
   * This method will block until <code>num</code> or end-of-stream or an exception occurs.
   * The <code>src</code> is closed when end-of-stream is reached, but
   * the <code>dst</code> is left open.
   * @param src the InputStream which acts as the source
   * @param dst the OutputStream which acts as a destination (but which is not closed)
   * @param num the number of bytes to be copied from the src to the dst
   * @return the number of bytes copied or -1 if end-of-file is encountered immediately
   * @exception IOException thrown if an IOException is caught
   */
  static public int copyStream(InputStream src, OutputStream dst, int num) throws IOException
  {
    int totalCount = 0;
    byte[] buf = new byte[BUFF_SIZE];
    while (num > 0)
    {
      // Never asks for more than the bytes still owed, so at most num bytes are written; e.g. num
      // 5000 reads 4096, then 904.
      int count = BUFF_SIZE < num ?  BUFF_SIZE : num;
      int bytesRead = src.read(buf, 0, count);
      // A zero-byte read is treated as data not yet arrived: wait briefly and retry rather than
      // count it.
      if(bytesRead == 0) {
        try {
          Thread.currentThread().sleep(DATA_ARRIVAL_WAIT_TIME, 0);
        }
        catch (InterruptedException ie) {
          // That's ok.
        }
      }
      else if (bytesRead != -1)
      {                       
        dst.write(buf, 0, bytesRead);
        totalCount += bytesRead;
        num -= bytesRead;
      }
      else
      {
        // The source is closed only on end of stream; reaching num leaves it open for more reads.
        src.close();
        return totalCount == 0 ? -1 : totalCount; 
      }
    }
    return totalCount;
  }

  /**
   * Copies all the data available from an InputStream<code>src</code>
   * to an OutputStream <code>dst</code>.
   * This method will block until an end-of-stream or an exception occurs.
   * The <code>src</code> is closed after the data has been copied; if the
   * <code>complete</code> argument is true the <code>dst</code> is closed too.
   * @param src the InputStream which acts as the source
   * @param dst the OutputStream which acts as a destination
   * @param complete true if the <code>dst</code> is closed after the copy is 
   * complete
   * @return the number of bytes copied
   * @exception IOException thrown if an IOException is caught
   */
  static public int copyStream (InputStream src, OutputStream dst, boolean complete) throws IOException
  {
    int total = 0, read;
    byte [] buf = new byte[BUFF_SIZE];

    try {
    while ((read = src.read(buf)) != -1)
    {
      // Zero-length reads wait and retry, so a source that keeps returning zero makes this loop
      // forever.
      if (read == 0) {
        try {
          Thread.currentThread().sleep(DATA_ARRIVAL_WAIT_TIME, 0);
        }
        catch (InterruptedException ie) {
          // That's ok.
        }
      }
      else 
      {
        dst.write(buf, 0, read);
        total += read;
      }
    }
    } finally {
      src.close();
    }
    if (complete)
      dst.close();
    return total;
  }


  static private int copyStreamByteByByte(InputStream src, OutputStream dst, int num) throws IOException
  {
    int totalCount = 0;
    while (num > 0)
    {
      int b = src.read();
      if (b != -1)
      {
        dst.write(b);
        totalCount++;
        num--;
      }
      else
        break;
    }
    return totalCount;
  }


  static private int copyStreamByteByByte(InputStream src, OutputStream dst, boolean complete) throws IOException
  {
    int b, total = 0;
    while ((b = src.read()) != -1)
    {
      dst.write(b);
      total++;
    }
    src.close();
    if (complete)
      dst.close();
    return total;
  }
}

/*
 * Buffered input over a seekable stream: seek moves the underlying stream, drops the buffered
 * bytes and any mark, then refills the buffer from the new position.
 */
package oracle.aurora.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SeekableBufferedInputStream extends BufferedInputStream implements SeekableInputStream {
    
  /**
   * The cast means any stream that is not a SeekableInputStream fails here with
   * ClassCastException.
   */
  public SeekableBufferedInputStream(InputStream in) { super(in); sin = (SeekableInputStream) in; }
  public SeekableBufferedInputStream(InputStream in, int size) { super(in, size); sin = (SeekableInputStream) in; }
  public void seek(long pos) throws IOException {
    sin.seek(pos);
    markpos = -1;
    count = 0;
    this.pos = 0;
    int n = in.read(buf, 0, buf.length);
    if (n > 0) count = n; }
  
  SeekableInputStream sin;
}

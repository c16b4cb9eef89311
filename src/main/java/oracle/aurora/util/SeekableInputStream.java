package oracle.aurora.util;

import java.io.IOException;

/**
 * An input stream that can be positioned: the next read starts at byte pos.
 */
public interface SeekableInputStream {
  void seek(long pos) throws IOException;
}

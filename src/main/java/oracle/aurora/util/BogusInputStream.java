package oracle.aurora.util;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * Wraps the resource stream that JRIExtensions.loadProperties hands to Properties.load; reads and
 * close go to the wrapped stream.
 */
class BogusInputStream extends FilterInputStream {
  BogusInputStream(InputStream in) {
    super(in);
  }
}

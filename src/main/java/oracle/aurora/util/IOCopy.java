/*
 * Converts among byte arrays, strings, streams, readers and writers, decoding and encoding text
 * with the encoding given at construction, or the platform default when it is null. Most
 * conversions end in one of the two copy loops, which move data in chunks of 4096 until end of
 * input.
 */
package oracle.aurora.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

/*
 * Conversions back and forth between the common Java I/O data types,
 * using an optional character encoding.
 */
public class IOCopy {
  String encoding;

  public IOCopy() {
    this(null);
  }

  public IOCopy(String encoding) {
    this.encoding = encoding;
  }

  public InputStream toBuffered (InputStream in) {
    return new BufferedInputStream(in);
  }

  public OutputStream toBuffered (OutputStream out) {
    return new BufferedOutputStream(out);
  }

  public Reader toReader (String in) {
    return new StringReader(in);
  }

  public InputStream toInputStream (byte[] in) {
    return new ByteArrayInputStream(in);
  }

  /**
   * The stream prints as the given name, e.g. the file the bytes came from.
   */
  public InputStream toInputStream (byte[] in, final String name) {
    // The anonymous subclass only changes toString, so the stream prints as the given name while
    // reading the same bytes.
    return new ByteArrayInputStream(in) {
      public String toString() { return name; }
    };
  }

  public Reader toReader (byte[] in) throws IOException  {
    return toReader(in, null);
  }

  public Reader toReader (byte[] in, String name) throws IOException  {
    // A name only changes how the stream prints; decoding is the same either way.
    InputStream inp = name == null ? toInputStream(in) : toInputStream(in, name);
    Reader r;
    if (encoding == null)
      r = new InputStreamReader(inp);
    else {
      r = new InputStreamReader(inp, encoding);
    }
    return r;
  }

  public byte[] toBytes (InputStream in) throws IOException {
    // available() only sets the initial capacity; the buffer grows as copy writes, so an
    // underestimate still yields every byte.
    ByteArrayOutputStream out = new ByteArrayOutputStream(in.available());
    copy(out, in);
    out.close();
    return out.toByteArray();
  }

  public String toString(InputStream in) throws IOException {
    InputStreamReader r;
    if (encoding != null)
      r = new InputStreamReader(in, encoding);
    else
      r = new InputStreamReader(in);
    return toString(r, in.available());
  }

  public String toString(Reader r, int size) throws IOException {
    StringWriter w = new StringWriter();
    copy(w, r);
    w.close();
    return w.toString();
  }

  public String toString(Reader r) throws IOException {
    return toString(r, 1024);
  }

  public byte[] toEncoded(Reader r, int size) throws IOException {
    // Reserves 3 bytes per char as a buffer hint, e.g. 3072 for size 1024. A null encoding
    // uses the platform default charset.
    ByteArrayOutputStream w = new ByteArrayOutputStream(3*size);
    OutputStreamWriter out = encoding == null ? new OutputStreamWriter(w) : new OutputStreamWriter(w, encoding);
    copy(out,r);
    // Closing the writer flushes any pending encoder output into w before the bytes are taken.
    out.close();
    return w.toByteArray();
  }

  public byte[] toEncoded(Reader r) throws IOException {
    return toEncoded(r, 1024);
  }

  /**
   * Uses the argument encoding, not the one held by this instance.
   */
  public Reader toReader(InputStream in, String encoding) throws IOException {
    Reader r = new InputStreamReader(in, encoding);
    return r;
  }

  /**
   * Always uses the platform default charset, whatever this instance's encoding is.
   */
  public Reader toReader(InputStream in) throws IOException {
    Reader r = new InputStreamReader(in);
    return r;
  }

  // copy reader to writer
  public void copy (Writer out, Reader in) throws IOException {
    char[] buf = new char[4096];
    int count = 0;
    // read returns -1 at end of input, ending the loop; a zero count writes nothing and reads
    // again. The output is flushed but neither side is closed, so the caller keeps ownership of
    // both.
    while (count >= 0) {
      count = in.read(buf);
      if (count > 0)
	out.write(buf,0,count);
    }
    out.flush();
  }


  // copy input stream to output stream
  public void copy (OutputStream out, InputStream in) throws IOException {
    byte[] buf = new byte[4096];
    int count = 0;
    // Same loop as the character copy, over bytes.
    while (count >= 0) {
      count = in.read(buf);
      if (count > 0)
	out.write(buf,0,count);
    }
    out.flush();
  }

}

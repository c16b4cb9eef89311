/*
 * Presents an input stream, named by a QName, as a source that can be read from its start any
 * number of times. The constructor makes sure the stream supports mark and reset and marks its
 * start. Each getStream call rewinds to that mark and marks it again. getReader reads from the
 * char array when it is set; otherwise it wraps getStream, decoding with the stored encoding when
 * one was given.
 */
package oracle.aurora.compiler;

import java.io.BufferedInputStream;
import java.io.CharArrayReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class ExternalEntityStream extends ExternalEntity {
  int kind;
  char[] chars;
  InputStream in;
  String encoding;
  QName name;
  boolean marked;

  public ExternalEntityStream(QName name, int kind, InputStream in, String encoding) {
    super(kind);
    this.name = name;
    this.kind = kind;
    this.encoding = encoding;
    marked = false;
    // mark and reset are needed to reread the stream, so a stream without them is wrapped in a
    // BufferedInputStream, which supports both.
    if (!in.markSupported()) in = new BufferedInputStream(in);
    this.in = in;
    // A limit of Integer.MAX_VALUE keeps the mark valid however much is read before the next
    // reset.
    in.mark(Integer.MAX_VALUE);
  }

  public ExternalEntityStream(QName name, int kind, InputStream in) {
	  this(name, kind, in, null);
  }

  public boolean isKind(int rhs) {
    return kind==rhs;
  }

  public Reader getReader() throws IOException {
    Reader reader = null;
    if (chars != null)
      reader = new CharArrayReader(chars);
    else {
      InputStream in = getStream();
      if(in!=null && encoding != null)
	  reader = new InputStreamReader(in, encoding);
      else {
	  reader = new InputStreamReader(in);
      }
    }
    return reader;
  }

  public InputStream getStream() {
    // reset moves back to the beginning
    try {
      // If reset fails, the exception is dropped and the stream is returned from wherever it
      // stands.
      in.reset();
    } catch (IOException ex) {}
    // Marking again means the next getStream call also rewinds to this same start.
    in.mark(Integer.MAX_VALUE);
    return in;
  }

  public String getEncoding() {
    return encoding;
  }

  public QName getQualifiedName() {
    return name;
  }
   
  public String getPath() {
     return new StringBuffer()
     .append("internal array for ").append(name).toString();
  }

  public String getNameForClassFile() {
    return name.getName();
  }

  public void setPackage(String pkg) {}

  public boolean equals(Object other) {
      if (!(other instanceof ExternalEntityStream))
	  return false;
      ExternalEntityStream otherEntity = (ExternalEntityStream) other;
      return (kind == otherEntity.kind &&
	      in.equals(otherEntity.in) &&
	      name.equals(otherEntity.name) &&
	      (encoding == null ? otherEntity.encoding == null :
	       encoding.equals(otherEntity.encoding)));
  }

  /**
   * Uses only the stream and the name, both of which equals compares, so equal entities hash
   * alike.
   */
  public int hashCode() {
      return in.hashCode() + name.hashCode();
  }
}

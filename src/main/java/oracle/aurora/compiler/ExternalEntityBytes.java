/*
 * Holds an entity's content as an in-memory byte array, giving a fresh stream over the same bytes
 * on each read and decoding them with the stored encoding, or the platform default when it is
 * null.
 */
package oracle.aurora.compiler;

import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * A simple implementation for an ExternalEntity
 * represented as raw bytes.
 */
public class ExternalEntityBytes
extends ExternalEntity {
    /**
     * Kept beside the superclass's kind and set to the same value; isKind reads this copy.
     */
    int kind;
    char[] chars;
    byte[] bytes;
    String encoding;
    QName name;

    public ExternalEntityBytes(QName name, int kind, byte[] content, String encoding) {
        super(kind);
        if (content == null) {
            RuntimeException ex = new NullPointerException("ExternalEntityBytes: bytes == null");
            throw ex;
        }
        this.name = name;
        this.kind = kind;
        this.bytes = content;
        this.encoding = encoding;
    }

    public ExternalEntityBytes(QName name, int kind, byte[] content) {
      this(name, kind, content, null);
    }

    public boolean isKind(int rhs) {
        return kind == rhs;
    }

    public Reader getReader()
      throws IOException {
	Reader reader = null;
	// The chars array is consulted first; nothing shown assigns it, so reading normally goes
	// through the bytes.
	if (chars != null)
	    reader = new CharArrayReader(chars);
	else {
	    InputStream in = getStream();
	    if (in != null && encoding != null)
	      reader = new InputStreamReader(in, encoding);
	    else
	      reader = new InputStreamReader(in);
	}
	return reader;
    }

    public InputStream getStream() {
        InputStream in = null;
        if (bytes != null)
            in = new ByteArrayInputStream(bytes);
        return in;
    }

    public String getEncoding() { return encoding; }

    public QName getQualifiedName() { return name; }

    public String getPath() {
        return "internal array for " + name;
    }

    public String getNameForClassFile() {
        return name.getName();
    }

    public void setPackage(String sq) {}

    /**
     * Equality is identity, so two entities with equal name and bytes are different keys, while
     * hashCode uses only the name, so they share a bucket.
     */
    public boolean equals(Object other) {
        return this == other;
    }

    public int hashCode() {
        return name.hashCode();
    }
}

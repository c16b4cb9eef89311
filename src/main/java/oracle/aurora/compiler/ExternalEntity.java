package oracle.aurora.compiler;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * An abstract entity that can be compiled, read,
 * and otherwise acted upon is represented
 * as an instance of a subtype of ExternalEntity.
 * An ExternalEntity object can be used as the
 * base point for processing.
 * Any two ExternalEntity objects must
 * be comparable by value (equals/hashcode) so
 * they can be used in hash tables.
 */
public abstract class ExternalEntity
   implements ExternalEntityKinds {

    protected int kind;
    protected ExternalEntity(int kind) {
	this.kind = kind;
    }

    public boolean isKind(int category) {
	return kind == category;
    }

    /**
     * Get a character stream to read this object.
     * Returns null if there is no byte stream to read from.
     */
    public Reader getReader()
      throws IOException {
      Reader r = null;
      InputStream s = getStream();
      String encoding = getEncoding();
      // The stream is read with the entity's encoding when there is one, otherwise with the
      // platform default; a null stream gives a null reader.
      if (s != null && encoding != null)
        r = new InputStreamReader(s, encoding);
      else if (s != null)
        r = new InputStreamReader(s);
      return r;
    }

    /**
     * Get a byte stream to read this object.
     * For some external entities,
     * bytes are a less natural representation than characters,
     * providing a null value for an InputStream.
     */
    abstract public InputStream getStream()
      throws IOException;

    /**
     * Return the character encoding associated with this content,
     * in case it is something that should be treated as text.
     * It should be null for binary data.
     */
    public String getEncoding() {
      return null;
    }

    /**
     * Return the entity's point of reference
     */
    abstract public QName getQualifiedName();

    /**
     * For diagnostics,
     * return a path to a resource listing the contents of this entity
     */
    public String getPath() {
      return getClass().toString() + " for " + getQualifiedName();
    }

    /**
     * For use in constructing a directory structure.
     * If the default implementation is not suitable,
     * a subtype can override this to produce a different path.
     */
    public String getNameForClassFile() {
      QName qname = getQualifiedName();
      // Dots become '/', e.g. "a.b.C" becomes "a/b/C".
      return qname.getName().replace('.','/');
    }

    /**
     * Any two ExternalEntity's should be capable of being compared by name
     * Required for use in HashTable (when the class does not provide this)
     */
    abstract public boolean equals(Object other);

    /**
     * The hash code is likely to be based on most of the information that went into making the equals comparison.
     * Required for use in HashTable (when the class does not provide this)
     */
    abstract public int hashCode();

    public void setPackage(String sq) {}

    /** A repository for package level data
     */
    public Object getPackageDomain() {return null;}

    public interface Kinds extends ExternalEntityKinds {}
}

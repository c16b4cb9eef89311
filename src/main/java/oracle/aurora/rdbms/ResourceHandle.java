/*
 * Represents a stored resource object and creates new ones. The String and char[] forms of create
 * encode their content as UTF-8 bytes and pass it to the byte[] form. That form checks the schema
 * and name, calls the native create to fill a HandleHolder, and returns a handle carrying the
 * content. intern turns a HandleHolder into a handle, reusing one the holder already carries.
 */
package oracle.aurora.rdbms;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

/**
 * <code>ResourceHandle</code> represents a resource stored in the
 * database.
 */
public final
class ResourceHandle extends Handle
{

  ResourceHandle(String name,
                Schema schema,
                long index,
                byte[] timestamp)
  {
    super(name, schema, index, timestamp);
  }

  /**
   * Return the constant describing the type of
   * database object represented by this <code>Handle</code>; in this
   * case it will be 30.
   *
   */

  public int type() { return 30; }

  /**
   * Return a <code>SourceHandle</code> object which represents the
   * source for this <code>ResourceHandle</code>.
   *
   * @exception ObjectTypeChangedException if this <code>Handle</code>
   * is stale.
   */
  public SourceHandle derivedFrom() throws ObjectTypeChangedException {
    return doDerivedFrom();
  }

  /*  Native methods  */
  private native static void create(byte[] data,
                                   String name,
                                   int ownerNumber,
                                   boolean replace,
                                   HandleHolder handleHolder,
                                   String extra)
    throws NameInUseException, WouldReplaceException, ModifyPermissionException;

  /**
   * Create a new database resource with the given name and with
   * the given byte array as contents in the given schema.
   * If the given schema is NULL, default to current schema.
   *
   * @exception NameInUseException  If the name already exists.
   *
   * @exception WouldReplaceException  <code>replace</code> is <code>false</code>
   * and the object exists.
   *
   * @exception ModifyPermissionException  If not permitted to modify the object.
   *
   */
  public static
  ResourceHandle create(byte[] data,
                       String name,
                       Schema schema,
                       boolean replace)
    throws NameInUseException, WouldReplaceException, ModifyPermissionException
  {
    // A null schema means the current schema, and the NoSchema check below applies to that default
    // too.
    if (schema == null) {
      schema = Schema.currentSchema();
    }
    if (name == null) {
      throw new IllegalArgumentException("Null name supplied");
    }
    // The name must be non-empty and must not start with "/"
    if (name.length() != 0 && name.charAt(0) != '/') {
      // A NoSchema instance is refused before its owner number is taken and native code runs.
      if (schema instanceof NoSchema) {
        throw new IllegalArgumentException("Schema instanceof NoSchema");
      }
      int id = schema.ownerNumber();
      HandleHolder holder = new HandleHolder();
      try {
        // The native call either sets holder.handle or leaves it null and supplies the name, index
        // and timestamp used below; a KGEException is passed on with the schema-qualified name
        // added to its message.
        ResourceHandle.create(data, name, id, replace, holder, null);
      } catch (KGEException e) {
        e.amendMessageAndRethrow(
            "ResourceHandle.create for " + schema.toString() + "." + name);
      }
      ResourceHandle h = (ResourceHandle)holder.handle;
      if (h == null) {
        h =  new ResourceHandle(holder.name,
                               schema,
                               holder.index,
                               holder.timestamp);
      }
      // The contents are kept on the returned handle whichever way it was obtained.
      h.data = data;
      return h;
    }
    // Reached for an empty name or one starting with /, such as "/x".
    throw new IllegalArgumentException("Illegal name supplied");
  }

  /**
   * Create a new database resource with the given name and with
   * the given character array as contents in the given schema.
   * If the given schema is NULL, default to current schema.
   *
   * @exception NameInUseException  If the name already exists.
   *
   * @exception WouldReplaceException  <code>replace</code> is <code>false</code>
   * and the object exists.
   *
   * @exception ModifyPermissionException  If not permitted to modify the object.
   *
   */
  public static
  ResourceHandle create(char[] cdata,
                       String name,
                       Schema schema,
                       boolean replace)
    throws NameInUseException, WouldReplaceException, ModifyPermissionException
  {
    // A conversion failure returns null instead of throwing, so callers must check the result.
    byte[] data = null;
    try {
      ByteBuffer b = Charset.forName("UTF8").newEncoder().encode(CharBuffer.wrap(cdata));
      data = new byte[b.remaining()];
      b.get(data);
    } catch (CharacterCodingException e) {
    }
    if (data == null) {
      return null;
    } else {
      return create(data, name, schema, replace);
    }
  }

  /**
   * Create a new database resource with the given name and with
   * the given string as contents in the given schema.
   * If the given schema is NULL, default to current schema.
   *
   * @exception NameInUseException  If the name already exists.
   *
   * @exception WouldReplaceException  <code>replace</code> is <code>false</code>
   * and the object exists.
   *
   * @exception ModifyPermissionException  If not permitted to modify the object.
   *
   */
  public static
    ResourceHandle create(String data,
                         String name,
                         Schema schema,
                         boolean replace)
    throws NameInUseException, WouldReplaceException, ModifyPermissionException
  {
    // data must be non-null; its characters go through the char[] form and so end up UTF-8
    // encoded.
    return create(data.toCharArray(), name, schema, replace);
  }
  
  /**
   * Returns null when the holder has no handle and its schema number does not resolve to a schema.
   */
  static ResourceHandle intern(HandleHolder holder) {
    ResourceHandle h = (ResourceHandle)holder.handle;
    if (h == null) {
      Schema schema = Schema.lookupFixed(holder.schemaNumber);
      if (schema != null) {
        h = new ResourceHandle(
                 holder.name,
                 schema,
                 holder.index,
                 holder.timestamp);
      }
    }
    return h;
  }
}

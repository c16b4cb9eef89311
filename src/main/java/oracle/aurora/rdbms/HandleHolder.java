package oracle.aurora.rdbms;

/**
 * A utility class for simplifying schema object queries.
 */

public class HandleHolder {

  public Handle handle;         // java schema object
  public String name;           // qualified name
  public int schemaNumber;      // home schema 
  public int type;              // object type
  /**
   * index and timestamp are filled in by callers along with the other fields; nothing here sets
   * them.
   */
  public long index;
  public byte[] timestamp;

}

/*
 * Returns an object's MD5 as 32 uppercase hex characters, given a schema, a schema name, or the
 * current schema. When the object has no handle or its type changed, it uses a 16-byte zero array,
 * so the result length never varies.
 */
package oracle.aurora.server.tools.loadjava;

import oracle.aurora.rdbms.Handle;
import oracle.aurora.rdbms.ObjectTypeChangedException;
import oracle.aurora.rdbms.Schema;

class HandleMd5 {

  static String get( Schema schema, String objectName, int objectType ){
    Handle h = Handle.lookup( objectName, schema, objectType );
    byte[] bytes;
    if ( h != null ){
      try {
        bytes = h.getMD5();
      } catch ( ObjectTypeChangedException ex ){
        bytes = new byte[16];
      }
    } else {
      bytes = new byte[16];
    }
    return bytesToString( bytes );
  }


  public static String get( String schemaName, String objectName, int objectType ){
    // convert schemaName to a schema
    Schema schema = Schema.lookup( schemaName );
    return get( schema, objectName, objectType );
  }





  public static String get( String objectName, int objectType ){
    return get( Schema.currentSchema(), objectName, objectType );
  }




  private static final char[] digits = {
    '0', '1', '2', '3', '4', '5',
    '6', '7', '8', '9', 'A', 'B',
    'C', 'D', 'E', 'F'
  };

  /**
   * Masking with 0xF discards the sign extension of negative bytes. For example, byte 0xA5 (-91)
   * gives n0=10 and n1=5, which writes "A5".
   */
  private static void append( StringBuffer buf, byte b ){
    int n0 = (b >> 4) & 0xF;
    int n1 = b & 0xF;
    buf.append(digits[n0]).append(digits[n1]);
  }


  private static String bytesToString( byte[] bytes ){
    StringBuffer buf = new StringBuffer( 2*bytes.length );
    for ( int x = 0; x <  bytes.length; ++x ){
      append( buf, bytes[x] );
    }
    return buf.toString();
  }
}

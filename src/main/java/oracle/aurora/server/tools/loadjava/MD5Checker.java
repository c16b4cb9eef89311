package oracle.aurora.server.tools.loadjava;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Hashtable;

// MD5Checker computes md5s of streams, and provides methods for
// getting and setting the md5 of a class, either in the MD5 table
// or through the dbms_java_loadjava package.

class MD5Checker extends Base
{
  // options, used to find the name of the MD5 table
  LoadJavaOptions opts;

  // actual physical location of table
  String tableSchema;

  // the schema name for the entries
  String schema;

  // when false, get the md5 from the server through dbms_java_loadjava
  boolean useTable = true;   

  /**
   * Only assigned by reset(); nothing in this class reads it.
   */
  Hashtable newMap;


  MD5Checker(LoadJavaState state, LoadJavaOptions opts, String schema)
  {
    super(state);
    this.opts = opts;
    this.schema = schema;
  }

  LoadJavaOptions getOpts()
  {
    return opts;
  }

  void reset()
  {
    newMap = new Hashtable();
  }

  String tableName()
  {
    return getOpts().md5Table(schema);
  }
  boolean exists()
  {
    return getState().tableExists(tableName());
  }
  void create()
  {
    if (useTable && ! exists())
      getState().createMD5Table(schema);
  }

  void updateTable(String classname, int type, byte nmd5[])
  {
    // store new md5 in the table
    Connection conn = getConnection();
    PreparedStatement pstmt = null;
    try {
      try {
        // A null digest stores no row, and nothing is committed.
        if (nmd5 != null)
        {
          pstmt = conn.prepareStatement(
            "INSERT INTO " + tableName() +
            " (NAME, MD5) VALUES(?, ?)");
          pstmt.setString(1, classname);
          pstmt.setBytes(2, nmd5);
          pstmt.executeUpdate();
          // Commits right after the insert; deleteFromTable does not commit.
          conn.commit();
        }
      }
      finally
      {
        if (pstmt != null)
          pstmt.close();
      }
    } 
    catch(SQLException e)
    {
      err(e, "updating MD5 of "+classname);
    }
  }

  void deleteFromTable(String classname, int type)
  {
    Connection conn = getConnection();
    PreparedStatement pstmt = null;
    try {
      try {
        pstmt = conn.prepareStatement(
          "DELETE FROM " + tableName() +
          " WHERE NAME = ? ");
        // set name bind var
        pstmt.setString(1, classname);
        pstmt.executeUpdate();
      }
      finally
      {
        if (pstmt != null)
          pstmt.close();
      }
    } 
    catch(SQLException e)
    {
      err(e, "deleting MD5 of "+classname);
    }
  }

  byte[] get(String className, int type)
  {
    byte md5[];
    if (useTable)
      md5 = getFromTable(className, type);
    else
      md5 = getFromHandle(className, type);
    return md5;
  }

  byte[] getFromHandle(String className, int type)
  {
    // uses new handleMD5 procedural interface
    Connection conn = getConnection();
    byte b[] = null;
    String handleMD5 = "dbms_java_loadjava.handleMD5(?, ?, ?)";

    CallableStatement cstmt = null;
    try {
      cstmt = conn.prepareCall("{? = call " + handleMD5 + "}");
      cstmt.registerOutParameter(1, Types.VARCHAR);
      // An empty string is sent when no schema is set.
      cstmt.setString(2, schema == null ? "" : schema);
      cstmt.setString(3, className);
      // The type goes to the procedure as a string.
      cstmt.setString(4, Integer.toString(type));
      cstmt.execute();
      String md5String = cstmt.getString(1);
      // The procedure returns the space-separated hex form written by toString, which parseMD5
      // turns back into bytes.
      b = parseMD5(md5String);
    } 
    catch(SQLException sql)
    {
      err(sql, "getting MD5 of " + className);     
    }
    finally
    {
      if (cstmt != null)
        try { cstmt.close(); } catch (SQLException ignore) {}
    }
    return b;
  }
  
  byte[] getFromTable(String className, int type)
  {
    byte md5[] = null;
    Connection conn = getConnection();
    String when = "getting md5 for " + className + " from table ";
    Statement stmt = null;

    // If the table is missing, returns null without running a query.
    if (exists())
      // get md5 from the table
      try 
      {
        PreparedStatement pstmt = conn.prepareStatement(
          "SELECT MD5 FROM " + tableName() +
          " WHERE NAME = ?");
        stmt = pstmt;
        pstmt.setString(1, className);
        pstmt.execute();
  
        ResultSet rs = pstmt.getResultSet();
  
        // Only the first matching row is used; no row gives null.
        if (rs.next())
          md5 = rs.getBytes(1);
      } 
      catch(SQLException sqlex)
      {
        err(sqlex, when);
      }
      finally
      {
        getJdbc().closeStatement(stmt, when);
      }
    return md5;
  }

  // compute the MD5 of the stream
  // does not close the input stream
  //
  byte[] MD5OfStream(InputStream in)
    throws IOException
  {
    try {
      MessageDigest md = MessageDigest.getInstance("MD5");
      byte buf[] = new byte[4000];
      try
      {
        // Reads until read returns 0 or -1.
        for (int count  = in.read(buf); 
                 count  > 0;  
                 count  = in.read(buf))  
        {
          md.update(buf, 0, count);
        }
      }
      catch (EOFException ignore) {}

      return md.digest();
    }
    catch (NoSuchAlgorithmException ex)
    {
      throw new IOException("got " + ex + 
                            " while attempting to compute MD5 ");
    }
  }
  
  public boolean md5IsEqual(byte md5a[], byte md5b[])
  {
    // Compares only the first 16 bytes; both arrays must have at least 16, and null arrays throw.
    for (int i = 0; i < 16; i++)
      if (md5a[i] != md5b[i])
        return false;
    return true;
  }

  String quote(String varchar)
  {
    return "'" + varchar + "'";
  }

  void printMD5(String what, byte md5[])
  {
    msg(what + toString(md5));
  }

  // This parses a string of space separated two digit hex bytes,
  // as written by toString, and fills in the first 16 bytes.
  public static byte[] parseMD5(String md5)
  {
    // For 16 bytes written by toString, the text is 48 characters, so this allocates 24 bytes.
    // Only the first 16 are filled and the rest stay zero.
    byte bytes[] = new byte[md5.length() / 2];
    for (int x = 0; x < 16; x++)
    {
      // add three to skip over the space
      bytes[x] = (byte)
                 Integer.parseInt(md5.substring(3*x, 3*x+2), 16);
    }
    return bytes;
  }
  
  public static String toString(byte md5[])
  {
      StringBuffer buf = null;
      // A null digest gives a null string, not an empty one.
      if (md5 != null)
      {
       buf = new StringBuffer(32);

       for (int x = 0; x < md5.length; x++)
       {
        // Masking with 0xFF keeps negative bytes from showing as ffffffxx. A one-digit result is
        // zero-padded to two digits, so 0x0a prints as "0a".
        String h = Integer.toHexString(md5[x] & 0xFF);
  
        if (h.length() == 1)
          // zeroes are important
          buf.append('0').append(h);
        else
          buf.append(h);
  
        buf.append(" ");
       }
      }
      return buf == null ? null : buf.toString();
  }
}

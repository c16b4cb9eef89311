/*
 * Supplies the JDBC-backed operations shared by client-side classes and resources: MD5
 * bookkeeping, short-name lookup and status queries. It hands invoke, synonym drops, grants,
 * definer and resolver changes to JdbcOperations. Each object's stored MD5 lives in a per-schema
 * table keyed by getNameForMD5Table. getShortname caches its answer, and status uses it to match
 * object_name in the dictionary views.
 */
package oracle.aurora.server.tools.loadjava;

import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Enumeration;

import oracle.aurora.util.msg.Msg;

/** 
 * This class is the common superclass for class and resource objects
 * of the client side (vs server side).   The common methods provided
 * by this superclass perform the operations for either class or resource
 * objects.
 */

abstract class ClientSchemaObject extends SchemaObject 
{
  private Msg mkMsg = MkMsg.mkMsg;

  ClientSchemaObject (SchemaObjectFactory aux, LoadJavaOptions opt,
                      int type, InputStream in, String externalName)
  {
    super(aux, opt, type, in, externalName);
  }
  
  // Support for recording MD5's.

  boolean deleteMD5 ()
  { 
    return getHelper().deleteMD5(this);
  }
		
  boolean updateMD5 (boolean ok)
  {
    // The old row is deleted even when ok is false, so after a failed load no MD5 remains for this
    // name. When ok is true but getNewMD5 returns null, nothing is written and true is returned.
    deleteMD5();
    if (ok)
    {
      byte[] newMD5 = getNewMD5();
      if (newMD5 != null)
        ok = getHelper().updateMD5 (this, newMD5);
    }
    return ok;
  }

  byte[] getOldMD5 ()
  {
    // The MD5 table is set up for the schema before it is read.
    getState().createMD5Table(getSchema());
    String className = getNameForMD5Table();
    String when = mkMsg.m("getting old MD5 of {0}", className);
    Connection conn = getConnection();
    PreparedStatement stmt = null;
    byte[] md5;
    try
    {
      stmt = conn.prepareStatement
          ("SELECT MD5 FROM " + getJdbc().md5Table(getSchema()) + 
           " WHERE NAME = ?");
      stmt.setString(1, className);
      ResultSet rs = stmt.executeQuery();
      // Both a missing row and any SQLException return null.
      if (rs.next())
      {
        md5 = rs.getBytes(1);
      }
      else
      {
        md5 = null;
      }
    }
    catch (SQLException sql)
    {
      err(sql, when);
      md5 = null;
    }
    finally
    {
      closeStatement(stmt, when);
    }
    return md5;
  }

  private String shortname;

  String getShortname ()
  {
    String longname = getName();
    String when = "computing shortname of " + longname;
    // The short name is computed only once per object. A failed lookup falls back to the long name
    // and caches that too, so the call is not retried.
    if (shortname == null)
      try
        {				// get currently open connection
          Connection conn = getConnection();
          CallableStatement stmt = null;
          try
           {
            stmt = conn.prepareCall
              ("{? = call dbms_java.shortname(?) }");
              // Parameter 1 is the function result, and parameter 2 is the long name.
              stmt.setString(2, longname);
              stmt.registerOutParameter(1, Types.VARCHAR);
              stmt.execute();
              shortname = stmt.getString(1);
            }
          finally
           {
             closeStatement(stmt, when);
           }
        }
      catch (SQLException e)
        {
	  err(e, mkMsg.m("computing shortname of {0}", longname));
	  shortname = longname;
        }
      return shortname;
  }

  // Status codes: 1 valid, 0 invalid or unknown, 3 nonexistent.
  public int status ()
  {
      String classname = getName();
      int category = getType();
      int result = 0;
      String when = mkMsg.m("checking status of {0}", classname);
     
      // A null name returns 0 without touching the connection.
      if (classname == null) return 0;
     
      Connection conn = getConnection();
      PreparedStatement statusStmt = null;
      
      try
        {
	  String shortName = getShortname();
          String typeString;

	  // Type codes 29, 28 and 30 map to dictionary object types; any other code gives 3 and skips
	  // the query.
	  switch (category)
	    {
	    case 29:
	      typeString = "JAVA CLASS";
	      break;
	    case 28:
	      typeString = "JAVA SOURCE";
	      break;
	    case 30:
	      typeString = "JAVA RESOURCE";
	      break;
	    default:
	      typeString = null;
	    }
	  
	  if (typeString == null)
	    {
	      result = 3;
	    }
	  else if (getSchema() == null)
	    {
	      String selectStatus =
		"select status from user_objects " + 
		"where  object_type = ?  " +
		"and object_name = ? ";
	      statusStmt = conn.prepareStatement(selectStatus);
	      statusStmt.setString(1, typeString);
	      statusStmt.setString(2, shortName);
	    }
	  else
	    {
	      String selectStatus =
		"select status from all_objects " + 
		"where  object_type = ?  " +
		"and object_name = ? " +
		" and owner = ? ";
	      statusStmt = conn.prepareStatement(selectStatus);
	      statusStmt.setString(1, typeString);
	      statusStmt.setString(2, shortName);
	      statusStmt.setString(3, getSchema());
	    }

	  if (typeString != null)
	    {
	      ResultSet rs = statusStmt.executeQuery();
	      // A matching row gives 1 only when its status is VALID and 0 otherwise, so a class
	      // recorded as INVALID returns 0. When no row matches, the result is 3.
	      if (rs.next())
		{
		  String status = rs.getString(1);
		  if (status != null && status.equals("VALID"))
		    {
		      result = 1;
		    }
		  else
		    {
		      result = 0;
                    }
                }
              else
		{
		  result = 3;
                }
            }
        }
      catch (SQLException e)
        {
	  // An SQL error is reported and leaves the result at its starting value of 0.
	  err(e, when);
        }
      finally
        {
	  closeStatement(statusStmt, when);
        }
      return result;
  }

  boolean invoke ()
  {
    // This and the remaining operations pass this object to the matching JdbcOperations method and
    // return its result.
    return getJdbc().invokeClass(this);
  }
  
  public boolean dropSynonym ()
  {
    return getJdbc().dropSynonym(this);
  }
	
  // Grants, definer and resolver support.

  Enumeration allGrants ()
  {
    return getJdbc().allGrantees(this);
  }

  boolean definer (boolean flag)
  {
    return getJdbc().alterDefiner(this, flag);
  }

  boolean resolver (String spec)
  {
    return getJdbc().alterResolver(this, spec);
  }
}

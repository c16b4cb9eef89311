/*
 * Loads a deployment file by writing its bytes into a database BLOB and passing that BLOB to a
 * stored deploy procedure. create first calls dbms_java.deploy_open with the file name to get a
 * BLOB, copies the input stream into it and closes the stream, then calls dbms_java.deploy_copy
 * with the same BLOB. Every other schema operation gives a fixed answer without database work:
 * most return true, invoke returns false, getOldMD5 and allGrants return null, and status returns
 * 2.
 */
package oracle.aurora.server.tools.loadjava;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Enumeration;

import oracle.aurora.util.IOCopy;
import oracle.aurora.util.msg.Msg;
import oracle.jdbc.driver.OracleCallableStatement;
import oracle.jdbc.driver.OraclePreparedStatement;
import oracle.sql.BLOB;

class ClientDeploy extends SchemaObject
{
  private Msg mkMsg = MkMsg.mkMsg;

  ClientDeploy (SchemaObjectFactory factory, LoadJavaOptions opt,
                String filename, InputStream input)
  {
    // Type code 1001 is the one ClassifyFiles gives to deploy names.
    super(factory, opt, 1001, input, filename);
    this.input = input;
    this.name = filename;
  }

  InputStream input;
  String name;

  String getName ()
  { return name; }

  boolean grant (String grantee)
  {
    return true;
  }

  boolean drop ()
  { return true; }

  boolean create ()
  { 
    String filename = getName();
    boolean ok;
    // The local variable shadows the input field and comes from getInputStream. A null stream
    // fails at once with a message, and nothing is sent.
    InputStream input = getInputStream();
    
    if (input == null)
    {
      err(mkMsg.m("cannot determine input stream"));
      ok = false;
    }
    else
    {
      String when = mkMsg.m("deploying {0}", filename);
      Connection conn = getConnection();
      OracleCallableStatement openStmt = null;
      OracleCallableStatement copyStmt = null;
      OracleCallableStatement closeStmt = null;

      try
	{
	  msg(mkMsg.m("deploying  : {0}", filename));

	  // Open the object for write.
	  String openSQL = 
	      "{ call dbms_java.deploy_open(?,?) }";
	  openStmt =
	      (OracleCallableStatement)conn.prepareCall(openSQL);
	  ((OraclePreparedStatement)openStmt).setString(1,filename);
	  // The second parameter is registered as a BLOB out parameter, so the procedure supplies the
	  // locator that is then written to.
	  openStmt.registerOutParameter(2,Types.BLOB);
	  ((OraclePreparedStatement)openStmt).execute();
	  
	  // Get the BLOB locator.
	  BLOB blob = openStmt.getBLOB(2);
	
	  // Write buffer; not used by the copy below.
	  byte[] buffer = new byte[32000];
	
	  // Get a BLOB output stream.
	  OutputStream blobOut = blob.getBinaryOutputStream();

	  // Copy the file bits.
	  try
	    {
	      new IOCopy().copy(blobOut, input);
	    }
	  finally
	    {
	      // The BLOB stream is closed before deploy_copy runs, so all copied bytes are written into
	      // the BLOB first.
	      blobOut.close();
	    }
	
	  // Hand the BLOB to dbms_java.deploy_copy.
	  String copySQL = 
	      "{ call dbms_java.deploy_copy(?) }";
	  copyStmt =
	      (OracleCallableStatement)conn.prepareCall(copySQL);
	  ((OraclePreparedStatement)copyStmt).setBLOB(1,blob);
	  ((OraclePreparedStatement)copyStmt).execute();

          ok = true;
	}
      catch (SQLException e)
	{
	  // SQL and I/O failures are reported with the same deploying message and make create return
	  // false; the statements are closed in finally either way.
	  err(e, when);
          ok = false;
	}
      catch (IOException e)
	{
	  err(e, when);
          ok = false;
	}
      finally
	{
	  closeStatement(openStmt, when);
	  closeStatement(copyStmt, when);
	  closeStatement(closeStmt, when);
	}
    }
    return ok; 
  }

  boolean updateMD5 (boolean withNew)
  { return true; }

  boolean deleteMD5 ()
  { return true; }

  byte[] getOldMD5 ()
  { return null; }
  
  /**
   * There is no separate short form, so the full name is used.
   */
  String getShortname ()
  { return getName(); }
  
  boolean synonym ()
  { return true; }
  
  boolean dropSynonym ()
  { return true; }
  
  int status ()
  { return 2; }
  
  boolean resolve ()
  { return true; }
  
  boolean invoke ()
  { return false; }
  
  boolean genMissing ()
  { return true; }
  
  boolean addPublish ()
  { return true; }
  
  boolean revoke (String grantee)
  { return true; }
  
  Enumeration allGrants ()
  { return null; }
  
  boolean definer (boolean flag)
  { return true; }

  boolean resolver (String spec)
  { return true; }
}

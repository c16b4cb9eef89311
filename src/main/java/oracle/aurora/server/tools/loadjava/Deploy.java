/*
 * Runs in the database server to write a client-supplied file into the deploy directory under the
 * server home, and to run a named class. main stages a local file in a temporary BLOB, then copy
 * writes the BLOB's bytes to the deploy file. Every entry point first checks
 * the Deploy JServerPermission and then runs its work in a privileged block. The connection and
 * the current DeployFile are static, so open must come before copy, and only one deployment is
 * tracked at a time.
 */
package oracle.aurora.server.tools.loadjava;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.aurora.security.JServerPermission;
import oracle.aurora.util.IOCopy;
import oracle.aurora.vm.EnvironmentSpecific;
import oracle.jdbc.driver.OracleCallableStatement;
import oracle.jdbc.driver.OracleDriver;
import oracle.jdbc.driver.OraclePreparedStatement;
import oracle.sql.BLOB;

public class Deploy {
  
  /**
   * Classes run by invoke can implement this to return a result string. Runnable classes return
   * nothing.
   */
  public interface Action {
    public String act () throws Exception;
  }

  /**
   * Chunk buffer size. writeBlob stores each length in two bytes, so chunks must not exceed 65535
   * bytes, and this size stays within that.
   */
  public static final int BUFFER_SIZE = 32000;
  
  private static Connection conn;
  private static DeployFile file;

  /**
   * Opens the server-side default connection on first use and reuses it for all later calls.
   */
  private static Connection getConnection () throws SQLException {
    if (conn == null)
      conn = new OracleDriver ().defaultConnection ();
    
    return conn;
  }

  private static JServerPermission deployPermission = null;

  /**
   * The permission object is built once. The check is skipped when no security manager is
   * installed.
   */
  static void checkPermission() {
    SecurityManager sm = System.getSecurityManager();
    if (deployPermission == null) {
      deployPermission = new JServerPermission("Deploy");
    }
    if (sm != null) {
      sm.checkPermission(deployPermission);
    }
  }

  /**
   * Unwraps PrivilegedActionException, so callers see the action's own exception.
   */
  static String act (PrivilegedExceptionAction action) throws Exception {

    checkPermission();
    try {
      Object r = AccessController.doPrivileged(action);
      String s = (r == null) ? null : r.toString();
      return s;
    }
    catch (PrivilegedActionException ex) {
      throw ex.getException();
    }
  }

  /**
   * A null schema passes -2 to the environment lookup instead of a schema name. The class is
   * created with its no-arg constructor. A Runnable is run and yields null, an Action yields the
   * result of act, and any other class yields null.
   */
  public static String invoke (final String schemaName,
			       final String className) throws Exception {


    String result = 
      act(new PrivilegedExceptionAction() {
	public Object run() throws Exception {
        String s = null;

        // Invoke the magic of container specific stuff
        Class c = 
          (schemaName == null) ? 
          EnvironmentSpecific.classForNameAndSchema (className, -2) :
          EnvironmentSpecific.classForNameAndSchema (className, schemaName);

        Object r = c.newInstance();

        if (r instanceof Runnable) {
          ((Runnable) r).run();
        }
        else if (r instanceof Action) {
          s = ((Action) r).act();
        }

        return s;
      }
    });

    return result;
  }

  /**
   * The new temporary BLOB is returned through blob[0]. The one-element array serves as an out
   * parameter, and the DeployFile is kept in the static file field.
   */
  public static void open (final String filename, final BLOB[] blob) throws Exception {
  
      act(
        new PrivilegedExceptionAction() {
          public Object run() throws SQLException, IOException {
          try {
            file = new DeployFile (filename, blob);
          }
          catch (SQLException sql) {
            sql.printStackTrace();
            throw sql;
          }
          catch (IOException io) {
            io.printStackTrace();
            throw io;
          }
          return null;
        }
      });
  }
  
  /**
   * Requires open to have run first, because it uses the static file.
   */
  public static void copy (final BLOB blobIn) throws Exception {
    act(
      new PrivilegedExceptionAction() {
	public Object run() throws SQLException, IOException {
        file.copy(blobIn);
	return null;
      }
    });
  }
  
  static class DeployFile {

    String filename;
    byte[] buffer = new byte[BUFFER_SIZE];
    
    DeployFile (String filename, BLOB[] blob) 
       throws SQLException, IOException {
      this.filename = filename;

      OracleCallableStatement stmt = null;

      try {
        String callString = "{ call dbms_lob.createtemporary(?, TRUE) }";
        stmt = 
	    (OracleCallableStatement) getConnection().prepareCall(callString);

        // 2004 is the JDBC type code for BLOB
        stmt.registerOutParameter(1, 2004);
      
        ((OraclePreparedStatement)stmt).execute();
	
        blob[0] = stmt.getBLOB(1);
      }
      finally {
	if (stmt != null)
	  stmt.close();
      }
    }

    
    /**
     * Builds the path from the oracle.aurora.rdbms.oracle_home property and creates the deploy
     * directory if it is absent. Canonical paths are compared, so a name such as ../x that
     * resolves outside the directory is refused with an IOException. The trailing separator stops
     * a sibling such as deploy2 from passing the prefix test.
     */
    FileOutputStream openFile(String filename) throws IOException {
      // opens the file in ORACLE_HOME/javavm/deploy/filename
      File oracleHome = new File(
       System.getProperty("oracle.aurora.rdbms.oracle_home"));

      File deploy = new File(oracleHome, "javavm");
      deploy = new File(deploy, "deploy");
      deploy.mkdir(); // make sure the directory is there
      File destination = new File(deploy, filename);
      String base = deploy.getCanonicalPath();
      if (!base.endsWith(File.separator))
        base = base + File.separator;
      if (!destination.getCanonicalPath().startsWith(base))
        throw new IOException("deploy file name outside of deploy directory: "
                              + filename);
      FileOutputStream fileOut = new FileOutputStream(destination);
      return fileOut;
    }
    
    /**
     * Frees the temporary LOB on the static connection. Setting tempBlob to null clears only the
     * local parameter.
     */
    void closeBlob (BLOB tempBlob) throws SQLException { 
      OracleCallableStatement stmt = null;

      try {
        String callString = "{ call dbms_lob.freetemporary(?) }";

        stmt = (OracleCallableStatement) conn.prepareCall(callString);
	((OraclePreparedStatement)stmt).setBLOB(1, tempBlob);
        ((OraclePreparedStatement)stmt).execute();
      }
      catch (SQLException sql) {
        sql.printStackTrace();
        throw sql;
      }
      finally {
        tempBlob = null;
	if (stmt != null)
	  stmt.close();
      }
    }
    
    /**
     * Streams the whole BLOB to the deploy file. Both streams are closed in finally, and close
     * failures are ignored so they cannot hide an earlier exception.
     */
    void copy (BLOB blobIn) throws SQLException, IOException {

      OutputStream out = null;
      InputStream in = null;
      
      try {
        out = openFile(filename);
        in = blobIn.getBinaryStream();
        new IOCopy().copy(out, in);
      }
      finally {
        if (in != null) {
          try {
            in.close();
          }
          catch (IOException ignore) { }
        }
        if (out != null) {
          try {
            out.close();
          }
          catch (IOException ignore) { }
        }
      }
    }
  }
  
  /**
   * Writes n as a big-endian two-byte length followed by the n bytes. For example, n = 300 gives
   * the bytes 1 and 44. n must fit in 16 bits.
   */
  public static void writeBlob(byte[] buffer, int n, BLOB blob)
    throws SQLException, IOException {

    OutputStream blobOut = blob.getBinaryOutputStream();
    
    try {
      int hi = (n >> 8) & 0xff;
      blobOut.write(hi);
      int lo = n & 0xff;
      blobOut.write(lo);
      blobOut.write(buffer, 0, n);
    }
    finally {
      blobOut.close();
    }
  }

  /**
   * Decodes the two-byte length, e.g. 1 and 44 give 300, then reads into buffer and returns that
   * length. A stream with fewer than two bytes throws IOException.
   */
  public static int readBlob(byte[] buffer, BLOB blob)
    throws SQLException, IOException {

    int n = 0;
    
    InputStream blobIn = blob.getBinaryStream();
    
    try {
      int hi = blobIn.read();
      int lo = blobIn.read();
      
      if ((hi < 0) || (lo < 0)) { // errors just throw exception here
        throw new IOException("BLOB stream ended prematurely");
      }

      n = (hi << 8) + lo;
      int off = 0;
      while (off < n) {
        int r = blobIn.read(buffer, off, n - off);
        if (r < 0)
          throw new IOException("BLOB stream ended prematurely");
        off += r;
      }
    }
    finally {
      blobIn.close();
    }

    return n;
  }

  /**
   * argv[0] is a local input file and argv[1] the deploy file name. Each chunk read is written to
   * one stream of the BLOB, as it is, so that copy writes the file's bytes. The loop stops when
   * read returns 0 or -1.
   */
  public static void main (String argv[]) throws Exception {
    InputStream in = new FileInputStream(argv[0]);
    try {
    String outputFile = argv[1];
    
    BLOB out[] = new BLOB[1]; 
    
    open (outputFile, out);

    BLOB blob = out[0];

    byte[] buffer = new byte[BUFFER_SIZE];
    OutputStream blobOut = blob.getBinaryOutputStream();
    try {
    int n = in.read(buffer);

    while (n > 0) {
      blobOut.write(buffer, 0, n);
      n = in.read(buffer);
    }
    }
    finally {
      blobOut.close();
    }

    copy(blob);
    }
    finally {
      in.close();
    }
  }

}

/*
 * Writes an uploaded stream as a plain file under the deploy directory of the server's Oracle home
 * instead of creating a database schema object. create checks the deploy permission, then inside a
 * privileged block resolves the destination with mkFile and copies the input stream into it.
 * status reports whether that file exists. Most other schema-object operations do nothing and
 * report success.
 */
package oracle.aurora.server.tools.loadjava;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Enumeration;

import oracle.aurora.util.IOCopy;
import oracle.aurora.util.msg.Msg;

class ServerDeploy extends SchemaObject {
  private final Msg mkMsg = oracle.aurora.server.tools.loadjava.MkMsg.
    
    mkMsg; // External message file
  InputStream input;
  String name;
  
  
  ServerDeploy(SchemaObjectFactory factory, LoadJavaOptions opt,
	       String filename, InputStream input) {
    super(factory, opt, 1001, input, filename);
    this.name = filename;
  }

  String getName() {
    return name;
  }


  boolean grant(String grantee) { return true; }
  boolean drop() { throw new RuntimeException("NYI"); }

  File mkFile() { return mkFile(getName()); }
  File mkFile(final String filename) {
    // The privileged block makes the property read, the mkdir and the path checks run with this
    // code's permissions rather than the caller's.
    final File destination = (File)
      AccessController.doPrivileged(new PrivilegedAction() {
	    public Object run() {
	      File oracleHome = 
		new File(System.getProperty("oracle.aurora.rdbms.oracle_home"));
	      File deploy = new File(oracleHome, "javavm");
	      deploy = new File(deploy, "deploy");
	      // mkdir creates only the last level, so oracle_home/javavm must already exist; if deploy
	      // is already there, this does nothing.
	      deploy.mkdir();
	      File target = new File(deploy, filename);
	      try {
		// The trailing separator stops a sibling from passing the prefix test: with base
		// "/oh/javavm/deploy/", the target "/oh/javavm/deployx/a" is rejected, and so are "../x"
		// and absolute names that canonicalize outside the directory.
		String base = deploy.getCanonicalPath() + File.separator;
		if (!target.getCanonicalPath().startsWith(base)) {
		  throw new SecurityException(filename +
					      " is outside the deploy directory");
		}
	      } catch (IOException ex) {
		// A failure to canonicalize is also reported as a SecurityException, so the caller handles
		// both cases in one place.
		throw new SecurityException(ex.toString());
	      }
	      return target;
	    }
	  });
  
    return destination;
  }

  /**
   * Returns true only when the whole copy finished; a null stream or any failure is logged and
   * gives false.
   */
  boolean create() {
    Deploy.checkPermission();
    final String filename = getName();
    final InputStream input = getInputStream();
    boolean done = false;
    if (input == null) {
      err(mkMsg.m("cannot determine input stream"));
    } else {
      try {
	AccessController.
	  doPrivileged(new PrivilegedExceptionAction() {
	      public Object run() throws IOException {
		FileOutputStream fileOut = 
		  new FileOutputStream(ServerDeploy.this.mkFile(filename));
		try {
		  new IOCopy().copy(fileOut, input);
		} finally {
		  fileOut.close();
		}
		return null;
	      }});
	done = true;
      } catch (PrivilegedActionException ex) {
	// The IOException thrown inside run arrives wrapped, and getException logs the underlying
	// cause.
	err(ex.getException(), mkMsg.m("deploying {0}", filename));
      } catch (SecurityException ex) {
	// SecurityException from mkFile is unchecked, so it passes through doPrivileged without being
	// wrapped.
	err(ex, mkMsg.m("deploying {0}", filename));
      }
    }
    return done;
  }
  
  
  boolean updateMD5(boolean withNew) { return true; }
  boolean deleteMD5() { return true; }
  byte[] getOldMD5() { return null; }
  String getShortname() { return getName(); }
  boolean synonym() { return true; }
  boolean dropSynonym() { return true; }
  /**
   * 1 when the deployed file exists, otherwise 3.
   */
  int status() {
    boolean ok = mkFile().exists();
    return ok ? 1 : 3;
  }
  boolean resolve() { return true; }

  boolean invoke() { return false; }

  // Special actions
  boolean genMissing() { return true; }
  boolean addPublish() { return true; }
    
  // Permissions
  boolean revoke(String grantee) { return true; }
  Enumeration allGrants() { return null; }

  // Definer's Rights
  boolean definer(boolean value) { return true; }
  
  // Resolver Spec
  boolean resolver(String resolver) { return true; }
}

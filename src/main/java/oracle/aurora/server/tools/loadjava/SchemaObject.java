package oracle.aurora.server.tools.loadjava;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;

import oracle.aurora.util.IOCopy;
import oracle.aurora.util.msg.Msg;
import oracle.jdbc.driver.OracleResultSet;
import oracle.sql.BLOB;

/*
 * SchemaObject
 *
 * Since loadjava deals with lots of types of data (source, class, jars,
 * etc) and talks about lots of contexts (load, create, etc), it is
 * helpful to create a class which represents each item of interest.
 * So that it can easily process each item in parallel, in any context
 * there is one of these for every item it is interested in, and
 * the SchemaObject methods deal with any type-specific mechanics.
 *
 * This SchemaObject class is an abstract class providing prototypes
 * of mechanisms and common implementations.  It has different subclasses
 * for the different value of getType().
 */

abstract class SchemaObject extends Base
	implements LoadJavaConstants {

  private Msg mkMsg  = MkMsg.mkMsg;

  // Invariants
  //

  // link to our factory
  private SchemaObjectFactory factory;
  private LoadJavaState state;

  // options
  private LoadJavaOptions originalOpts;
  private LoadJavaOptions privateOpts; 
  private LoadJavaOptions opts;

  // the state
  private String schemaName;
  private int type;

  // the input -- either InputStream or byte array or null
  private byte[] bytes;
  private InputStream in;

  // cached objects
  private MD5Checker md5Checker;
  /**
   * One IOCopy is shared by every instance through this static field.
   */
  private static IOCopy ioCopy = new IOCopy();

  // only for name for reporting purposes
  private String externalName;
  /**
   * Set when create() returns false or throws SchemaObjectError; process2 then skips grants,
   * resolution, synonyms and invoke, and failure() reports "creation".
   */
  private boolean createFailed;
  /**
   * Set for -resolveonly or when the MD5 matched; process2 then does not report errors again
   * before resolving.
   */
  private boolean skippedCreate;

  SchemaObject(SchemaObjectFactory factory,
	       LoadJavaOptions opts,
	       int type,
	       InputStream in,
	       String externalName) {
    // The state is passed to Base and also kept here, so getState() and the state field refer to
    // the same object.
    super(factory.getState());
    this.type = type;
    this.in = in;
    this.factory = factory;
    this.state = factory.getState();
    this.schemaName = opts.getLoadSchema();
    this.externalName = externalName;
    // Resets privateOpts and opts, so the per-name options are looked up lazily on the first
    // getOpts().
    setOpts(opts);
  }

  // Virtual routines
  //
  // A lot of routines are *implemented* by subclasses but needed
  // in the abstract superclass.

  // returns an Enumeration of strings of all users with grants
  // It is OK to return null (meaning there were none).
  abstract Enumeration allGrants();

  // Does the work of deleting the checksum value from wherever it is stored (in
  // the case of sources and classes stored in loadLob) or the MD5_TABLE in the
  // case of functions, etc.
  abstract boolean deleteMD5();

  // Does the work of updating the MD5 checksum of objects in loadlob 
  // (sources and classes) or other objects in the MD5 table once the object
  // is resolved (or set for resolution) and verified successfully.
  abstract boolean  updateMD5(boolean ok);


  // Does whatever activates this object.  Classes and Resources
  // load stuff into LoadLOB.
  // Sources, Jars, Deploys, and Procedures generate DDL statements,
  // and execute them.
  abstract boolean create();

  // returns the status code of the object
  abstract int status();
	
  // marks the object as definer or invoker
  abstract boolean definer(boolean definer);

  // sets the object's resolver
  abstract boolean resolver(String resolver);

  // marks it to be resolved during this field.  Classes and Sources
  // do the work here; while other object types will just set a flag
  // that it has been resolved.
  abstract boolean resolve();

  // Drops the object.  For Classes, it does nothing
  abstract boolean drop();

  // revokes the grant 
  //
  abstract boolean revoke(String grantees);

  // grants the privilege to do the appropriate thing (execute, read or write)
  // to comma separated strings naming users or PUBLIC
  abstract boolean grant(String grantees);

  // creates a synonym for this object
  abstract boolean synonym();

  // drops a synonym
  abstract boolean dropSynonym();
  
  // hits the object with the 'stick'
  abstract boolean invoke();

  // return the name that matches the schema
  abstract String getName();

  // Returns the short version of the name.
  abstract String getShortname();

  // returns the checksum, if this object has one, null otherwise
  abstract byte[] getOldMD5();

  // adds a public synonym
  abstract boolean addPublish();

  // creates a dummy object with INVALID status.
  abstract boolean genMissing();

  // ------------------------------------------------------------------
  // Generic method implementations.
  // 
  // These do almost everything but have to be backed up by the Virtual
  // functions above.

  // method which returns true if the object should be re-created
  // in the DB, i.e. unless -force is off and the stored MD5 equals
  // the MD5 of the new data.
  boolean doCreate() {
    // Without -force, the create is skipped only when both an old and a new MD5 exist and match; a
    // missing MD5 on either side means create.
    boolean result = true;
    if (!getOpts().getForce()) {
      byte[] oldMD5 = getOldMD5();

      // the old MD5 existed, so check to see if its the same
      // as the new one -- if yes, return false
      if (oldMD5 != null) {
        // Reading the new MD5 calls getBytes(), which takes over the input stream, so later reads
        // must use getRepeatableInputStream().
        byte[] newMD5 = getNewMD5();

        // the new MD5 exists and its equal to the old one, return false
        if (newMD5 != null && getMD5Checker().md5IsEqual(newMD5, oldMD5)) {
	  result = false;
        }
      }
    }
    return result;
  }

  // Does the actual loading
  boolean process1() {
    boolean ok = false;
    try {

      // create the DUMMY code for this object
      if (getOpts().getGenMissing()) {
        genMissing();
      }
  
      // Publishing happens before the create and even with -resolveonly.
      if (getOpts().getString("-publish") != null) {
        addPublish();
      }

        // does the object require creation? 
      if (getOpts().getBoolean("-resolveonly")) {
	msg(mkMsg.m("skipping create: {0}", getName()));
	skippedCreate = true;
      }
      else {
        if (doCreate()) {
  	String resolver = getOpts().getString("-resolver");
	if (resolver == null) {
          msg(mkMsg.m("creating : {0}", this.toString()));
	}
	else {
          msg(mkMsg.m("creating : {0} with resolver {1}", this.toString(),
			resolver));
	}
          // A false return and a SchemaObjectError both mark the create as failed, but only the
          // exception path skips updateMD5.
          createFailed = !create();
	  ok = !createFailed;

	  // always update the MD5, passing whether create succeeded
	  updateMD5(ok);

	  if (getOpts().getBoolean("-andresolve")) {
	  // With -andresolve, errors are reported right after the create, and process2 then does not
	  // report them again before resolving.
	  reportErrors();
	  }
        } else {
	  // An unchanged object counts as success, so grants and resolution in process2 still run.
	  ok = true;
	  msg(mkMsg.m("identical: {0}", getName()));
	  skippedCreate = true;
        }
      }

    } catch (SchemaObjectError nex) {
      err(nex, mkMsg.m("processing {0}", getExternalName()));
      createFailed = true;

    } catch (ConnectionError err) {
      // never recover from connection error
      throw err;

    }  catch (RuntimeException rex) {
      // Other runtime errors are logged and leave ok false, but they do not set createFailed, so
      // process2 still runs for this object.
      err(rex, mkMsg.m("processing {0}", getExternalName()));
    }

    return ok;
  }

  
  // grabs all grants and clears them 
  void clearAllGrants() {
    Enumeration grantees = allGrants();
    if (grantees != null) {
      while (grantees.hasMoreElements()) {
        String grantee = (String) grantees.nextElement();
        revoke(grantee);
      } 
    }
  }

  // Does the work after loading is finished
  boolean process2() {

    // with a -definer or -resolver option on the command line, our
    // opts will be set onto to the option file (and presumable
    // the option on the command line are superfluous now).
  
    fixupOptionFile();

    String grantees = getOpts().getGrantees();

    boolean ok = true;

    try {
    
      // Since we skipped the create, we must bypass a lot of this
      if (!createFailed && !getOpts().getBoolean("-noaction")) {

        // Revoke all existing grants
        if (getOpts().getBoolean("-cleargrants")) {
	  clearAllGrants();
        }

        // Grant it to the listed users
        if (grantees != null) {
	  msg(mkMsg.m("granting : execute on {0} to {1}",
	      this.toString(), grantees));
	  // The action is called first, so a grant is attempted even after an earlier failure, and any
	  // failure sticks in ok.
	  ok = grant(grantees) && ok;
        }

        // resolve if appropriate
        if (getOpts().getBoolean("-resolve") || getOpts().getBoolean("-resolveonly")) {
	  // Only status 0 is resolved, 1 is reported as skipped, and any other status is left alone.
	  int valid = status();
	  switch (valid) {
	  case 0:
  
	    int errCount = 0;
	    getState().setVerifier(!getOpts().getBoolean("-noverify"));
	    // A freshly created object has its compile errors checked before resolving, and any error
	    // stops the resolve.
	    if (!skippedCreate && !getOpts().getBoolean("-andresolve")) {
	      errCount = reportErrors();
	      ok = ok && errCount == 0;
	    }
  
	    if (ok) {
	      msg(mkMsg.m("resolving: {0}", this.toString()));
	      ok = resolve() && ok;
	      errCount = reportErrors();
	    }
	    // With -stoponerror, any resolve error dumps the whole error table and cancels the
	    // remaining work.
	    if (errCount > 0 && getOpts().getBoolean("-stoponerror")) {
	      reportAllErrors();
	      getState().setCancelled(mkMsg.m("errors resolving {0}", this.toString()));
	    }
	    break;

          case 1:
	    msg(mkMsg.m("skipping : {0}", this.toString()));
	    break;

          default:
	    break;
 
          }
        }

        // Create a synonym for this object
        if (getOpts().getCreateSynonym()) {
	  ok = synonym() && ok;
        }

        // Invoke the object
        if (getOpts().getBoolean("-invoke")) {
	  ok = invoke() && ok;
        }
      }
    } catch (ConnectionError cex) {
      throw cex;

    } catch (RuntimeException rex) {
      err(rex, mkMsg.m("processing {0}", toString()));
      ok = false;
    }

    return ok;
  }

  
  // ------------------------------------------------------------------
  // accessors
  //

  // the name by which the thing is referred to in some control file
  String getExternalName() {
    return externalName;
  }

  String getSchema() {
    return schemaName;
  }

  int getType() {
    return type;
  }

  // Returns a byte-array containing a copy of the stored object
  // since the data may come from an InputStream that may be read
  // once and then may not be reset.
  // We keep the copy saved away.
  final byte[] getBytes() {
    // The bytes are read once and cached; if the read fails, null is returned and the next call
    // tries again on a stream that has already been taken.
    if (bytes == null) {
      InputStream in = getInputStream();
      if (in != null) {
        try {
          bytes = ioCopy.toBytes(in);
        } catch (IOException ioex) {
	  getLog().err(ioex, mkMsg.m("processing {0}", getName()));
        } 
      } 
    }
    return bytes;
  }

  // If this class has a input stream, it returns it, NULLing out
  // the inputStream first.  This ensures that it is not gotten two
  // times.  Otherwise a stream over the bytes is returned, if
  // the bytes are available.
  final InputStream getInputStream() {
    // The raw stream can be handed out only once: in is always cleared, so a second call falls
    // back to a stream over the cached bytes, or null.
    InputStream iStream = in;
    if (iStream == null && bytes != null) {
        iStream = ioCopy.toInputStream(bytes, getExternalName());
    } 
    in = null;
    return iStream;
  }

  // Provides an InputStream that can be re-wound.  This is used
  // by quite a few methods that seem to want to read a stream 
  // twice.  What we do here is to provide a byte array stream
  // over a saved copy of the data, or null if there is none.
  // For example, one time for computing an MD5, and then a
  // second time for creating a LOB.
  InputStream getRepeatableInputStream() {
    InputStream result = null;

    byte[] bytes = getBytes();
    if (bytes != null) {
      result = ioCopy.toInputStream(bytes, getExternalName());
    }
    return result;
  }

  // The MD5 checksum of this file
  byte[] getNewMD5() {
    try {
      // With no data (no stream) there is no MD5, so null is returned.
      InputStream in = getRepeatableInputStream();
      if (in == null) {
        return null;
      }
      byte[] result = MD5OfStream(in);
      return result;
    }
    catch (IOException ioex) {
      err(ioex, mkMsg.m("computing MD5 of {0}", getName()));
      throw new ToolsError(ioex.toString());
    }
  }

  // resets the byte array and drops the input stream
  void resetBytes() {
    bytes = null;
    if (in != null) {
	in = null;
    }
  }

  // sometimes we want the short version
  String getNameForMD5Table() {
    String name = getName();
    // Names of 700 characters or more are replaced by the short name, so the key stays within
    // column limits.
    if (name.length() >= 700) {
      name = getShortname();
    }
    if (name == null) {
      throw new ToolsError("getNameForMD5 failed");
    }
    return name;
  }

  // And sometimes we want the long version ...
  // This method is different than getName() in that it will hash 
  // the value so it takes up a lass space
  String getNameForLobTable() {
    String name = getName();
    if (name.length() >= 700) {
      // Long names become "/LOADJAVA:" plus the hex hashCode, so two long names with the same hash
      // share one lob row.
      name = new StringBuffer().append("/LOADJAVA:").append(Integer.toString(name.hashCode(), 16)).toString(); 
    }
    return name;
  }

  // if there are options that are "private" to the object, create
  // them now if necessary and store them in the object.
  LoadJavaOptions getOptsForName(String name) {
    LoadJavaOptions opts;

    opts = (LoadJavaOptions) originalOpts.getOptionsFor(name);

    // clone any additional options here, so we don't have to
    // re-clone them for every object
    if (privateOpts != null) {
      // Private settings are layered onto the per-name options by cloning.
      opts = (LoadJavaOptions) privateOpts.clone(opts);
    }

    return opts;
  }

  LoadJavaOptions getOpts() {
    if (opts == null) {
      opts = originalOpts;
      opts = (LoadJavaOptions) opts.getOptionsFor(getName());
    }
    return opts;
  }

  void setOpts(LoadJavaOptions newOpts) {
    originalOpts = newOpts;  privateOpts = null; 
    opts = null;
  }

  LoadJavaOptions getPrivateOpts() {
    if (privateOpts == null) {
        // Copies the current opts (which may still be null if getOpts() was never called) and
        // makes the copy the active opts, so later set() calls affect only this object.
        privateOpts = new LoadJavaOptions(opts);
        opts = privateOpts;
    }
    return opts;
  }

  void recalculateOpts() {
    LoadJavaOptions myOpts;
    myOpts = (LoadJavaOptions) originalOpts.getOptionsFor(getName());
    if (privateOpts != null) {
      // Keeps the private overrides while rebasing them on the freshly looked-up per-name options.
      privateOpts = (LoadJavaOptions) privateOpts.clone(myOpts);
      opts = privateOpts;
    } else {
      opts = myOpts;
    }
  }

  void fixupOptionFile() {
    // The old opts must be taken before recalculateOpts replaces them, so that changes can be
    // detected.
    LoadJavaOptions oldOpts = getOpts();

    // recalcuate opts from the input
    recalculateOpts();
    LoadJavaOptions newOpts = getOpts();

    boolean noAction = getOpts().getBoolean("-resolveonly");

    boolean oldDefiner = oldOpts.getDefiners();
    boolean newDefiner = newOpts.getDefiners();
    boolean doDefiner = oldDefiner != newDefiner;
    if (doDefiner) {
      definer(newDefiner);
    }

    String oldResolver = oldOpts.getResolver();
    String newResolver = newOpts.getResolver();
    boolean doResolver = false;

    // The resolver is reapplied only when it changed, and never cleared to null.
    if (oldResolver != null && !oldResolver.equals(newResolver)) {
      doResolver = true;
    } else if (oldResolver == null && newResolver != null) {
      doResolver = true;
    }

    if (doResolver && newResolver != null) {
      resolver(newResolver);
    }

    boolean oldAndResolve =  oldOpts.getBoolean("-andresolve");
    boolean newAndResolve =  newOpts.getBoolean("-andresolve");

    // -andresolve added since load time turns into a plain -resolve, because the create-time
    // resolve has already passed.
    if (newAndResolve && !oldAndResolve) {
      getPrivateOpts().set("-resolve", Boolean.TRUE);
      getPrivateOpts().set("-andresolve", Boolean.FALSE);
    }

    // drop it, if -noaction was entered but it was created

    if (newOpts.getBoolean("-noaction")) {
      msg(mkMsg.m("dropping : {0} (it was created by mistake)",
  		  this.toString()));
      drop();
    }
  }

  // Stores a value to the private opts object for this object
  // and does not modify any other object
  void set(String option) {
    getPrivateOpts().set(option);
  }

  // Stores a value to the opts for all objects in this object's known
  void set(String option, Object value) {
    getOpts().set(option, value);
  }

  // Returns the metadata master factory object -- quite useful
  SchemaObjectFactory getFactory() {
      return factory;
  }

  // Returns the md5 checker thing
  MD5Checker getMD5Checker() {
    if (md5Checker == null) {
      md5Checker = (new MD5Checker(getState(), getOpts(), getSchema()));
    }
    return md5Checker;
  }

  // Returns the super class for SQL work
  JdbcOperations getHelper() {
    return getJdbc();
  }

  // ------------------------------------------------------------------
  // code for reporting errors
  //
  boolean isWarnMessage(String msg) {
    // 29552 marks the ORA-29552 verifier warnings.
    return getLog().checkCode(msg, 29552);
  } 

  // user error messages which are also warnings - ora29552 are not
  // reported with -nowarn.
  boolean doUserErrorMessage(String msg) {
    // With -nowarn, only messages that are not warnings are shown.
    return !getOpts().getBoolean("-nowarn") || !isWarnMessage(msg);
  }

  int reportAllErrors() {
    String when = mkMsg.m("reporting all errors");
    Connection conn = getConnection();
    int count = 0;
    PreparedStatement stmt = null;
    ResultSet rset = null;

    try {
      if (getSchema() == null) {
        String selectString =
	  "select dbms_java.longname(name), text from user_errors ";
        stmt = conn.prepareStatement(selectString);
      } else {
        String selectString =
	  "select dbms_java.longname(name), text from all_errors where owner = ? ";
        stmt = conn.prepareStatement(selectString);
        stmt.setString(1, upperCaseUser(getSchema()));
      }

      rset = stmt.executeQuery();
      err(mkMsg.m("all errors in error table:"));
      while (rset.next()) {
        err("    " + rset.getString(1) + ": " + rset.getString(2));
        count++;
      }
    } catch(SQLException e) {
      err(e, when);

    } finally { 
      closeStatement(stmt, when);
    }

    return count;
  }

  int reportErrors() {
    Connection conn =  getConnection();
    String name = getName();
    String when = mkMsg.m("retrieving errors for {0}", name);
    int count = 0;
    PreparedStatement stmt = null;
    ResultSet rset = null;

    try {
      if (getSchema() == null) {
        stmt = conn.prepareStatement(
	  "select text from user_errors where name = ? ");
        // Error rows are keyed by the short name, not the full name.
        stmt.setString(1, getShortname());
      } else  {
        stmt = conn.prepareStatement(
	  "select text from all_errors where owner = ? and name = ?");
        stmt.setString(1, upperCaseUser(getSchema()));
        stmt.setString(2, getShortname());
      }

      rset = stmt.executeQuery();
      boolean firstMsg = true;
      while (rset.next()) {
        if (doUserErrorMessage(rset.getString(1))) {
	  // -compat817 leaves out the "errors" header line.
	  if (firstMsg && !getOpts().getBoolean("-compat817")) {
	   firstMsg = false;
	   // note that we may not be printing the full name here but it
	   // doesn't seem worth it
	   err(mkMsg.m("errors   : {0}", this.toString()));
	  }
          err("    " + rset.getString(1));
	  count++;
        } 
      }
    } catch(SQLException e) {
      err(e, when);

    } finally { 
      closeStatement(stmt, when);
    }

    return count;
  }


  String upperCaseUser(String username) {
    // Quoted names keep their case, while unquoted ones are upper-cased the way the database
    // stores them.
    String r = (username != null   && 
                username.length() > 0 && 
                username.charAt(0) != '"') 
                ?  username.toUpperCase() :
                username;
    return r;
  }

  Connection getConnection() {
    return state.getConnection();
  }

  LoadJavaLog getLog() {
    return state.getLog();
  }

  void msg(String msg) {
    getState().msg(msg);
  }

  void err(Exception ex, String when) {
    getState().err(ex, when);
  }

  void err(String msg) {
    getState().err(msg);
  }

  byte[] MD5OfStream(InputStream in) throws IOException {

    try {
      MessageDigest md = MessageDigest.getInstance("MD5");
      byte[] buf = new byte[4000];
      int count;
      // A read that returns 0 or -1 ends the loop.
      for (count=in.read(buf); count>0; count=in.read(buf)) {
        md.update(buf, 0, count);
      }
      return md.digest();
    }
    catch (NoSuchAlgorithmException ex) {
      throw new IOException("got " + ex + " while attempting to compute MD5 ");
    }
  }

  // name of the lob-load table for the schema
  String lobTable(String schema) {
    return getOpts().lobTable(schema);
  }

  String doubleQuote(String w) {
    return "\""+w+"\"";
  }

  String singleQuote(String w) {
    return "'"+w+"'";
  }

  String usingClause() {
    String classname = getNameForLobTable();
    String clause = " using blob LOB from " + lobTable(getSchema()) +
	     " where name = " + singleQuote(classname.replace("'", "''"));
    return clause;
  }

  void finishedWithLob() {
     String name = getNameForLobTable();
     Connection conn = getConnection();
     Statement stmt = null;

     // Removes any earlier row for this name, so load() leaves exactly one row.
     executeDDL(" delete from " + lobTable(getSchema()) + " where name = '" +
	        name.replace("'", "''") + "'",
	        "deleting " + name + " from lob table");
  }

  // Loads the object's data into the lob-load table
  boolean load() {

    state.createLobTable(getSchema());

    String classname = getNameForLobTable();
    String what = mkMsg.m("loading {0}", this.toString());
   
    // This first stream is not read; the copy below opens a fresh one.
    InputStream in = getRepeatableInputStream();

    Connection conn = getConnection();
    PreparedStatement stmt = null;
    boolean ok;

    try {
      try {
        msg ("loading  : "+this);

        // find all other instances and delete them
        finishedWithLob();

        stmt = conn.prepareStatement ("insert into " + lobTable(getSchema()) + 
				" (name, lob, loadtime) " +
                                " values( ?, empty_blob(), sysdate)");
        stmt.setString(1, classname);
        stmt.execute();
        stmt.close();

        stmt = conn.prepareStatement ("select lob from " + lobTable(getSchema()) + 
                                " where name = ? ");
        stmt.setString(1, classname);

	// The empty_blob row must be selected back to get a writable BLOB locator before any data can
	// be written.
	OracleResultSet r = (OracleResultSet) stmt.executeQuery();
        r.next();

        BLOB blob = r.getBLOB(1);
        OutputStream outputStream = blob.getBinaryOutputStream();
	(new IOCopy()).copy(outputStream, getRepeatableInputStream());  
        outputStream.close();

        // The commit makes the loaded lob visible to the following DDL.
        conn.commit();
        ok = true;

      } finally {
        if (stmt != null) {
	  stmt.close();
        }
      }
    } catch (SQLException e) {
      err(e, what);
      ok = false;

    } catch (IOException e) {
      err(e, what);
      ok = false;
    }

    closeStatement(stmt, what);
    return ok;
  }

  String failure() {
    String result = null;

    if (createFailed) {
      result = "creation";
    } else {
      int s = status();
      switch (s) { 
      // Status 3 counts as a creation failure unless -noaction was used; status 0 counts as
      // unresolved only when resolution was asked for and -unresolvedok is not set.
      case 3:
        if (!getOpts().getBoolean("-noaction")) {
	  result = "creation";
        }
	break;

      case 0:
        if (getOpts().getBoolean("-resolve") || 
            getOpts().getBoolean("-resolveonly") || 
            getOpts().getBoolean("-andresolve")) {
          if (!getOpts().getBoolean("-unresolvedok")) {
	    result = "resolution";
	  }
        }
        break;

      default:
        break;
      }
    }
    return result;
  }

  // ------------------------------------------------------------------
  // repeat some SQL helper methods so that subclasses don't
  // need to know about the distinction unless they want to.
  boolean executeDDL(String ddl, String what) {
    return getJdbc().executeDDL(ddl, what);
  }

  void closeStatement(Statement stmt, String what) {
    getJdbc().closeStatement(stmt, what);
  }

  // ------------------------------------------------------------------
  // boilerplate
  public void finalize() {
    resetBytes();
  }

  public static String typeToString(int type) {
    String kind = "";
    switch (type) {
    // These codes match the type codes that SchemaObjectFactory dispatches on.
    case 28: kind = "source"; break;
    case 29: kind = "class"; break;
    case 30: kind = "resource"; break;
    case 1001: kind = "deployment file"; break;
    default: kind = ""; break;
    }
    return kind;
  }

  public String toString() {
   
    String kind = typeToString(getType());
    String name;
    try {
      name = getName();
      if (getSchema() != null) {
        name = getSchema() + "." + getName();
      }
    } catch (NameError ex) {
      name = "contained in " + getExternalName();
    } 
    return kind + " " + name;
  }

  /**
   * Carries the failing object and its cause; process1 catches it to mark the create as failed.
   */
  static class SchemaObjectError extends RuntimeException {
    SchemaObject object;
    Exception ex;

    SchemaObjectError(String msg, Exception ex, SchemaObject object) {
      super(msg);
      this.ex = ex;
      this.object = object;
    }
  }

  static class NameError extends SchemaObjectError {
    NameError(String msg, Exception ex, SchemaObject object) {
      super(msg, ex, object);
    }
  }
}

package oracle.aurora.rdbms.security;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Iterator;

import oracle.aurora.rdbms.Handle;
import oracle.aurora.rdbms.KGEException;
import oracle.aurora.rdbms.Schema;
import oracle.aurora.rdbms.SharedDataHandle;
import oracle.jdbc.driver.OracleDriver;

/**
 * An object stored as numbered shared data versions, with the
 * versions tracked in a SQL table.
 */

public class VersionedObject {

    /**
     * Versions of this object are named name$xxxxxxxx (hex version number);
     * the tracking table is named name$TABLE.
     */
    private static String TABLE_SUFFIX = "TABLE";
    /**
     * Version names are name$ plus eight hex digits, e.g. version 26 becomes name$0000001a.
     */
    private static String VSEPARATOR = "$";
    
    static private Connection sqlConnection = null;
    static {
	try {
	    // A failed connection leaves sqlConnection null, and every later query then throws.
	    sqlConnection = (new OracleDriver()).defaultConnection();
	} catch (SQLException ignore) {
	}
    }

    // The tracking table
    private String tableName;

    // The shared instances belong to this schema
    private Schema schema;

    // This is the name by which we will be known
    private String name;

    // The current version and its object
    private int version;
    private Object object;
	    
    // Versions handled in this session; these are not dropped
    private HashSet inUse;

    //Indicates a lock obtained, prepared for commit.
    private boolean prepared;

    //Version number reserved by prepareForReplace
    private int newVersion;

    private Refresher refresher = null;

    /**
     * The basic constructor.
     * @param schema The schema to which we fasten this
     * @param name The fastening name for this
     */
    public VersionedObject(Schema schema, String name)  {
	this.schema = schema;
	this.name = name;
	this.tableName = sqlName(vName(TABLE_SUFFIX));
	this.inUse = new HashSet();
	refresh();
    }

    ResultSet sqlQuery(String q) throws SQLException {
	ResultSet rs;
	Statement s = null;
	try {
	    s = sqlConnection.createStatement();
	    rs =  s.executeQuery(q);
	} catch (SQLException sql) {
	    if (s != null)
		s.close();
	    throw(sql);
	}
	return rs;
    }
    	
    void sqlClose(ResultSet rs) {
	if (rs!=null) {
	    try {
		Statement stmt = rs.getStatement();
		stmt.close();
	    } catch (SQLException ignore) {
	    }
	}
    }

    void sqlExecute(String u) throws SQLException {
	Statement stmt = sqlConnection.createStatement();
	try {
	    stmt.executeUpdate(u);
	} catch (SQLException sql) {
	    throw sql;
	} finally {
	    stmt.close();
	}
    }	
	
    /**
     * @return the current version number: 0 indicates unversioned
     */
    public int currentVersion() { return version;}

    public Object get() {return object;}

    interface Refresher {
	Object get();
    }

    /**
     * Locks the version table and reserves the next version number.
     */
    public synchronized void prepareForReplace() {
	if (!prepared) {
	    try {
		lock();
		// Locking first keeps two sessions from reserving the same next number; a SQL failure
		// is rolled back and thrown, so no replace goes on without its version.
		newVersion = latest()+1;
		sqlExecute("INSERT INTO "+tableName + " VALUES( "+ newVersion + ")");
		prepared = true;
	    } catch (SQLException sql) {
		try {
		    sqlConnection.rollback();
		} catch (SQLException ignored) {
		}
		throw new RuntimeException(sql.toString());
	    }
	}
    }	

    public synchronized void replace(Object newObject) {
	prepareForReplace();
	if (prepared) {
	    try {
		createVersion(newVersion,newObject);
		version = newVersion;
		object = newObject;
		// Older versions are dropped only if this session has not touched them, so readers here
		// keep their version.
		dropVersions(existingVersions().iterator());
	    } catch (RuntimeException ex) {
		try {
		    sqlConnection.rollback();
		} catch (SQLException ignore) {
		}
		throw ex;
	    } finally {
		// The commit in release ends the transaction, dropping the table lock taken in
		// prepareForReplace.
		prepared = false;
		release();
	    }
	}
    }
	
    HashSet existingVersions() {
	HashSet s = new HashSet();
	ResultSet rs = null;

	try {
	    rs = sqlQuery("SELECT VERSION FROM "+tableName + " FOR UPDATE ");
	    while (rs.next()) {
		int version = rs.getInt(1);
		s.add(new Integer(version));
	    }
	} catch (SQLException abort) {
	} finally {
	    sqlClose(rs);
	}
	return s;
    }
	
    /**
     * Drops the given versions that are not in use.
     */
    void dropVersions(Iterator toBeDeleted) {
	while (toBeDeleted.hasNext()) {
	    Integer version = (Integer) toBeDeleted.next();
	    if (!inUse.contains(version)) {
		SharedDataHandle h = getHandle(version);
		if (h!=null) {
		    try {
			h.drop(true);
			sqlExecute("DELETE FROM "+tableName
				   + " WHERE VERSION = " + version);
		    } catch (KGEException kge) {
		    } catch (SQLException ignore) {
		    }
		}
	    }
	}
    }

    /**
     * Reload from that latest version in the database, or, if
     * none can be had and a refresher was supplied, get a value
     * from that refresher.
     */
    public void refresh() {
	version = latest();
	Object newObject;
	try {
	    // A missing or unusable version, including version 0 from an empty table, falls back to
	    // the refresher or null.
	    newObject = getVersion(version);
	} catch (ClassNotFoundException ex) {
	    if (refresher!=null)
		newObject =  refresher.get();
	    else 
		newObject = null;
	}
	object = newObject;
    }
	
    // Just parse out the highest, 0 if there is none....
    int latest() {
	ResultSet m = null;
	int v = 0;
	try {
	    m =  sqlQuery("SELECT max(version) FROM "+tableName);
	    if (m.next())
		v =  m.getInt(1);
	} catch (SQLException ignore) { return v;}
	finally { sqlClose(m); }
	return v;
    }

    /**
     * @param versionNumber Creates a new version with the given number
     * @param newObject The object to be added as the value of that 
     * version.
     */
    void createVersion(int versionNumber, Object newObject) {
	String sroName = vName(versionNumber);

	try {
	    SharedDataHandle.create(sroName, schema, newObject, true, false);
	    inUse.add(new Integer(versionNumber));
	} catch (KGEException kge) {
	    throw new RuntimeException(kge.toString());
	}
    }

    // Get an existing handle
    SharedDataHandle getHandle(int version) {
	String sroName = vName(version);
	SharedDataHandle h = Handle.lookupSharedData(sroName,schema,true);
	if (h!=null)
	    inUse.add(new Integer(version));
	       
	return h;
    }

    // Read from the handle if its status is 1
    Object getVersion(int versionNumber) throws ClassNotFoundException {
	SharedDataHandle h = getHandle(versionNumber);
	Object result;
	// Only status 1 counts as readable; any other status is treated as missing.
	if (h!=null && h.status()==1)
	    result =  h.access();
	else
	    throw new ClassNotFoundException("Versioned Object "+name
					     +"<"+versionNumber+">");
				     
	return result;
    }

    String vName(String suffix) {
	return this.name + VSEPARATOR +suffix;
    }
	
    String vName(int suffix) {
	String hexName = "00000000"+ Integer.toHexString(suffix);
	// Keeps the last eight hex digits, padding with leading zeros.
	hexName = hexName.substring(hexName.length() - 8);
	return vName(hexName);
    }
	
    String sqlName(String v) {
	// Double quotes keep the schema and table names case-sensitive as given.
	return '"'+schema.toString()+"\".\""+v+'"';
    }

    void lock() throws SQLException {
	sqlExecute("LOCK TABLE "+tableName + " IN EXCLUSIVE MODE");
    }

    /**
     * Commits the current transaction.
     */
    void release() {
	try {
	    sqlConnection.commit();
	} catch (SQLException ignore) {
	}
    }
}

package oracle.aurora.server.tools.loadjava;

import java.util.Enumeration;

/** represents a SchemaObject that is improperly formulated */
class ErrorSchemaObject extends SchemaObject {
    private String failureMsg; // if caused by a failure, not erroneous
    /** constructor. */
    ErrorSchemaObject(SchemaObjectFactory factory, 
                      LoadJavaOptions opts, String name,
                      String failureMsg)
    {
        // Built with type 1004 and no input stream, so it can stand for a name whose lookup
        // failed.
        super(factory, opts, 1004, null, name);
        this.failureMsg = failureMsg;
    }
    /** delete md5 entries from table for this object */
    boolean deleteMD5() {
        boolean ok = true;
        String tableName = getOpts().md5Table(getSchema());
        // The MD5 delete is skipped when the MD5 table does not exist, and the method still
        // returns true.
        if (getState().tableExists(tableName))
            ok = getJdbc().deleteMD5(this);
        return ok;
    }

    /** update MD5 table */
    boolean updateMD5(boolean ok) { return false; }
    /** create the database schema object */
    boolean create() { return false; }
    /** status of database schema object: always does not exist */
    int status() { return 3; }
    /** resolve schema object */
    boolean resolve() { return false; }
    /** drop schema object */
    boolean drop() { return false; }
    /** grant access */
    boolean grant(String grantees) { return false; }
    /** create a synonym */
    boolean synonym() { return false; }
    /** drop a synonym */
    boolean dropSynonym() { return false; }
    /** invoke a classes' static main method */
    boolean invoke() { return false; }
    /** name of schema object */
    String getName() { return getExternalName(); }
    /** short name of schema object */
    String getShortname() { return getExternalName(); }
    /** old MD5 hash in the database */
    byte[] getOldMD5() { return null; }
    /** reason for failure, if caused by a failure. */
    String failure() { return failureMsg; }
    /** generate the missing packages */
    boolean genMissing() { return false; }
    /** add to publishing, used by loadJava */
    boolean addPublish() { return false; }

    Enumeration allGrants() { return null; }
    boolean revoke(String grantee) { return false; }
    boolean definer(boolean r) { return false; }
    boolean resolver(String s) { return false; }

} /* end class ErrorSchemaObject */

/*
 * Holds a handle to a synonym that names a target object in some schema. create passes the target
 * to a native routine and caches the target's name and schema on the returned handle. On a handle
 * whose target fields are still empty, the accessors fill them from the native lookupTarget on
 * first use.
 */
package oracle.aurora.rdbms;

import java.sql.SQLException;

import oracle.sql.CHAR;
import oracle.sql.CharacterSet;

/**
 * This class is a DBMS handle to a synonym
 */
public final class SynonymHandle extends Handle {

    /**
     * Cached target data. target is the String form of targetAsCHAR; all three start null on
     * handles not made by create.
     */
    private CHAR targetAsCHAR;
    private String target;
    private Schema targetSchema;

    SynonymHandle (String name, Schema schema, long index, byte[] timestamp) {
	super (name, schema, index, timestamp);
    }

    public int type () {
	return 5;
    }

    private static native void create (String name, int ownerNumber, CHAR target, int targetOwnerNumber,
				       boolean replace, HandleHolder holder, String context)
	throws NameInUseException,
		    WouldReplaceException, 
	    ModifyPermissionException;
    
    /**
     * Create a handle to a new or existing synonym.
     *
     * @param name The name of this synonym.
     * @param schema the host schema of synonym
     * @param target target of synonym
     * @param targetSchema host schema of target
     * @param replace of an existing synonym must have been explictly opted for
     * @return The handle to the synonym.
     * @exception NameInUseException An object of a different type exists with the same
     * name.
     * @exception WouldReplaceException Attempt to replace an existing synonym was
     * not permitted.
     * @exception ModifyPermissionException Schema belongs to SYS or it is in
     * read-only mode.
     */
    public static SynonymHandle create (String name, Schema schema, CHAR target, Schema targetSchema, boolean replace)
	throws NameInUseException,
		    WouldReplaceException, 
	    ModifyPermissionException 
    {
	// The synonym's schema and the target's schema each default to the current schema on their
	// own, so either one can be given without the other.
	if (schema == null)
	    schema = Schema.currentSchema();
	int ownerNumber = schema.ownerNumber();

	if (targetSchema == null)
	    targetSchema = Schema.currentSchema();
	
	int targetOwnerNumber = targetSchema.ownerNumber();

	HandleHolder holder = new HandleHolder();
	try {
	    create (name, ownerNumber, target, targetOwnerNumber, replace, holder, null);
	} 
	catch (KGEException e) {
	    e.amendMessageAndRethrow ("SynonymHandle.create for " + schema.toString() + "." + name);
	}

	SynonymHandle h = (SynonymHandle) (holder.handle);
	if (h == null)
	    h = new SynonymHandle (holder.name, schema, holder.index, holder.timestamp);
	// Caches the target on the handle, so the accessors need no native lookup afterwards.
	h.targetAsCHAR = target;	
	h.targetSchema = targetSchema;
	return h;
    }
    
    public static SynonymHandle create (String name, Schema schema, String target, Schema targetSchema, boolean replace)
	throws NameInUseException,
		    WouldReplaceException, 
	    ModifyPermissionException
    {
	CHAR targetAsCHAR = null;

	try {
	    // If the String cannot be converted to CHAR, create returns null instead of throwing.
	    targetAsCHAR = new CHAR (target, CharacterSet.make (-1));
	}
	catch (SQLException si) {
	    return null;
	}

	SynonymHandle h = SynonymHandle.create (name, schema, targetAsCHAR, targetSchema, replace);
	// Also caches the String form, so target() does not have to convert back from CHAR.
	if (h != null)
	    h.target = target;
	return h;
    }

    private native int lookupTarget (String context) throws ObjectTypeChangedException;
    private void lookupTarget()
	throws ObjectTypeChangedException
    {
	int ownerNumber = 0;
	try {
	    ownerNumber = lookupTarget (null);
	}
	catch (KGEException e) {
	    e.amendMessageAndRethrow (this + ".lookupTarget");
	}
	// A negative owner number means no target was found, so both the schema and the CHAR name are
	// cleared. The next accessor call then tries the lookup again.
	if (ownerNumber >= 0) {
	    targetSchema = Schema.lookup (ownerNumber);
	}
	else {
	    targetSchema = null;
	    targetAsCHAR = null;
	}	
    }

    /**
     * @return The name of this synonym's target object.
     * @exception ObjectTypeChangedException
     */
    public CHAR targetAsCHAR()
	throws ObjectTypeChangedException
    {
	// Loads the target lazily; this returns null if the native lookup finds no target.
	if (targetAsCHAR == null)
	    lookupTarget();
	return targetAsCHAR;
    }

    public String target()
	throws ObjectTypeChangedException
    {	
	// Makes sure the CHAR form is loaded first, then converts it and caches the result. If no
	// target exists, this returns null.
	if (target == null) {
	    targetAsCHAR();
	    if (targetAsCHAR != null)
		target = targetAsCHAR.toString();
	}
	return target;
    }

    /**
     * @return Schema of this synonym's target object.
     * @exception ObjectTypeChangedException
     */
    public Schema targetSchema()
	throws ObjectTypeChangedException
    {   if (targetSchema == null)
	    lookupTarget();
	return targetSchema;
    }

}

/*
 * Holds a handle to a named Java object that the server stores for sharing. create checks its
 * arguments and packs the replace and fix options into a flag word. It then calls a native routine
 * that fills a HandleHolder; the handle is taken from the holder, or built from the holder's name,
 * index and timestamp when the holder carries none. access() hands the lookup of the stored root
 * object to a native method.
 */
package oracle.aurora.rdbms;

import oracle.sql.CHAR;

/**
 * A handle referencing shared data.
 * A shared data must be representable as a Java object such that no pointers can be followed from the state of the object,
 * so the object may contain built-in immutable state such as Strings and primitive types, other SharedDataHandles, and Java Types
 */
public final class SharedDataHandle extends ReferencingHandle {
    /**
     * Bit flags combined in create. For example, replace=true and fix=true give 1|2 = 3, and both
     * false give 0.
     */
    private static final int REPLACE          = 1;
    private static final int FIXED_IN_SESSION = 2;

    SharedDataHandle (String name, Schema schema, long index, byte[] timestamp) {
	super (name, schema, index, timestamp);
    }

    public int type() {
	return 56;
    }

    /**
     * Native creation of the shared data; fills in the holder.
     */
    private static native void create (String name, CHAR schemaName, Object root, int flags, HandleHolder holder, String context)
	throws NameInUseException, WouldReplaceException, ModifyPermissionException;

    /**
     * The public access() always calls this with 0 as the context argument.
     */
    private native Object access (int context) throws ClassNotFoundException;

    /**
     * Create a shared data in some schema, specifying whether to fix the shared data for the life of the session.
     * Shared data is immutable after creation, one may access the shared root obtained via the access method.
     *
     * @param name    name of this Shared Data, helpful for debugging.
     * @param schema  this shared data is created in this schema.
     * @param root    the Java object any access method should retrieve; must not be null.
     * @param replace permission to replace an existing shared data of the same name or report an error.
     * @param fix     fix this shared data in every session.
     * @exception NameInUseException      raised if the named shared data exists but the Schema does not match.
     * @exception WouldReplaceException   raised if the named shared data exists and replace is false.
     * @exception ModifyPermissionException
     */
    public static SharedDataHandle create (String name, Schema schema, Object root, boolean replace, boolean fix)
	throws NameInUseException,
	    WouldReplaceException,
	    ModifyPermissionException
    {
	// A null schema defaults to the current schema, so the NoSchema check below applies to the
	// schema that was resolved.
	if (schema == null) schema = Schema.currentSchema ();
	if (name == null) throw new IllegalArgumentException ("Null name supplied");
	// A name must be non-empty and must not start with '/'. For example, "" and "/data" are both
	// rejected, while "data/x" passes.
	if (name.length() == 0 || name.charAt (0) == '/') throw new IllegalArgumentException ("Illegal name supplied");

	if (schema instanceof NoSchema) throw new IllegalArgumentException ("Schema instanceof NoSchema");
	if (root == null) throw new IllegalArgumentException ("Null root supplied");

	CHAR schemaName = schema.name();
	HandleHolder holder = new HandleHolder();
	// The native call receives the flag word in place of the two booleans; see the flag constants
	// for the values.
	int flags = (replace ? REPLACE : 0) | (fix ? FIXED_IN_SESSION : 0);

	try {
	    create (name, schemaName, root, flags, holder, null);
	} 
	catch (KGEException e) {
	    // A native KGEException is passed on with the schema-qualified name added, so the message
	    // shows which object failed.
	    e.amendMessageAndRethrow ("SharedDataHandle.create for " + schema.toString() + "." + name);
	}

	// When the native call left no handle in the holder, a new handle is built from the identity
	// fields the holder returned.
	SharedDataHandle h = (SharedDataHandle) (holder.handle);
	if (h == null)
	    h = new SharedDataHandle (holder.name, schema, holder.index, holder.timestamp);
	return h;
    }

    /**
     * Create a reference to some shared data in some schema.
     * Shared data are immutable after creation, one may reaccess the shared root as many times as one wishes.
     *
     * @param name    name of this Shared Data, helpful for debugging.
     * @param schema  this shared data is created in this schema.
     * @param root    the Java object any access method should retrieve; must not be null.
     * @param replace permission to replace an existing shared data of the same name or report an error.
     * @exception NameInUseException      raised if the named shared data exists but the Schema does not match.
     * @exception WouldReplaceException   raised if the named shared data exists and replace is false.
     * @exception ModifyPermissionException
     */
    public static SharedDataHandle create (String name, Schema schema, Object root, boolean replace)
	throws NameInUseException,
	    WouldReplaceException,
	    ModifyPermissionException
    {   return create (name, schema, root, replace, false);
    }
    
    /**
     * Access the root of this data.
     *
     * @return Java object, the root of this shared data.
     * @exception ClassNotFoundException unable to locate or resolve the class implementing the shared data in the context
     *                                   of the Schema of this Shared Data.
     */
    public Object access ()
	throws ClassNotFoundException
    {	return access (0);
    }
}

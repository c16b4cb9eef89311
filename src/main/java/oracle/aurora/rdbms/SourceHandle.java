/*
 * Holds a handle to a stored Java source object. The create overloads all lead to the byte[] form:
 * a String becomes a char array, a char array is encoded to UTF-8, and a default resolver is built
 * when none is given. A native call then stores the source and fills a HandleHolder. The new
 * handle keeps the UTF-8 bytes, and source() decodes them to chars on first use. derivedClasses
 * and derivedResources ask the native layer for the objects derived from this source and wrap each
 * one through intern.
 */
package oracle.aurora.rdbms;

/**
 * Handle to Java source
 */
public final class SourceHandle extends Handle {

    SourceHandle (String name, Schema schema, long index, byte[] timestamp) {
	super (name, schema, index, timestamp);
    }
    
    public int type () {
	return 28;
    }

    /**
     * Set the resolver for this source.
     *
     * @param newResolver The new resolver to set.
     * @exception ObjectTypeChangedException bad handle
     * @see oracle.aurora.rdbms.Resolver
     */
    public void setResolver (Resolver newResolver)
    throws ObjectTypeChangedException {
	// Delegates to the inherited doSetResolver; this class adds no logic of its own.
	doSetResolver (newResolver);
    }


    /**
     * The resolver reaches the native layer as two parallel arrays, patterns and ownerNumbers,
     * taken from the Resolver in create.
     */
    private static native void create (byte[] UTF8Source, String name, int ownerNumber, String[] patterns,
				       int[] ownerNumbers, boolean definers, boolean replace, boolean andCompile,
				       HandleHolder holder,
				       String context)
	throws NameInUseException,
		    WouldReplaceException, 
	    ModifyPermissionException;

    /**
     * Create a handle to a new or existing source.
     *
     * @param UTF8Source Source text as UTF8.
     * @param name The name of this source.
     * @param schema the host schema for this source
     * @param resolver source resolution rules
     * @param replace of an existing source must have been explictly opted for
     * @return The handle to the source.
     * @exception NameInUseException An object of a different type exists with the same
     * name.
     * @exception WouldReplaceException Attempt to replace an existing source was
     * not permitted.
     * @exception ModifyPermissionException Schema belongs to SYS or it is in
     * read-only mode.
     */
    public static SourceHandle create (byte[] UTF8Source, String name, Schema schema, Resolver resolver,
				       boolean definers, boolean replace, boolean andCompile)

    throws NameInUseException,
	    WouldReplaceException, 
	    ModifyPermissionException 
    {
	if (schema == null)
	    schema = Schema.currentSchema();

	// This check runs after a null schema has been replaced by the current schema, so it tests the
	// schema actually used.
	if (schema instanceof NoSchema)
	    throw new IllegalArgumentException ("Schema instanceof NoSchema");

	if (resolver == null) {
	    // With no resolver given, two terms are built, each matching every name with "*": first
	    // the host schema, then the public schema.
	    ResolverTerm[] terms = new ResolverTerm[2];
	    try {
		terms[0] = new ResolverTerm ("*", schema);
		terms[1] = new ResolverTerm ("*", DbmsRealm.thePublicSchema);
	    }
	    catch (InvalidResolverPatternException ircpe) { }
	    catch (SchemaNotFoundException snfe) { }
	    resolver = new Resolver (terms);
	}

	int	    id 	= schema.ownerNumber();
	HandleHolder	holder 	= new HandleHolder();

	try {
	    // The definers, replace and andCompile flags are passed to the native routine unchanged.
	    create (UTF8Source, name, id, resolver.patterns(), resolver.ownerNumbers(), definers, replace, andCompile, holder, null);
	} 
	catch (KGEException e) {
	    e.amendMessageAndRethrow ("SourceHandle.create for " + schema.toString() + "." + name);
	}

	// The holder may carry an existing handle. Otherwise a new one is built from the holder's
	// name, index and timestamp.
	SourceHandle h =  (SourceHandle) (holder.handle);
	if (h == null)
	    h = new SourceHandle (holder.name, schema, holder.index, holder.timestamp);
	// The UTF-8 bytes just written are kept in the handle's inherited data field.
	h.data = UTF8Source;
	return h;
    }

    /**
     * Same as the full form with andCompile set to false.
     */
    public static SourceHandle create (byte[] UTF8Source, String name, Schema schema, Resolver resolver,
				       boolean definers, boolean replace)
	throws NameInUseException,
		    WouldReplaceException, 
	    ModifyPermissionException
    {   return create (UTF8Source, name, schema, resolver, definers, replace, false);
    }

    public static SourceHandle create (char[] UNICODEsource, String name, Schema schema, Resolver resolver,
				       boolean definers, boolean replace, boolean andCompile)

	throws NameInUseException,
		    WouldReplaceException, 
	    ModifyPermissionException 
    {
	byte[] UTF8Source = null;
        try {
	    // Encodes the chars to UTF-8. A malformed-input exception is swallowed, which leaves
	    // UTF8Source null.
	    java.nio.ByteBuffer b = java.nio.charset.Charset.forName("UTF8").newEncoder()
		.encode(java.nio.CharBuffer.wrap(UNICODEsource));
	    UTF8Source = new byte[b.remaining()];
	    b.get(UTF8Source);
        }
	catch (java.nio.charset.CharacterCodingException me) { }

	// A failed encoding makes create return null instead of throwing, so callers of the char and
	// String forms must check for null.
	if (UTF8Source == null)
	    return null;

	return SourceHandle.create (UTF8Source, name, schema, resolver, definers, replace, andCompile);
    }
    
    public static SourceHandle create (char[] UNICODEsource, String name, Schema schema, Resolver resolver,
				       boolean definers, boolean replace)
	throws NameInUseException,
		    WouldReplaceException, 
	    ModifyPermissionException
    {   return create (UNICODEsource, name, schema, resolver, definers, replace, false);
    }

    /**
     * A String goes through toCharArray and then the char[] path, so a null source raises
     * NullPointerException here.
     */
    public static SourceHandle create (String UNICODEsource, String name, Schema schema, Resolver resolver,
				       boolean definers, boolean replace, boolean andCompile)
	throws NameInUseException,
		    WouldReplaceException, 
	    ModifyPermissionException 
    {   return create (UNICODEsource.toCharArray(), name, schema, resolver, definers, replace, andCompile);
    }
    
    public static SourceHandle create (String UNICODEsource, String name, Schema schema, Resolver resolver,
				       boolean definers, boolean replace) 
	throws NameInUseException,
		    WouldReplaceException, 
	    ModifyPermissionException
    {   return create (UNICODEsource, name, schema, resolver, definers, replace, false);
    }

    /**
     * Upgrade a handle in a HandleHolder if necessary and save it
     * there so that subsequent use of the handle is possible without
     * having to resolve it.
     *
     * @param holder A HandleHolder with the handle in it to be upgraded.
     */
    public static SourceHandle intern (HandleHolder holder) {
	// Reuses the holder's handle when present. Otherwise a new handle is built; it is not stored
	// back into the holder, so each call on an empty holder builds a fresh one.
	SourceHandle h =  (SourceHandle) (holder.handle);
	if (h == null) {

	    // Looks the schema up by the holder's schema number with lookupFixed, unlike create, which
	    // already has the Schema.
	    Schema schema  = Schema.lookupFixed (holder.schemaNumber);

	    // if schema is not found it has been dropped but then the
	    // holder is not going to be very usable anyway

	    if (schema != null) 
		h = new SourceHandle (holder.name, schema, holder.index, holder.timestamp);
	}
	return h;
    }

    /**
     * Returns holders for objects derived from this source; classesp selects whether class or
     * resource holders are wanted.
     */
    private native HandleHolder[] derivees (boolean classesp, String context)
	throws ObjectTypeChangedException;
    /**
     * Turns the native holders into typed handles. A KGEException is passed on with this handle
     * added to its message.
     */
    private Handle[] derivees(boolean classesp)
	throws ObjectTypeChangedException
    {
	boolean cl = classesp;
	HandleHolder[] holders = null;

	try {
	    holders = derivees(cl, null);
	}
	catch (KGEException e) {
	    e.amendMessageAndRethrow (this + ".derivees");
	}

	// A null native result is passed through as null rather than an empty array, so derivedClasses
	// and derivedResources can return null.
	if (holders == null) return null;

	int length = holders.length;
	if (classesp) {
	    // The array is created with the concrete ClassHandle type, so the (ClassHandle[]) cast in
	    // derivedClasses succeeds. A plain Handle[] would fail with ClassCastException.
	    ClassHandle[] handles = new ClassHandle[length];
	    for (int i=0; i<length; i++) handles[i] = ClassHandle.intern (holders[i]);
	    return handles;
	}
	else {
	    ResourceHandle[] handles = new ResourceHandle[length];
	    for (int i=0; i<length; i++) handles[i] = ResourceHandle.intern (holders[i]);
	    return handles;
	}
    }

    public ClassHandle[] derivedClasses ()
	throws ObjectTypeChangedException
    {	return (ClassHandle[]) derivees (true);
    }    
    
    public ResourceHandle[] derivedResources ()
	throws ObjectTypeChangedException
    {	return (ResourceHandle[]) derivees (false);
    }


    /**
     * Cached decoded source. It stays null until a decode succeeds, so after a failed decode the
     * next call tries again.
     */
    char[] chars;
    public char[] source ()
	throws ObjectTypeChangedException 
    {
	if (chars == null)
	    try {
		// Decodes the bytes from data() as UTF-8. Decoding exceptions are swallowed and leave
		// chars null.
		java.nio.CharBuffer c = java.nio.charset.Charset.forName("UTF8").newDecoder()
		    .decode(java.nio.ByteBuffer.wrap(data()));
		chars = new char[c.remaining()];
		c.get(chars);
	    }
	    catch (java.nio.charset.CharacterCodingException me) { }
	return chars;
    }
}

/*
 * Resolves and wraps schema-owned objects (sources, classes, resources, synonyms and shared data),
 * each identified by name, schema, type code and a native index. Every lookup overload funnels
 * into the six-argument lookup. That method normalizes the name and checks the static byName
 * cache. If the cache misses, it calls the native lookup and then builds the subclass that matches
 * the type code. A handle adds itself to the cache from its constructor when its index is
 * non-zero, and get and drop take stale or dropped ones out again. Most instance methods call a
 * private native counterpart and add this handle's description to any KGEException message.
 */
package oracle.aurora.rdbms;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Hashtable;

import oracle.aurora.util.SeekableBufferedInputStream;
import oracle.aurora.vm.IUHandle;
import oracle.sql.CHAR;


/**
 * Subclasses supply type() and may override derivedFrom, setResolver, errors and loadClass, whose
 * versions here return null or do nothing.
 */
public abstract class Handle extends IUHandle
{
    /**
     * Type codes. The main lookup accepts SYNONYM, SOURCE, CLASS, RESOURCE and SHARED_DATA and
     * throws IllegalArgumentException for any other code. NONEXISTENT only serves as the starting
     * value in the string-typed lookup.
     */
    public static final int SYNONYM = 5, NONEXISTENT = 10, SOURCE = 28, CLASS = 29, RESOURCE = 30, SHARED_DATA = 56;

    /**
     * Values status() can report; status() also returns INVALID itself when the native call
     * signals that the object's type changed.
     */
    public static final int VALID = 1, UNAUTHORIZED = 4, INVALID = 5;

    protected static final int OPERATION_SUCCEEDED = 0, OBJECT_ALREADY_EXISTS = 1, OBJECT_WOULD_BE_REPLACED = 2, PRIVILEGE_VIOLATION = 3, OBJECT_IN_USE = 4, OBJECT_DOES_NOT_EXIST = 5, OBJECT_TYPE_CHANGED = 6;

    /**
     * Cache of live handles, each stored with itself as both key and value, so a probe matches by
     * Handle.equals and hashCode. put fills it, remove empties it, get probes it.
     */
    private static Hashtable byName = new Hashtable();

    /**
     * Single probe key that every get call re-initializes instead of allocating a new one.
     */
    private static KeyHandle key = new KeyHandle();

    protected String name;
    protected Schema schema;
    /**
     * Native object number; -1 until objectNumber() first fetches it.
     */
    protected int objectNumber;

    /**
     * Filled by the native lookup into a fresh TIMESTAMP_SIZE array; equals compares it byte by
     * byte when both handles have one.
     */
    protected byte[] timestamp;
    public static final int TIMESTAMP_SIZE = 7;



    /**
     * Object contents, cached by data() after the first native fetch.
     */
    protected byte[] data;

    /**
     * Single-bit masks for the native flags call; definers, fixedInInstance and predigested read
     * and write the DEFINERS, FIXED_IN_INSTANCE and PREDIGESTED bits.
     */
    public static final int DEFINERS = 1;
    public static final int BCD_SEGM = 0x02;
    public static final int ACC_SEGM = 0x04;
    public static final int ALLOW_NCOMP = 0x08;
    public static final int ENABLE_NCOMP = 0x10;
    public static final int FROM_CJSYS = 0x20;
    public static final int FROM_TCJSYS = 0x40;
    public static final int FIXED_IN_SESSION = 0x80;
    public static final int FIXED_IN_INSTANCE = 0x0100;
    public static final int PREDIGESTED = 0x0200;
    public static final int PDD_SEGM = 0x0400;
    public static final int UNLOADABLE = 0x0800;

    /**
     * Distinct bit values 1, 2 and 4, so several can be combined in one int.
     */
    public static final int DOES_NOT_EXIST =    1;
    public static final int IN_USE =            2;
    public static final int INSUFFICIENT_PRIVILEGES = 4;

    /**
     * A non-zero index registers the handle in the cache and natively from inside this
     * constructor, before any subclass constructor body runs. A zero index leaves the handle
     * unregistered.
     */
    protected Handle (String h_name, Schema h_schema, long h_index, byte[] h_timestamp) {
        this.name = h_name;
        this.schema = h_schema;
        this.index = h_index;
        this.timestamp = h_timestamp;

        this.objectNumber = -1;
        if (this.index != 0) {
            this.put();
        }
    }

    /**
     * Uses one-element arrays as in/out slots. The native side may replace name[0] and
     * schemaName[0] with a resolved name and schema, fills timestamp, and returns the index, with
     * 0 meaning not found.
     */
    private native static long lookup (String[] name, CHAR[] schemaName,
                                       int typ, boolean lookForSpecificType,
                                       String dummy, byte[] timestamp)
                                       throws KGEException;

    /**
     * Central lookup. With index 0 it resolves the object through the cache first and then the
     * native lookup. With a non-zero index the caller's name, schema and timestamp are used as
     * given, with no cache or native lookup. Both paths end by building a new subclass handle.
     */
    public static Handle lookup(String name, Schema schema, int type, long index, boolean lookForSpecificType, byte[] timestamp)
    {
        Handle h = null;

        switch (type) {

        case SYNONYM:
        case RESOURCE:
	case SHARED_DATA:
            break;

        case SOURCE:	
        case CLASS:
	    // Sources and classes use slash-separated names, so java.lang.String becomes
	    // java/lang/String before the cache and the native side see it.
	    name = name.replace('.', '/');
	    break;	    
        default:
            throw new IllegalArgumentException("Bad type: "+type);
        }

        if (index == 0L) {


            // A missing or dynamic schema is replaced by the current one, so the cache probe and
            // the native call always get a concrete schema.
            if (schema == null || schema instanceof DynamicSchema) {
                schema = Schema.currentSchema();
            }
            int ownerNumber = schema.ownerNumber();
            // A negative owner number ends the lookup with null before any cache or native access.
            if (ownerNumber < 0) {
                return null;
            }

            // A cached handle that passes its timestamp check is returned as is, skipping the
            // native call.
            h = get(name, schema, type);
            if (h != null) {
                return h;
            }


            String[] sname = new String[1];
            sname[0] = name;
            CHAR[] sschema = new CHAR[1];
            sschema[0] = schema.name();
            // The caller's timestamp argument is dropped here; the native lookup fills this fresh
            // array instead.
            timestamp = new byte[TIMESTAMP_SIZE];
            try
            {
                index = lookup(sname, sschema, type, lookForSpecificType,
                               (String)null, timestamp);
            }
            catch(KGEException e)
            {
                // The message gets the type, schema and name added, e.g. "Class Handle.lookup of
                // <schema>.java/lang/String".
                e.amendMessageAndRethrow(
                                         typeString(type) + " Handle.lookup of " + 
                                         schema + "." + name);
            }

            if (index == 0L)
                return null;
            // Reference comparison detects whether the native side put a different string into the
            // slot; if it did, that string becomes the handle's name.
            if (sname[0] != name)
                name = sname[0];

            // Same check for the schema. A replaced schema name must map to a known Schema, or the
            // lookup throws InternalError.
            if (sschema[0] != schema.name()) {
                schema = Schema.lookup(sschema[0]);
                if (schema == null) {
                    throw new InternalError("translated Schema not found: "+sschema[0]);
                }
            }
        }

        // The first switch already rejected every other type, so each accepted type returns from
        // here.
        switch(type) {
        case SYNONYM:
            return new SynonymHandle(name, schema, index, timestamp);
        case SOURCE:
            return new SourceHandle(name, schema, index, timestamp);
        case CLASS:
            return new ClassHandle(name, schema, index, timestamp);
        case RESOURCE:
            return new ResourceHandle(name, schema, index, timestamp);
	case SHARED_DATA:
	    return new SharedDataHandle(name, schema, index, timestamp);
        }

        return null;
    }

    /**
     * Defaults lookForSpecificType to false.
     */
    public static Handle lookup(String name, Schema schema, int type, long index, byte[] timestamp)
    {
        return lookup(name, schema, type, index, false, timestamp);
    }

    /**
     * Index 0 and a null timestamp make the cache and native lookup run.
     */
    public static Handle lookup(String name, Schema schema, int type)
    {
        return lookup(name, schema, type, 0L, null);
    }

    public static Handle lookup(String name, Schema schema, int type, boolean lookForSpecificType)
    {
        return lookup(name, schema, type, 0L, lookForSpecificType, null);
    }

    /**
     * Rebuilds a handle from a holder the native side filled. The holder's index is passed
     * through, so the main lookup skips the cache and the name lookup. A zero index, a null name
     * or an unknown fixed schema number gives null.
     */
    public static Handle lookup (HandleHolder holder) {
        if (holder.index == 0L || holder.name == null)
            return null;
        Schema schema = Schema.lookupFixed(holder.schemaNumber);
        if (schema == null)
            return null;

        return Handle.lookup(holder.name, schema, holder.type, holder.index, holder.timestamp);
    }



    /**
     * Runs the full per-schema lookup on each schema the walker yields, in order. The first hit
     * wins, and the method returns null once the walker returns null.
     */
    public static Handle lookup (String name, Resolver resolver, int type, boolean lookForSpecificType) {
        Handle handle = null;
        ResolverWalker walker = new ResolverWalker(resolver, name);


        while (true) {
            Schema schema = walker.next();
            if (schema == null)
                return null;
            handle = lookup(name, schema, type, lookForSpecificType);
            if (handle != null) {
                break;
            }
        }
        return handle;
    }

    public static Handle lookup (String name, Resolver resolver, int type) {
        return lookup(name,resolver,type,false);
    }

    /**
     * Name-only lookups search through Resolver.defaultResolver().
     */
    public static Handle lookup (String name, int type) {
        return Handle.lookup(name,Resolver.defaultResolver(),type);
    }

    public static Handle lookup (String name, int type, boolean lookForSpecificType)  {
        return Handle.lookup(name,Resolver.defaultResolver(),type,lookForSpecificType);
    }

    /**
     * Each typed shortcut casts the generic result; the main lookup builds a SourceHandle for
     * SOURCE, so the cast holds, and a null result stays null.
     */
    public static SourceHandle lookupSource (String name, Schema s) {
        return (SourceHandle)Handle.lookup(name,s,SOURCE);
    }

    public static SourceHandle lookupSource (String name, Resolver r) {
        return (SourceHandle)Handle.lookup(name,r,SOURCE);
    }

    public static SourceHandle lookupSource (String name) {
        return (SourceHandle)Handle.lookup(name,SOURCE);
    }

    public static ClassHandle lookupClass (String name, Schema s) {
        return (ClassHandle)Handle.lookup(name,s,CLASS);
    }

    public static ClassHandle lookupClass (String name, Resolver r) {
        return (ClassHandle)Handle.lookup(name,r,CLASS);
    }

    public static ClassHandle lookupClass (String name) {
        return (ClassHandle)Handle.lookup(name,CLASS);
    }

    public static ResourceHandle lookupResource (String name, Schema s) {
        return (ResourceHandle)Handle.lookup(name,s,RESOURCE);
    }

    public static ResourceHandle lookupResource (String name, Resolver r) {
        return (ResourceHandle)Handle.lookup(name,r,RESOURCE);
    }

    public static ResourceHandle lookupResource (String name) {
        return (ResourceHandle)Handle.lookup(name,RESOURCE);
    }

    public static SynonymHandle lookupSynonym (String name, Schema s) {
        return (SynonymHandle)Handle.lookup(name,s,SYNONYM);
    }

    public static SynonymHandle lookupSynonym (String name, Resolver r) {
        return (SynonymHandle)Handle.lookup(name,r,SYNONYM);
    }

    public static SynonymHandle lookupSynonym (String name) {
        return (SynonymHandle)Handle.lookup(name,SYNONYM);
    }

    public static SharedDataHandle lookupSharedData (String name, Schema s) {
        return (SharedDataHandle)Handle.lookup(name,s,SHARED_DATA);
    }

    public static SharedDataHandle lookupSharedData (String name, Resolver r) {
        return (SharedDataHandle)Handle.lookup(name,r,SHARED_DATA);
    }

    public static SharedDataHandle lookupSharedData (String name) {
        return (SharedDataHandle)Handle.lookup(name,SHARED_DATA);
    }


    public static SourceHandle lookupSource (String name, Schema s, boolean lookForSpecificType) {
        return (SourceHandle)Handle.lookup(name,s,SOURCE,lookForSpecificType);
    }

    public static SourceHandle lookupSource (String name, Resolver r, boolean lookForSpecificType) {
        return (SourceHandle)Handle.lookup(name,r,SOURCE,lookForSpecificType);
    }

    public static SourceHandle lookupSource (String name, boolean lookForSpecificType) {
        return (SourceHandle)Handle.lookup(name,SOURCE,lookForSpecificType);
    }

    public static ClassHandle lookupClass (String name, Schema s, boolean lookForSpecificType) {
        return (ClassHandle)Handle.lookup(name,s,CLASS,lookForSpecificType);
    }

    public static ClassHandle lookupClass (String name, Resolver r, boolean lookForSpecificType) {
        return (ClassHandle)Handle.lookup(name,r,CLASS,lookForSpecificType);
    }

    public static ClassHandle lookupClass (String name, boolean lookForSpecificType) {
        return (ClassHandle)Handle.lookup(name,CLASS,lookForSpecificType);
    }

    public static ResourceHandle lookupResource (String name, Schema s, boolean lookForSpecificType) {
        return (ResourceHandle)Handle.lookup(name,s,RESOURCE,lookForSpecificType);
    }

    public static ResourceHandle lookupResource (String name, Resolver r, boolean lookForSpecificType) {
        return (ResourceHandle)Handle.lookup(name,r,RESOURCE,lookForSpecificType);
    }

    public static ResourceHandle lookupResource (String name, boolean lookForSpecificType) {
        return (ResourceHandle)Handle.lookup(name,RESOURCE,lookForSpecificType);
    }


    public static SharedDataHandle lookupSharedData (String name, Schema s, boolean lookForSpecificType) {
        return (SharedDataHandle)Handle.lookup(name,s,SHARED_DATA,lookForSpecificType);
    }

    public static SharedDataHandle lookupSharedData (String name, Resolver r, boolean lookForSpecificType) {
        return (SharedDataHandle)Handle.lookup(name,r,SHARED_DATA,lookForSpecificType);
    }

    public static SharedDataHandle lookupSharedData (String name, boolean lookForSpecificType) {
        return (SharedDataHandle)Handle.lookup(name,SHARED_DATA,lookForSpecificType);
    }


    /**
     * Looks up an object whose type is given as text; any null argument, or a schema name with no
     * Schema, yields null.
     */
    public static Handle lookup (String name, CHAR s, String t) {
        if (name == null || s == null || t == null) {
            return null;
        }
        Schema schema = Schema.lookup(s);
        if (schema == null) {
            return null;
        }
        t = t.toUpperCase();
        int type = NONEXISTENT;
        // Matches substrings of the upper-cased text in the order shown, and the first hit wins,
        // so "java class" becomes CLASS. Text matching no keyword returns null.
        if (t.indexOf("SOURCE") != -1) {
            type = SOURCE;
        } else if (t.indexOf("CLASS") != -1) {
            type = CLASS;
        } else if (t.indexOf("RESOURCE") != -1) {
            type = RESOURCE;
        } else if (t.indexOf("SYNONYM") != -1) {
            type = SYNONYM;
        } else if (t.indexOf("SHARED_DATA") != -1) {
            type = SHARED_DATA;
        } else
            return null;

        return Handle.lookup(name,schema,type);
    }

    private native static int lookupForCompiler(String name, boolean resolverFlag, boolean findDerivedClass, Handle sourceHd, HandleHolder hh);

    /**
     * Runs the native compiler lookup into a fresh holder and returns its status unchanged. Only a
     * positive status writes h[0]. It gets the holder's handle if the native side made one,
     * otherwise a handle rebuilt from the holder's name and index. h needs at least one slot.
     */
    protected static int lookupHandleForCompiler(String name, boolean resolverFlag, boolean findDerivedClass, Handle sourceHd, IUHandle[] h) {
        HandleHolder hh = new HandleHolder();
        int status = lookupForCompiler(name, resolverFlag, findDerivedClass, sourceHd, hh);
    
        if (status>0) {
            h[0] = hh.handle;
                if ( h[0] == null && hh.name!=null) {
                    h[0] = Handle.lookup(hh);
                }
            }

        return status;
    }


    /**
     * Same keyword matching as the string-typed lookup, but it returns the code, or -1 when no
     * keyword occurs. A null argument throws NullPointerException at toUpperCase.
     */
    public static int typeFromName(String t) {
	int type;
	t = t.toUpperCase();
        if (t.indexOf("SOURCE") != -1) {
            type = SOURCE;
        } else if (t.indexOf("CLASS") != -1) {
            type = CLASS;
        } else if (t.indexOf("RESOURCE") != -1) {
            type = RESOURCE;
        } else if (t.indexOf("SYNONYM") != -1) {
            type = SYNONYM;
        } else if (t.indexOf("SHARED_DATA") != -1) {
            type = SHARED_DATA;
        } else
            return -1;
	return type;
    }


    public String name() {
        return this.name;
    }

    /**
     * With longp true the stored name goes through DbmsJava.longName; otherwise it is returned
     * unchanged.
     */
    public String name (boolean longp) {
        return (longp ? DbmsJava.longName(this.name()) : this.name());
    }

    public Schema schema() {
        return this.schema;
    }

    public long index() {
        return this.index;
    }

    private native int resolver(String[][] stringarrayarray, int[][] intarrayarray, String dummy) throws ObjectTypeChangedException;

    /**
     * Builds the resolver from native pattern and schema-number arrays that run in parallel, with
     * the returned length as their size. With no stored entries, a class handle uses the resolver
     * of the source it derives from, and any other handle uses the default resolver.
     */
    public Resolver resolver() throws ObjectTypeChangedException {
        SourceHandle srcHd = null;
        Resolver resolver=null;
        String[][] s = new String[1][];
        int[][] i = new int[1][];
        int length=0;
        try {
            length = this.resolver(s,i, null);
        } catch (KGEException e) {
            e.amendMessageAndRethrow(this + ".resolver");
        }

        if (length != 0) {
            Schema[] im = new Schema[length];
            for (int j = 0; j < length; j++) {
                im[j] = Schema.lookup(i[0][j]);
            }
            // If the Resolver constructor throws either exception, resolver stays null and the
            // method returns null.
            try {
            resolver = new Resolver(s[0], im);
            } catch (SchemaNotFoundException e) {
            } catch (InvalidResolverPatternException e) {
            }
            return resolver;
        }
        // derivedFrom() returns null in this class, so this branch is taken only when a subclass
        // overrides it.
        if (this.type() == CLASS && (srcHd = this.derivedFrom()) != null) {
            resolver = srcHd.resolver();
        } else {
            resolver = Resolver.defaultResolver();
        }
        return resolver;
    }


    /**
     * Untyped form of resolver(). A type change is printed and replaced by a resolver with no
     * terms, so callers never see the checked exception.
     */
    public Object resolverObject() {
        Object r = null;
        try {
            r = resolver();
        } catch (ObjectTypeChangedException e) {
            r = new Resolver(new ResolverTerm[0]);
            e.printStackTrace();
        }
        return r;
    }

    private native boolean sourceHandle(boolean onlyIfNewer, HandleHolder hh);
    /**
     * Returns null when the native call reports no source; otherwise it interns the handle the
     * holder describes.
     */
    public IUHandle sourceHandle(boolean onlyIfNewer) {
        HandleHolder hh = new HandleHolder();
        if (!sourceHandle(onlyIfNewer,hh)) {
            return null;
        }
        return SourceHandle.intern(hh);
    }

    public abstract int type();

    private native int status(String dummy) throws ObjectTypeChangedException;

    /**
     * A type change reported by the native side becomes INVALID instead of an exception; other
     * native errors get this handle's description added.
     */
    public int status()  {
	int x = 0;
        try {
            x = this.status(null);
        }
        catch (ObjectTypeChangedException ehe) {
            return INVALID;
        }
        catch (KGEException e) {
            e.amendMessageAndRethrow(this + ".status");
        }
        return x;
    }

    private native int objn(String dummy) throws ObjectTypeChangedException;

    protected int objn() throws ObjectTypeChangedException {
	int x = 0;
        try {
            x = this.objn(null);
        } catch (KGEException e) {
            e.amendMessageAndRethrow(this + ".objn");
        }
        return x;
    }

    /**
     * Caches the native object number on first use. The constructor's -1 marks it as not fetched,
     * and a negative result is fetched again on the next call.
     */
    public int objectNumber() throws ObjectTypeChangedException {
        if (this.objectNumber < 0) {
            this.objectNumber = this.objn();
        }
        return this.objectNumber;
    }

    private native int flags(int mask,
               boolean setFlagsP, int value, String dummy)
               throws ModifyPermissionException,ObjectTypeChangedException;


    /**
     * Reads with setFlagsP false and value 0, under the DEFINERS mask only; any non-zero result
     * counts as set.
     */
    public boolean definers() throws ObjectTypeChangedException {
        boolean x = false;
        try {
            x = (flags(Handle.DEFINERS,false,0, null) != 0);
        } catch (KGEException e) {
            e.amendMessageAndRethrow(this + ".definers");
        }
        return x;
    }

    /**
     * Writes with setFlagsP true. The value is the mask itself to set the bit, or 0 to clear it.
     */
    public void setDefiners(boolean newDefiners) throws ModifyPermissionException, ObjectTypeChangedException {
        try {
            flags(Handle.DEFINERS,true,(newDefiners)? Handle.DEFINERS: 0, null);
        } catch (KGEException e) {
            e.amendMessageAndRethrow(this + ".setDefiners");
        }
    }

    public boolean fixedInInstance() throws ObjectTypeChangedException {
        boolean x = false;
        try {
            x = (flags(Handle.FIXED_IN_INSTANCE,false,0, null) != 0);
        } catch (KGEException e) {
            e.amendMessageAndRethrow(this + ".fixedInInstance");
        }
        return  x;
    }

    public void setFixedInInstance(boolean newFixedInInstance) throws ModifyPermissionException, ObjectTypeChangedException {
        try {
            flags(Handle.FIXED_IN_INSTANCE,
                true,(newFixedInInstance)? Handle.FIXED_IN_INSTANCE: 0, null);
        } catch (KGEException e) {
            e.amendMessageAndRethrow(this + ".setFixedInInstance");
        }
    }

    public boolean predigested()
            throws ObjectTypeChangedException {
        boolean x = false;
        try {
            x = (flags(Handle.PREDIGESTED,false,0, null) != 0);
        } catch (KGEException e) {
            e.amendMessageAndRethrow(this + ".predigested");
        }
        return  x;
    }

    /**
     * Only ever writes 0 under the PREDIGESTED mask; no method here sets that bit.
     */
    public void setPredigestionOff() throws ModifyPermissionException, ObjectTypeChangedException {
        try {
            flags(Handle.PREDIGESTED,true,0, null);
        } catch (KGEException e) {
            e.amendMessageAndRethrow(this + ".setPredigestionOff");
        }
    }


    /**
     * This version reports no error list.
     */
    public String[] errors() {
        return null;
    }

    private native boolean derivedFrom(HandleHolder hh, String dummy) throws ObjectTypeChangedException;

    /**
     * A false result from the native call means there is no source and gives null; otherwise the
     * holder is interned into a SourceHandle.
     */
    protected SourceHandle doDerivedFrom() throws ObjectTypeChangedException {
        HandleHolder hh = new HandleHolder();
        try {
            if (!derivedFrom(hh, null)) {
                return null;
            }
        } catch (KGEException e) {
            e.amendMessageAndRethrow(this + ".derivedFrom");
        }
        return SourceHandle.intern(hh);
    }

    protected SourceHandle derivedFrom() throws ObjectTypeChangedException {
        return null;
    }

    private native void setResolver(String[] patterns, int[] schemas, String dummy) throws ObjectTypeChangedException;

    /**
     * Passes the resolver's patterns and owner numbers to native code as parallel arrays.
     */
    protected void doSetResolver(Resolver resolver) throws ObjectTypeChangedException {
        try {
            this.setResolver(resolver.patterns(), resolver.ownerNumbers(), null);
        } catch (KGEException e) {
            e.amendMessageAndRethrow(this + ".setResolver");
        }
    }

    /**
     * Does nothing in this class.
     */
    protected void setResolver(Resolver resolver) throws ObjectTypeChangedException {
    }

    private native void drop(boolean dropIfNotInUse, String dummy)
              throws ModifyPermissionException,ObjectInUseException,ObjectDoesNotExistException,ObjectTypeChangedException;

    public void drop() throws ModifyPermissionException,ObjectInUseException,ObjectDoesNotExistException,ObjectTypeChangedException {
        this.drop(false);
    }

    /**
     * The cache entry is removed only after the native drop returns, so if the drop throws, the
     * handle stays cached. drop() passes false.
     */
    public void drop(boolean dropIfNotInUse) throws ModifyPermissionException,ObjectInUseException,ObjectDoesNotExistException,ObjectTypeChangedException {
        try {
            this.drop(dropIfNotInUse,null);
            this.remove();
        } catch (KGEException e) {
            e.amendMessageAndRethrow(this + ".drop");
        }
    }

    private native int resolve(String dummy) throws ModifyPermissionException,ObjectTypeChangedException;

    public int resolve() throws ModifyPermissionException,ObjectTypeChangedException {
        int x = 0;
        try {
            x = this.resolve(null);
        }
        catch (KGEException e) {
            e.amendMessageAndRethrow(this + ".resolve");
        }
        return x;
    }

    private native boolean hasExecutePrivilege(int schemaNumber, boolean[] ok, String dummy) throws ObjectTypeChangedException;

    /**
     * ok goes straight to the native side; the Schema overload passes null for it.
     */
    public boolean hasExecutePrivilege(int schemaNumber, boolean[] ok) throws ObjectTypeChangedException {
        boolean x = false;
        try {
            x = this.hasExecutePrivilege(schemaNumber, ok, null);
        }
        catch (KGEException e) {
            e.amendMessageAndRethrow(this + ".hasExecutePrivilege");
        }
        return x;
    }

    public boolean hasExecutePrivilege(Schema schema) throws ObjectTypeChangedException {
        return this.hasExecutePrivilege(schema.ownerNumber(), null);
    }

    private native void setExecutePrivilege(int schemaNumber, boolean grant, boolean withGrant, String dummy) throws ModifyPermissionException,ObjectTypeChangedException;

    private void setExecutePrivilege(int schemaNumber, boolean grant, boolean withGrant) throws ModifyPermissionException,ObjectTypeChangedException {
        try {
            this.setExecutePrivilege(schemaNumber, grant, withGrant, null);
        } catch (KGEException e) {
            e.amendMessageAndRethrow(this + ".setExecutePrivilege");
        }
    }

    public void grantExecutePrivilege(Schema schema) throws ModifyPermissionException,ObjectTypeChangedException {
        this.grantExecutePrivilege(schema, false);
    }

    /**
     * The one-argument form uses withGrant false, and revoke always passes false.
     */
    public void grantExecutePrivilege(Schema schema, boolean withGrant) throws ModifyPermissionException,ObjectTypeChangedException {
        this.setExecutePrivilege(schema.ownerNumber, true, withGrant);
    }

    public void revokeExecutePrivilege(Schema schema) throws ModifyPermissionException,ObjectTypeChangedException {
        this.setExecutePrivilege(schema.ownerNumber(), false, false);
    }

    private native byte[] data_(String dummy) throws ObjectTypeChangedException;
    /**
     * Fetched once and then cached. For SYNONYM and SHARED_DATA handles the native fetch is
     * skipped and whatever the field holds is returned.
     */
    public byte[] data() throws ObjectTypeChangedException {
        if (this.data==null && this.type()!=SYNONYM && this.type()!=SHARED_DATA) {
            try {
                this.data = this.data_(null);
            } catch (KGEException e) {
                e.amendMessageAndRethrow(this + ".data");
            }
        }
        return this.data;
    }

    private native byte[] getMD5(String dummy) throws ObjectTypeChangedException;
    public byte[] getMD5()
        throws ObjectTypeChangedException {
	byte[] x = null;
	try {
	  x = this.getMD5(null);
	} catch (KGEException e) {
	    e.amendMessageAndRethrow(this + ".getMD5");
	}
        return x;
    }

    /**
     * Spreads 16 digest bytes into 128 entries of 0 or 1, taking each byte's most significant bit
     * first. A first byte of 0x05 gives bits[0..7] = 0,0,0,0,0,1,0,1. getMD5 must return at least
     * 16 bytes.
     */
    public byte[] getMD5BitArray()
            throws ObjectTypeChangedException {
        byte[] bytes = this.getMD5();
        byte[] bits = new byte[128];
        byte b = 0;
        for (int i=0; i<16; i++) {
            b = bytes[i];
            for (int j=0; j<8; j++) {
                // Byte i of the digest fills bits[i*8 .. i*8+7], lowest bit last, so all 16 bytes
                // are read and each bit of the digest lands in exactly one slot.
                bits[(i+1)*8-j-1] = (byte) (b & 1);
                // The signed shift brings in sign bits for negative bytes, but only eight low bits
                // are read and each is an original bit, so 0x80 still yields 1,0,0,0,0,0,0,0.
                b >>= 1;
            }
        }
        return bits;
    }

    /**
     * BigInteger's byte-array constructor reads the 128 entries as big-endian two's-complement
     * bytes, with each 0 or 1 entry taken as a whole byte.
     */
    public BigInteger getMD5BigInt()
            throws ObjectTypeChangedException {
        return new BigInteger(this.getMD5BitArray());
    }

    /**
     * Uses only name and schema, so handles that are equal under equals share a hash. Handles
     * differing only in type or timestamp collide, and equals tells them apart.
     */
    public int hashCode() {
        return name.hashCode() ^ schema.hashCode();
    }

    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof Handle) {
            Handle h = (Handle)obj;
            result = (this.schema.equals(h.schema) &&
                      this.name.equals(h.name) &&
                      this.type() == h.type());
            // Timestamps count only when both handles have one; if either is null, name, schema
            // and type decide.
            if (result && this.timestamp != null && h.timestamp != null) {
                if (this.timestamp.length != h.timestamp.length) {
                    result = false;
                }
                else {
                    for (int i = 0; i < this.timestamp.length; i++) {
                        if (this.timestamp[i] != h.timestamp[i]) {
                            result = false;
                            break;
                        }
                    }
                }
            } 
        }
        return result;
    }

    native boolean checkTimestamp();

    /**
     * Reuses the static probe key. A hit whose native timestamp check fails is removed from both
     * the cache and the native side, and null is returned so the caller looks the object up again.
     */
    protected static Handle get(String name, Schema schema, int type) {
        key.init(name, schema, type);
        Handle h = (Handle)byName.get(key);
        if (h != null && !h.checkTimestamp()) {
            h.remove();
            h = null;
        }
        return h;
    }

    native void put__();

    /**
     * Registers natively first, then adds the cache entry keyed by the handle itself; remove
     * undoes both in the same order.
     */
    protected void put() {
        put__();
        byName.put(this, this);
    }

    native void remove__();

    protected void remove() {
        remove__();
        byName.remove(this);
    }

    /**
     * This version loads nothing and returns null.
     */
    public Class loadClass()
    throws ClassNotFoundException, ObjectTypeChangedException
    {
    return null;
    }

    /**
     * Read permission is checked only when the installed manager is a SecurityManagerImpl. With no
     * manager, or any other kind, the stream opens without a check. The result is a seekable
     * buffered stream over a HandleInput for this handle.
     */
    public InputStream inputStream()
            throws IOException {
        SecurityManager security = System.getSecurityManager();
        if (security != null) {
            if (security instanceof SecurityManagerImpl)
                ((SecurityManagerImpl)security).checkRead(this);
        }
        return new SeekableBufferedInputStream(new HandleInput(this), 4000);
    }

    /**
     * Same permission check; enableSseg is passed on to HandleInput.
     */
    public InputStream inputStream (boolean enableSseg) throws IOException {
        SecurityManager security = System.getSecurityManager();
        if (security != null) {
            if (security instanceof SecurityManagerImpl)
                ((SecurityManagerImpl)security).checkRead(this);
        }
        return new SeekableBufferedInputStream(new HandleInput(this, enableSseg),4000);
    }

    /**
     * With head "<Class Handle: " and index 42 this gives "<Class Handle: a/B|" plus the schema's
     * toString plus "|42>".
     */
    public String toString(String head) {
        return (head+name+"|"+schema+"|"+index+">");
    }

    public String toString() {
        String head = "<"+typeString(type())+" Handle: ";
        return this.toString(head);
    }

    /**
     * Unknown codes give text such as "Bogus (type = 10)" for NONEXISTENT.
     */
    static String typeString(int theType) {
        switch (theType) {
        case SYNONYM:
            return "Synonym";
        case SOURCE:
            return "Source";
        case CLASS:
            return "Class";
        case RESOURCE:
            return "Resource";
	case SHARED_DATA:
	    return "SharedData";
        default:
            return "Bogus (type = "+theType+")";
        }
    }

    /**
     * Returns n fresh holders; n of 0 gives an empty array, and a negative n throws
     * NegativeArraySizeException.
     */
    static HandleHolder[] holders(int n) {
    HandleHolder[] result = new HandleHolder[n];
    for (int i = 0; i < n; i++) {
        result[i] = new HandleHolder();
    }
    return result;
    }

}

/*
 * Maps database owner numbers and names to shared Schema objects, with fixed singletons for the
 * reserved pseudo owners. Name-to-number and number-to-name translation is done by native methods.
 * The results are interned in a static table whose equality is by owner number alone, so repeated
 * lookups of the same owner return the same object. Each schema also caches the yes/no answers it
 * gets from native role checks, and clearCachedSchemaRoles drops those caches for all interned
 * schemas. The user and authentication interfaces are served by delegating to O3Authenticate,
 * DbmsJava and DbmsRealm.
 */
package oracle.aurora.rdbms;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

import oracle.aurora.realm.BadRealmException;
import oracle.aurora.realm.ChallengeResponseAuth;
import oracle.aurora.realm.NoAuthenticationException;
import oracle.aurora.realm.NoSuchUserException;
import oracle.aurora.realm.PassphraseAuth;
import oracle.aurora.realm.Realm;
import oracle.aurora.realm.UniqueIdUser;
import oracle.sql.CHAR;
import oracle.sql.CharacterSet;

public class Schema implements UniqueIdUser, PassphraseAuth,
			 ChallengeResponseAuth, oracle.aurora.vm.Id
{
  /**
   * Non-negative numbers name real owners, with 0 for system and 1 for public; negative numbers
   * are pseudo owners that the lookup methods resolve to singletons or handle specially.
   */
  protected static final int SYSTEM_OWNER_NUMBER	=  0;
  protected static final int PUBLIC_OWNER_NUMBER	=  1;
  protected static final int NO_OWNER_NUMBER		= -1;
  protected static final int DYNAMIC_OWNER_NUMBER	= -2;
  protected static final int LOGIN_OWNER_NUMBER	= -3;

    /**
     * Each interned Schema is stored as both key and value; because equals and hashCode look only
     * at ownerNumber, any Schema with the same number finds the entry.
     */
    private static Hashtable table = new Hashtable();
    /**
     * A shared probe object: get overwrites its ownerNumber before each table lookup instead of
     * allocating a new Schema.
     */
    private static Schema key = new Schema();
    
    protected CHAR name;
    protected String stringName;
    protected int ownerNumber;
    /**
     * Maps a role Schema to a Boolean answer from the native role check; it is null until the
     * first hasRole call and is reset by clearCachedSchemaRoles.
     */
    private Hashtable cachedRoles;
    private byte[] sessionKey;
    
    static final SystemSchema systemSchema = new SystemSchema();
    static final PublicSchema publicSchema = new PublicSchema();
    static final DynamicSchema dynamicSchema = new DynamicSchema();
    static final NoSchema noSchema = new NoSchema();
    static final LoginSchema loginSchema = new LoginSchema();


    /**
     * Leaves name null and ownerNumber 0 until init fills them in; the lookups use it this way,
     * and it also builds the key object.
     */
    Schema() {}

	protected Schema(CHAR name, int ownerNumber) {
	    this.name = name;
	    this.ownerNumber = ownerNumber;
	}
	
	protected void init(CHAR name, int ownerNumber) {
	    this.name = name;
	    this.ownerNumber = ownerNumber;
	}
	
	public static Schema lookup(String name) {
	    CHAR cname = null;
	    try {
		cname = new CHAR(name, CharacterSet.make(-1));
	    } catch (SQLException e) {
	    }
	    return lookup(cname);
	}
	
	/**
	 * The name is resolved natively with roles excluded; a cached schema wins, then the public
	 * singleton, then a freshly interned Schema for any other non-negative number, then noSchema
	 * if the name matches it; otherwise the result is null.
	 */
	public static Schema lookup(CHAR name) {
	    Schema result = null;
	    
	        int ownerNumber = lookupOwnerNumber(name, false, false, false, null);
	        result = get(ownerNumber);
	        if (result == null) {
		    // Example: a name resolving to 57 with nothing cached yields a new Schema(name, 57)
		    // put in table, so the next lookup of 57 returns that same object.
		    if (ownerNumber >= 0) {
		        if (ownerNumber == PUBLIC_OWNER_NUMBER) {
			    result = publicSchema;
		        } else {
		            result = new Schema();
			    result.init(name, ownerNumber);
			    result.intern();
		        }
		    } else if (name.equals(noSchema.name())) {
		        result = noSchema;
		    }
	        }
	        return result;
	}
	
	public static Schema lookup(int ownerNumber) {
	    return lookup(ownerNumber, null);
	}
	
	/**
	 * When initee is given, that instance is initialized and interned instead of a new plain
	 * Schema, which lets a subclass register itself under a number.
	 */
	static Schema lookup(int ownerNumber, Schema initee) {
	    Schema result = null;
	    
	        switch (ownerNumber) {
		case DYNAMIC_OWNER_NUMBER:
		    result = dynamicSchema;
		    break;
		case NO_OWNER_NUMBER:
		    result = noSchema;
		    break;
		// The login pseudo owner is resolved natively to a name and then looked up by that name,
		// so the result is a real schema or null.
		case LOGIN_OWNER_NUMBER:
		    {
			CHAR lname = lookupName(ownerNumber, false, false, false, null);
			if (lname != null) {
			    result = lookup(lname);
			}
		    }
		    break;
		// Without a break, a non-null initee falls through the public and system cases to default,
		// so initee is filled in instead of a singleton being returned.
		case PUBLIC_OWNER_NUMBER:
		    if (initee == null) {
			result = publicSchema;
			break;
		    }
		case SYSTEM_OWNER_NUMBER:
		    if (initee == null) {
			result = systemSchema;
			break;
		    }
		default:
		    // Negative numbers not handled above return null.
		    if (ownerNumber >= 0) {
		        result = get(ownerNumber);
		        if (result == null) {
			    CHAR name = lookupName(ownerNumber, false, false,
						   false, null);
			    // If native code knows no name for the number, nothing is interned and null is
			    // returned.
			    if (name == null) {
			        return null;
			    }
			    result = (initee == null ? new Schema() : initee);
			    result.init(name, ownerNumber);
			    result.intern();
		        }
		    }
		    break;
	        }
	        
	    return result;
	}
	
	/**
	 * Dynamic is replaced by the current schema; afterwards any schema with a negative owner
	 * number is rejected, so only real owners are ever returned.
	 */
	public static Schema lookupFixed(int ownerNumber) {
	    Schema s = lookup(ownerNumber);
	    
	    if (s == dynamicSchema) {
		s = currentSchema();
	    }
	    if (s != null && s.ownerNumber < 0) {
		s = null;
	    }
	    return s;
	}
	
	public static int lookupOwnerNumber(CHAR name, boolean allowRole,
					    boolean disallowPublic,
					    boolean disallowNonRole,
					    boolean[] isRole) {
	    
	    // The name of noSchema maps to -1 without a native call; every other name goes to the
	    // native lookup with the caller's flags.
	    if (name.equals(noSchema.name())) {
		return NO_OWNER_NUMBER;
	    }
	    return lookupNumber(name, allowRole, disallowPublic,
				disallowNonRole, isRole);
	}
	
	public static int lookupOwnerNumber(String name, boolean allowRole,
					    boolean disallowPublic,
					    boolean disallowNonRole,
					    boolean[] isRole)
	    throws SQLException {
	    
	    return lookupOwnerNumber(new CHAR(name, null),
				     allowRole, disallowPublic, disallowNonRole,
				     isRole);
	}
	
	/**
	 * isRole[0] is reset first; pseudo owners map to their singleton names, subject to the flags:
	 * disallowNonRole blocks system, public and dynamic, and disallowPublic also blocks public.
	 */
	public static String lookupOwnerName(int ownerNumber, boolean allowRole,
					     boolean disallowPublic,
					     boolean disallowNonRole,
					     boolean[] isRole) {
	    String result = null;
	    if (isRole != null) {
		isRole[0] = false;
	    }
	    switch (ownerNumber) {
	      case NO_OWNER_NUMBER:
		result = noSchema.toString();
		break;
	      case SYSTEM_OWNER_NUMBER:
		if (!disallowNonRole) {
		    result = systemSchema.toString();
		}
		break;
	      case PUBLIC_OWNER_NUMBER:
		if (!disallowPublic && !disallowNonRole) {
		    result = publicSchema.toString();
		}
		break;
	      case DYNAMIC_OWNER_NUMBER:
		if (!disallowNonRole) {
		    result = dynamicSchema.toString();
		}
		break;
	      default:
		// Unknown negative numbers give null, while non-negative ones fall into the login case and
		// are named natively.
		if (ownerNumber < 0) {
		    break;
		}
		// other non-negative owner numbers are looked up like the login schema
	      case LOGIN_OWNER_NUMBER:
		{
		    CHAR cname = lookupName(ownerNumber, allowRole,
					    disallowPublic, disallowNonRole,
					    isRole);
		    if (cname != null) {
			result = cname.toString();
		    }
		}
		break;
	    }
	    return result;
	}
	
	public static Schema currentSchema() {
	    // Asks the native lookup with a null name for the current owner number and then maps it
	    // through lookup(int), so the result may be a singleton such as dynamicSchema.
	    int currentOwnerNumber = lookupNumber(null, false, false, false,
						  null);
	    return lookup(currentOwnerNumber);
	}
	
	protected static final native
	CHAR lookupName(int ownerNumber, boolean allowRole,
			boolean disallowPublic, boolean disallowNonRole,
			boolean[] isRole);
	
	private final static native
	int lookupNumber(CHAR name, boolean allowRole, boolean disallowPublic,
			 boolean disallowNonRole, boolean[] isRole);
	
	protected final static native
	int[] activeRolesFromAurora(int ownerNumber);
	
	protected final static native
	int[] activeRolesFromEnv(int ownerNumber);
	
	public CHAR name() {
	    return name;
	}
	
	/**
	 * The string form is cached only once a name is known; the key and nameless schemas get
	 * descriptive text that is not cached.
	 */
	public String toString() {
	    if (stringName == null) {
		if (this == key) {
		    return "Internal lookup key Schema";
		}
		    CHAR n = name();
		if (n == null) {
		    return "Schema number: " + ownerNumber + ", name unknown";
		}
		stringName = n.toString();
	    }
	    return stringName;
	}
	
	public int ownerNumber() {
	    return ownerNumber;
	}
	
	/**
	 * Hashing and equality use only ownerNumber, which is what lets key probe table; a subclass
	 * instance equals a plain Schema with the same number.
	 */
	public int hashCode() {
	    return ownerNumber;
	}
	
	public boolean equals(Object obj) {
	    return obj instanceof Schema && ((Schema) obj).ownerNumber == ownerNumber;
	}

	public boolean equals(int id) {
	    return id == ownerNumber;
	}
	
	protected void intern() {
	    table.put(this, this);
	}
	
	protected static Schema get(int ownerNumber) {
	    key.ownerNumber = ownerNumber;
	    return (Schema) table.get(key);
	}
	
	/**
	 * Native role lookup is tried first, and the second native source is used only when the first
	 * returns null; pseudo owners get null.
	 */
	public int[] getActiveRoles() {
	    int[] roles = null;
	    
	    if (ownerNumber >= 0) {
		roles = activeRolesFromAurora(ownerNumber);
		if (roles == null) {
		    roles = activeRolesFromEnv(ownerNumber);
		}
		return roles;
	    }
	    return null;
	}
	
	public int[] getGrantedRoles() {
	    return DbmsJava.grantedRoles(ownerNumber(), true);
	}
    
    private void clearCachedRoles() {
	cachedRoles = null;
    }

    /**
     * Clears the role cache of every interned schema, so the next hasRole call asks native code
     * again.
     */
    static void clearCachedSchemaRoles() {
	Enumeration schemas = table.keys();
	while (schemas.hasMoreElements()) {
	    ((Schema) schemas.nextElement()).clearCachedRoles();
	}
    }

    /**
     * A role number that lookupRole cannot resolve gives false without a native call.
     */
    public boolean hasRole(int role) {
	Schema r = lookupRole(role);
	if (r == null) {
	    return false;
	} else {
	    return hasRole(r);
	}
    }

    /**
     * Both true and false answers are cached per role, keyed by owner number. Example: the first
     * hasRole for role 12 calls DbmsJava.hasRole_(ownerNumber, 12) and stores the answer, and
     * later calls return the stored value.
     */
    public boolean hasRole(Schema role) {
	if (role == null) {
	    throw new IllegalArgumentException("Role is null");
	}
    systemSchema.set();
	if (cachedRoles == null) {
	    cachedRoles = new Hashtable();
	}
	// Is it in the cache?
	Boolean hasRole = (Boolean) cachedRoles.get(role);
	if (hasRole != null) {
	    return hasRole.booleanValue();
	}
	// If not, do the native call to get it.
	    boolean reallyHasRole = DbmsJava.hasRole_(ownerNumber, role.ownerNumber);
	if (reallyHasRole) {
	    cachedRoles.put(role, Boolean.TRUE);
	    return true;
	} else {
    	    cachedRoles.put(role, Boolean.FALSE);
	    return false;
	}
    }

    public boolean hasRole(String rolename) {
	// An unknown role name makes lookupRole return null, so this throws IllegalArgumentException
	// instead of returning false.
	return hasRole(lookupRole(rolename));
    }

    public static Schema lookupRole(CHAR name) {
        Schema result = null;
        // All three flags are true, so only role numbers come back; a negative result yields null
        // unless table already holds that number.
        int ownerNumber = lookupNumber(name, true, true, true, null);

        result = get(ownerNumber);
        if (result == null && ownerNumber >= 0) {
            if(ownerNumber ==  PUBLIC_OWNER_NUMBER) {
                result = publicSchema;
            } else {
                result = new Schema();
                result.init(name, ownerNumber);
                result.intern();
            }
        }
        return result;
    }

    /**
     * A cached schema is returned first; otherwise native code is asked for a role name, and null
     * means the number is not a role.
     */
    public static Schema lookupRole(int ownerNumber) {
	Schema result = get(ownerNumber);
	CHAR name;
	if (result != null) {
	    return result;
	}
	name = lookupName(ownerNumber, true, true, true, null);
	if (name == null) {
	    return null;
	}
	result = new Schema();
	result.init(name, ownerNumber);
	result.intern();
	return result;
    }

    public static Schema lookupRole(String name) {
	CHAR cname = null;
	try {
	    cname = new CHAR(name, CharacterSet.make(-1));
	} catch (SQLException e) {
	}
	return lookupRole(cname);
    }

    /** Return this schema, if this is a "normal" schema.
     */
    public Schema concreteSchema() { return this; }

    /** Is this schema a "normal" schema, that is not dynamic or "no".
     */
    public boolean isConcrete() { return true; }

    public boolean resolvesTo(Object obj) {
	return obj instanceof Schema
	    && ((Schema) obj).ownerNumber() == ownerNumber();
    }

    /**
     * Verify a login attempt.
     * @return true if the password recovered from the response is this schema's.
     */
    public boolean authenticate (byte[] esk, byte[] response)
        throws NoSuchUserException, NoAuthenticationException, BadRealmException {
        // The name is quoted so that its case is kept, matching the passphrase overload.
        return new O3Authenticate('"' + getName() + '"').authenticate(esk, response);
    }

    public boolean authenticate(String passphrase)
        throws NoSuchUserException, NoAuthenticationException {
        // quoted, so that the name keeps its case
        return new O3Authenticate('"' + getName() + '"').authenticate(passphrase);
    }

    /**
     * The string challenge-response form always fails.
     */
    public boolean authenticate(String challenge, String response)
        throws BadRealmException, NoSuchUserException { return false; }

    public Object getAttribute(String name) { return null; }

    public Enumeration getAttributeNames() { return null; }

    public String getChallenge() throws NoAuthenticationException {
        return new oracle.aurora.util.BASE64Encoder().encode
            (getChallengeBytes());
    }

    public byte[] getChallengeBytes() throws NoAuthenticationException {
        return null;
    }

    public String getChallengeType() {
        return "Oracle O3 Login";
    }

    private byte[] getEncryptedPassword() {
        // figure out what the password of the schema should be
        byte epw[] = DbmsJava._native_getEncryptedPassword(this.toString());
        return epw;
    }

    public String getName() { return toString(); }

    public Realm getRealm() { return DbmsRealm.SINGLETON; }

    /**
     * Always returns <CODE>true</CODE>.  A Oracle schema always has
     * an authentication mechanism associated with it.
     */
    public boolean isAuthenticationEnabled() { return true; }

    public boolean isMemberOf(DbmsRole role) { return hasRole(role); }

    /**
     * Verify that the specified encrypted hash matches a stored hash.
     * @param hashedPassword  a hash array that should be compared to an internally
     * stored hash
     * @return <CODE>true</CODE> if the stored hash array is the same as the specified hash;
     * <CODE>false</CODE> otherwise.
     */
    private boolean verifyOnewayHash(byte[] hashedPassword) {
        // Only the first epw.length bytes are compared; an argument shorter than that hits the
        // catch and gives false.
        byte[] epw = getEncryptedPassword();

	try {
	    for (int i = 0; i < epw.length; i++)
		if (epw[i] != hashedPassword[i])
		    return false;
	    return true;
	} catch (ArrayIndexOutOfBoundsException e) {
	    return false;
	}
    }

    public oracle.aurora.vm.Id getId() {
	return this;
    }

    public Class lookupClass(String name) throws ClassNotFoundException {
	return DbmsJava.classForNameAndSchema(name, this);
    }

    public long getNumber() {
	return ownerNumber();
    }

    public boolean inGroup(oracle.aurora.vm.Id group) {
	// The group's long number is narrowed to int and checked as a role number.
	return hasRole((int) group.getNumber());
    }

    /**
     * Public always comes first, followed by each granted role mapped through the realm; unknown
     * ids become the realm's invalid id. Example: two granted roles give an array of length 3.
     */
    public oracle.aurora.vm.Id[] getGroups() {
	int[] ints = getGrantedRoles();
	oracle.aurora.vm.Id[] ids =
	    new oracle.aurora.vm.Id[ (ints == null ? 0 : ints.length) + 1];
	ids[0] = publicSchema;
	for (int xId = 1; xId < ids.length; xId++) {
	    try {
		ids[xId] = DbmsRealm.SINGLETON.getId(ints[xId - 1]);
	    } catch (oracle.aurora.vm.IdNotFoundException ex) {
		ids[xId] = DbmsRealm.SINGLETON.invalidId();
	    }
	}
	return ids;
    }
}

package oracle.aurora.vm;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Records to support a set of locale-keyed data implemented as
 * a Hashtable of Hashtables. The master hashtable is keyed by the
 * caller's owner ID (and optional prefix) together with the Locale,
 * and its value, the second level Hashtable, is keyed by the caller's
 * class name and its value is the desired object.
 */

public final class CachedLocaleData implements CachedLocales {

    private String name;
    private CLDSharedID sharedID;

/**
 * Construct a CachedLocaleData for the calling class.
 */
    public CachedLocaleData() {
	// The owner and class name come from whoever called this constructor, not from this class, so
	// the same caller always maps to the same slot.
	Class cl = CachedLocaleData.getCallerClass();
	name = cl.getName();
	int ownerID = EnvironmentSpecific.ownerID(cl);
	// Interning makes every instance for one owner share a single CLDSharedID, which lets get and
	// put usually match the cache by reference.
	sharedID = new CLDSharedID(ownerID).intern(allSharedIDs);
    }

    /**
     * The prefix splits one owner's data into separate named sets; a null prefix behaves like the
     * no-argument constructor.
     */
    public CachedLocaleData(String prefix) {
	Class cl = CachedLocaleData.getCallerClass();
	name = cl.getName();
	int ownerID = EnvironmentSpecific.ownerID(cl);
	sharedID = new CLDSharedID(ownerID, prefix).intern(allSharedIDs);
    }

/**
 * Get the object for the given Locale from this CachedLocaleData.
 */
    public Object get(Locale loc) {
        Hashtable hash;  // The Hashtable keyed by class Name
	// The one-entry static cache is used only when both the locale and the shared ID match the
	// last lookup; otherwise the two-level table is consulted.
	if ((loc != cachedLocale && !loc.equals(cachedLocale)) ||
	    (sharedID != cachedSharedID && !sharedID.fastEquals(cachedSharedID))) {
	    // Passing false means a missing locale table stays missing, so get returns null instead of
	    // creating empty storage.
	    hash = getLocaleHashtable(loc, false);
	} else {
	    hash = cachedLocaleObjects;
	}
	// The inner table is keyed by the calling class name, so classes with the same owner share a
	// locale table but not entries.
	return (hash == null)? null : hash.get(name);
    }

/**
 * Put an object for the given Locale into this CachedLocaleData.
 */
    public Object put(Locale loc, Object obj) {
        Hashtable hash;  // The Hashtable keyed by class Name
	if ((loc != cachedLocale && !loc.equals(cachedLocale)) ||
	    (sharedID != cachedSharedID && !sharedID.fastEquals(cachedSharedID))) {
	    // Passing true guarantees a table exists, which is why the put below needs no null check.
	    hash = getLocaleHashtable(loc, true);
	} else {
	    hash = cachedLocaleObjects;
	}
	return hash.put(name, obj);
    }

/**
 * Save all data records, and free the private cache.
 */
    public static boolean saveAll(Locale loc) {
	boolean success = true;
	// Every interned shared ID is tried for the locale, and one failure does not stop the rest.
	Enumeration keys = allSharedIDs.keys();
	while (keys.hasMoreElements()) {
	    CLDSharedID key = (CLDSharedID)keys.nextElement();
	    if (!key.save(loc, cachedLocaleHashtables)) {
		success = false;
	    }
	}
	// The cache is cleared even on failure, so the next get or put looks the table up again.
	clearCache();
	return success;
    }

/**
 * Remove all data records, and free the private cache.
 */
    public static boolean removeAll(Locale loc) {
	boolean success = true;
	Enumeration keys = allSharedIDs.keys();
	while (keys.hasMoreElements()) {
	    CLDSharedID key = (CLDSharedID)keys.nextElement();
	    // The result is false if any remove failed, but every ID is still attempted.
	    if (!key.remove(loc, cachedLocaleHashtables)) {
		success = false;
	    }
	}
	clearCache();
	return success;
    }

    // last values validated and used in either get() or put()
    private static Locale cachedLocale = null;
    private static CLDSharedID cachedSharedID = null;
    private static Hashtable cachedLocaleObjects = null;

    // Get the 2nd level hashtable for the requested locale
    private Hashtable getLocaleHashtable(Locale loc, boolean create) {
	// The one-entry cache is updated only when a table is found or created, so a failed lookup
	// leaves the previous cache intact.
	Hashtable hash = sharedID.getRoot(loc, create, cachedLocaleHashtables);
	if (hash != null) {
	    cachedLocale = loc;
	    cachedSharedID = sharedID;
	    cachedLocaleObjects = hash;
	}
	return hash;
    }

    private static void clearCache() {
	cachedLocale = null;
	cachedSharedID = null;
	cachedLocaleObjects = null;
    }

    private static class CLDSharedID {
	String prefix;  // Usually null, but available to further divide the realm for a given owner
	int ownerID; // EnvironmentSpecific.ownerID(owner Class)

	CLDSharedID(int ownerID, String prefix) {
	    this.ownerID = ownerID;
	    this.prefix = prefix;
	}
	CLDSharedID(int ownerID) {
	    this.ownerID = ownerID;
	}
	public int hashCode() {
	    // With no prefix the hash is just the owner ID; it must stay consistent with fastEquals.
	    return (prefix == null) ? ownerID : prefix.hashCode() ^ ownerID;
	}
	/**
	 * Both prefixes null counts as equal, exactly one null as unequal, otherwise the prefixes are
	 * compared by string value.
	 */
	public boolean fastEquals(CLDSharedID obj) {
	    if (this == obj) { // early out
		return true;
	    }
	    if (ownerID != obj.ownerID) { // early out
		return false;
	    }
	    if (prefix == null && obj.prefix == null) {
		return true;
	    }
	    if (prefix == null || obj.prefix == null) {
		return false;
	    }
	    // The real case to inspect
	    return prefix.equals(obj.prefix);
	}
	public boolean equals(Object obj) {
	    if (this == obj) { // early out
		return true;
	    }
	    if (!(obj instanceof CLDSharedID)) {
		return false;
	    }
	    return fastEquals((CLDSharedID)obj);
	}

	// Intern these records to reduce overhead
	public CLDSharedID intern(Hashtable tab) {
	    // Returns the first registered equal record so later callers reuse it; the table maps each
	    // record to itself.
	    CLDSharedID entry = (CLDSharedID)tab.get(this);
	    if (entry != null) {
		return entry;
	    }
	    tab.put(this, this);
	    return this;
	}

// Entrypoints into CLDSharedID's secondary layer

	public Hashtable getRoot(Locale loc, boolean create, Hashtable cache) {
	    return new CLDKey(this, loc).getRoot(create, cache);
	}
	public boolean save(Locale loc, Hashtable cache) {
	    return new CLDKey(this, loc).save(cache);
	}
	public boolean remove(Locale loc, Hashtable cache) {
	    return new CLDKey(this, loc).remove(cache);
	}

	/**
	 * Class to describe a key into the main hashtable.
	 */
	private static class CLDKey {
	    CLDSharedID sharedID;
	    Locale loc;

	    CLDKey(CLDSharedID sharedID, Locale loc) {
		this.sharedID = sharedID;
		this.loc = loc;
	    }
	    public int hashCode() {
		return sharedID.hashCode() ^ loc.hashCode();
	    }
	    public boolean equals(Object obj) {
		if (this == obj) { // early out
		    return true;
		}
		if (!(obj instanceof CLDKey)) {
		    return false;
		}
		CLDKey other = (CLDKey)obj;
		if (!sharedID.fastEquals(other.sharedID)) {
		    return false;
		}
		return loc.equals(other.loc);
	    }

	    private String sharedDataName(Locale loc) {
		// Example: prefix "abc" and locale en_US give "LocaleData_abc_en_US"; with no prefix,
		// "LocaleData_en_US".
		String prefix = (sharedID.prefix == null)? "" : sharedID.prefix + "_";
		return "LocaleData_" + prefix + loc.toString();
	    }

	    public Hashtable getRoot(boolean create, Hashtable cache) {
		Hashtable hash = (Hashtable)cache.get(this);
		if (hash == null) {
		    // During HotLoader initialisation persisted data is not read, so tables are built
		    // fresh from the objects being warmed up.
		    if (!HotLoader.isIniting()) {
			hash = EnvironmentSpecific.CLDKeyGetRoot(sharedDataName(loc), sharedID.ownerID);
		    }
		    if (hash == null && create) {
			// The new table is cached only here in memory; it persists only after a later save
			// succeeds.
			hash = new Hashtable(7);
		    }
		    if (hash != null) {
			cache.put(this, hash);
		    }
		}
		return hash;
	    }

	    public boolean save(Hashtable cache) {
		boolean success = false;
		Hashtable hash = (Hashtable)cache.get(this);
		if (hash != null) {
		    // On success the entry leaves the in-memory cache, so the next getRoot reloads the
		    // persisted copy.
		    success = EnvironmentSpecific.CLDKeySave(sharedDataName(loc), sharedID.ownerID, hash);
		    if (success) {
			cache.remove(this);
		    }
		}
		return success;
	    }

	    public boolean remove(Hashtable cache) {
		// The in-memory copy is dropped only if the persistent remove succeeds.
		boolean success = EnvironmentSpecific.CLDKeyRemove(sharedDataName(loc), sharedID.ownerID);
		if (success) {
		    cache.remove(this);
		}
		return success;
	    }
	}
    }



    // Load the two global structures

    private static Hashtable cachedLocaleHashtables = new Hashtable(3);
    private static Hashtable allSharedIDs = new Hashtable();


    /**
     * Native; the constructors rely on it to return the class that invoked them.
     */
    static native Class getCallerClass();



}

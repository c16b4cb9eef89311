/*
 * Collects one entry per referenced class declaration and counts how often each class is used. The
 * table is created lazily on first access. Entries can be added one use at a time, or merged in
 * from another table or ClassRefInfo.
 */
package oracle.aurora.ncomp.jvmc;

import java.util.Enumeration;
import java.util.Hashtable;

import oracle.aurora.ncomp.java.ClassDeclaration;
import oracle.aurora.ncomp.java.Identifier;

/**
 *
 * ClassRefInfo is a repository of information relative to classes referenced by
 * the methods of a given class.
 *
 */
public class ClassRefInfo {
    /**
     * The key of this hashtable is an instance of ClassDeclaration.
     * The value of this hashtable is an instance of ClassUseInfoEntry.
     */
    private Hashtable table = null;

    /**
     * The table is created on first call. count() checks the field directly, so asking for a count
     * never allocates it.
     */
    public Hashtable getTable() {
	if (table == null) {
	    table = computeTable();
	}
	return table;
    }

    private Hashtable computeTable() {
	return new Hashtable();
    }

    protected void add(Hashtable t) {

	if (t.size() > 0) {
	    for (Enumeration e = t.elements();
		 e.hasMoreElements();) {
		add((ClassUseInfoEntry) e.nextElement());
	    }
	}
    }

    /**
     * The first use of cd creates an entry and bumps its count to 1. Later uses only increment
     * that count and keep the first call's poolIndex, name, alias and method. Two calls for the
     * same cd leave count 2.
     */
    public void add(ClassDeclaration cd, int poolIndex, Identifier name, Identifier alias, TranslatedMethod
		    method) {
	Object o = getTable().get(cd);
	ClassUseInfoEntry cui = (o != null) ? (ClassUseInfoEntry)o : new ClassUseInfoEntry(cd, poolIndex, name,
											   alias,
											   method,
											   false);
	cui.count++;
	if (o == null) {
	    getTable().put(cd, cui);
	}
    }

    /**
     * This also sets the cache flag on an entry that already exists, even one first created by the
     * plain add.
     */
    public void addInstantiatable(ClassDeclaration cd, int poolIndex, Identifier name, Identifier alias,
				  TranslatedMethod method) {
	Object o = getTable().get(cd);
	ClassUseInfoEntry cui = (o != null) ? (ClassUseInfoEntry)o : new ClassUseInfoEntry(cd, poolIndex, name,
											   alias,
											   method,
											   true);
	cui.count++;
	cui.needsInstantiatableCacheEntry = true;
	if (o == null) {
	    getTable().put(cd, cui);
	}
    }


    /**
     * An existing entry absorbs the new one: the flag is ORed and the counts are added, so 3 plus
     * 2 gives 5. An absent entry is stored as a copy that takes the incoming count.
     */
    public void add(ClassUseInfoEntry entry) {
	ClassDeclaration cd = entry.clazz;
	Object ob =  getTable().get(cd);
	ClassUseInfoEntry cui = (ob != null) ? ((ClassUseInfoEntry)ob).merge(entry)
	    : entry.cloneClassUseInfoEntry();
	if (ob == null) {
	    cui.count = entry.count;
	    getTable().put(cd, cui);
	}
    }

    public int count() {
	return (table == null) ? 0
	    : getTable().size();
    }

    public String statistics() {
	return "classes referenced: "+count()+".";
    }

    /**
     * A null or empty ClassRefInfo is skipped, so this table is not created just to merge nothing.
     */
    public void add(ClassRefInfo cri) {
	if (cri != null && cri.count() > 0) {
	    add(cri.getTable());
	}
    }
}

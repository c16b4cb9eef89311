package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.ClassDeclaration;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.tree.Syntax;

/**
 *
 * class ClassUseInfoEntry contains information about a class use, i.e., a
 * class object is obtained.
 *
 * @see oracle.aurora.ncomp.jvmc.ClassRefInfo
 */
class ClassUseInfoEntry {
    ClassDeclaration clazz;
    int poolIndex;
    Identifier name;
    Identifier alias;
    TranslatedMethod method;
    int count;
    boolean needsInstantiatableCacheEntry = false;
    int instantiatableCache;	// allocated instantiation cache slot

    ClassUseInfoEntry(ClassDeclaration clazz, int poolIndex, Identifier name, Identifier alias, TranslatedMethod
		      method, boolean needsInstantiatableCacheEntry) {
	this.clazz = clazz;
	this.poolIndex = poolIndex;
	this.name = name;
	this.alias = alias;
	this.method = method;
	this.needsInstantiatableCacheEntry = needsInstantiatableCacheEntry;
    }

    ClassUseInfoEntry cloneClassUseInfoEntry() {
	// The copy starts with count 0; add(ClassUseInfoEntry) gives the copy it stores the entry's
	// count. instantiatableCache is not copied.
	return new ClassUseInfoEntry(clazz, poolIndex, name, alias, method, needsInstantiatableCacheEntry);
    }

    ClassUseInfoEntry merge(ClassUseInfoEntry cui) {
	// The flag is sticky: once either side needs the cache, the merged entry needs it.
	needsInstantiatableCacheEntry = this.needsInstantiatableCacheEntry
	    || cui.needsInstantiatableCacheEntry;
	this.count += cui.count;
	return this;
    }

    public Syntax translate(Translator trans) {
	return new ClassObjectGetterBuilder(this, trans).make();
    }

    public void allocateCache(InlineCache cache){
	// The slot is set only for flagged entries; otherwise instantiatableCache stays 0.
	if (needsInstantiatableCacheEntry) {
	    instantiatableCache = cache.allocateInstantiationCache();
	}
    }
}

/*
 * Records one use of a field and lazily assigns it an inline cache slot for static access. For a
 * BinaryTranslatedClass, the slot is recorded in the class's Java constant pool under this entry's
 * pool index, so entries with the same pool index end up sharing one slot.
 */
package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;

class FieldUseInfoEntry extends MemberUseInfoEntry {

    /**
     * -1 means not yet computed; the first caller's translatedClass decides the index, and later
     * calls return it whatever class they pass.
     */
    int getCacheIndex(TranslatedClass translatedClass) {
	if (cacheIndex == -1) {
	    cacheIndex = computeCacheIndex(translatedClass);
	}

	return cacheIndex;
    }

    
    /**
     * For a binary class, reuses the index already stored at poolIndex and allocates a new slot
     * only when the pool holds -1, then writes the result back. Other classes get a fresh slot on
     * every computation.
     */
    private int computeCacheIndex(TranslatedClass translatedClass) {
	TranslatedClass tc = translatedClass;
	if ((tc != null) && (tc instanceof BinaryTranslatedClass)) {
	    JavaConstantPool cpool = ((BinaryTranslatedClass)tc).getJavaConstantPool();
	    int cacheIndex = cpool.getInlineCacheIndex(poolIndex);
	    if (cacheIndex == -1) {
		cacheIndex = translatedClass.getInlineCache().allocateStaticAccessorCache();
	    }
	    cpool.setInlineCacheIndex(poolIndex, cacheIndex);
	    return cacheIndex;
	}

	return translatedClass.getInlineCache().allocateStaticAccessorCache();
    }


    FieldUseInfoEntry(FieldDefinition field, int poolIndex, Identifier alias, Identifier name, 
		      TranslatedMethod containingTranslatedMethod) {
	super(field, poolIndex, alias, name, containingTranslatedMethod);
    }

    /**
     * -1 marks an index not yet computed.
     */
    int cacheIndex = -1;

}

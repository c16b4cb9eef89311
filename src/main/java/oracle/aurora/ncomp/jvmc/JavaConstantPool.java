package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.BinaryConstantPool;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.FieldDefinition;

/**
 * The constant pool of a translated binary class as the translation uses it: each constant
 * resolved once (the member a field or method reference names, the declaration a class names),
 * and, per entry, the slot of the class's inline cache that the generated code keeps it in.
 */
public class JavaConstantPool {

    private BinaryConstantPool binaryConstantPool;
    private Environment env;
    private Object[] constants;
    private int[] inlineCacheIndexes;

    public JavaConstantPool(BinaryConstantPool binaryConstantPool, Environment env) {
	this.binaryConstantPool = binaryConstantPool;
	this.env = env;
	int n = binaryConstantPool.size();
	constants = new Object[n];
	inlineCacheIndexes = new int[n];
	// -1: no cache slot yet
	for (int i = 0; i < n; i++)
	    inlineCacheIndexes[i] = -1;
    }

    public BinaryConstantPool getBinaryConstantPool() {
	return binaryConstantPool;
    }

    public int getConstantType(int index) {
	return binaryConstantPool.getConstantType(index);
    }

    /**
     * The constant, resolved on first use (see BinaryConstantPool.getConstant).
     */
    public Object getConstant(int index) {
	if (constants[index] == null)
	    constants[index] = binaryConstantPool.getConstant(index, env);
	return constants[index];
    }

    /**
     * The member a field or method reference names, when it has the modifiers (M_STATIC for
     * getstatic and invokestatic); null when it has not.  Other constants as getConstant gives
     * them.
     */
    public Object getConstant(int index, int modifiers) {
	Object constant = getConstant(index);
	if (constant instanceof FieldDefinition
	    && (((FieldDefinition) constant).getModifiers() & modifiers) != modifiers)
	    return null;
	return constant;
    }

    public int getInlineCacheIndex(int index) {
	return inlineCacheIndexes[index];
    }

    public void setInlineCacheIndex(int index, int cacheIndex) {
	inlineCacheIndexes[index] = cacheIndex;
    }
}

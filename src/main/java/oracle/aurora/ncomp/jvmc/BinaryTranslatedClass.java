package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.BinaryClass;

/**
 * A translated class read from a class file: its methods are translated from their byte code,
 * whose constants come from the class's constant pool.
 */
public class BinaryTranslatedClass extends TranslatedClass {

    private JavaConstantPool javaConstantPool = null;

    public BinaryTranslatedClass(BinaryClass bc, TranslationEnvironment env) {
	super(bc);
	if (bc.getConstants() != null)
	    javaConstantPool = new JavaConstantPool(bc.getConstants(), env);
    }

    public JavaConstantPool getJavaConstantPool() { return javaConstantPool; }
}

/*
 * Extends the method information with C-side types. During construction, the Java return type and
 * each argument type are mapped through EoType.type and stored beside the Java ones, so all of
 * them are available once the object exists.
 */
package oracle.aurora.ncomp.jasper.binary.test;

import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.jvmc.EoType;

//
// Method info extended with the C-side return and argument types
//

class AugmentedMethodInfo extends MethodInfo {
    private Type CReturnType = null;
    public void setCReturnType(Type cReturnType) {
	CReturnType = cReturnType;
    }
    public Type getCReturnType() {
	return CReturnType;
    }
    private Type[] CArgTypes = null;
    public void setCArgTypes(Type[] cArgTypes) {
	CArgTypes = cArgTypes;
    }
    public Type[] getCArgTypes() {
	return CArgTypes;
    }
    AugmentedMethodInfo(FieldDefinition f) {
        super(f);
        setCReturnType(EoType.type(getReturnType()));
	// The array is sized from the number of argument names, so getArgTypes must have at least that
	// many entries, one per name in the same order.
	Type[] t = new Type[getArgNames().length];
	for (int i = 0, ui = t.length; i < ui; i++) {
	    t[i] = EoType.type(getArgTypes()[i]);
	}
	setCArgTypes(t);
    }
}

package oracle.aurora.ncomp.java;

/**
 * The type of a method: its return type and argument types.
 */

public
class MethodType extends Type {
    protected Type returnType;
    protected Type argTypes[];

    MethodType(String typeSig, Type returnType, Type argTypes[]) {
	super(TC_METHOD, typeSig);
	this.returnType = returnType;
	this.argTypes = argTypes;
    }

    public Type getReturnType() {
	return returnType;
    }

    public Type[] getArgumentTypes() {
	return argTypes;
    }

    /** "int id(String, int)", without the return type unless ret is set. */
    public String typeString(String id, boolean abbrev, boolean ret) {
	StringBuffer s = new StringBuffer();
	if (ret) {
	    s.append(returnType.typeString("", abbrev, ret)).append(" ");
	}
	s.append(id).append("(");
	for (int i = 0; i < argTypes.length; i++) {
	    if (i > 0) {
		s.append(", ");
	    }
	    s.append(argTypes[i].typeString("", abbrev, ret));
	}
	return s.append(")").toString();
    }
}

package oracle.aurora.ncomp.jasper.binary.test;

import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.IdentifierExpression;

//
// What a stub needs to know of a method: its return type, and its
// arguments as types, as names and as expressions naming them.
//

class MethodInfo {
    private Type returnType;
    public Type getReturnType() {
	return returnType;
    }
    private Type[] argTypes;
    public Type[] getArgTypes() {
	return argTypes;
    }
    private Identifier[] argNames;
    public Identifier[] getArgNames() {
	return argNames;
    }
    private Expression[] argExprs;
    public Expression[] getArgExprs() {
	return argExprs;
    }
    /**
     * A class file keeps no argument names, so the arguments are named
     * by position: arg0, arg1, ...
     */
    MethodInfo(FieldDefinition f) {
	returnType = f.getType().getReturnType();
	argTypes = f.getType().getArgumentTypes();
	argNames = new Identifier[argTypes.length];
	argExprs = new Expression[argTypes.length];
	for (int i = 0, ui = argTypes.length; i < ui; i++) {
	    argNames[i] = Identifier.lookup("arg" + i);
	    argExprs[i] = new IdentifierExpression(0, argNames[i]);
	}
    }
}

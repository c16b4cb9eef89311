package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.java.Identifier;

/**
 * A hygienic name: a variable introduced by a macro.  It can be renamed (changeName) so that it
 * does not capture or shadow a name of the code around it; getId gives the current name.
 */

public
class IdentifierExpressionClosure extends IdentifierExpression {
    public IdentifierExpressionClosure(String name) {
	super(0, Variable.makeNew(name));
    }

    /** The current name. */
    public Identifier getId() {
	return ((Variable)id).publicName();
    }

    /** Give this name a new suffix. */
    public void changeName() {
	((Variable)id).changeName();
    }

    /** Reified form: a new hygienic name with the current name. */
    public Expression constructor() {
	return makeConstructorCall(Syntax.make(getId().toString()));
    }

    /** The number of hygienic names made so far. */
    public static int getInstanceCount() {
	return Variable.getInstanceCount();
    }
}

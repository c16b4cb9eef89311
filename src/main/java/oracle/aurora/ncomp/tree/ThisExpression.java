/*
 * Expression node for this that prints just the keyword.
 */
package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.SourcePrintStream;

/**
 * The expression "this".
 */

public
class ThisExpression extends Expression {
    public ThisExpression(int where) {
	// It is typed as the general object type, not as the class the expression appears in.
	super(THIS, where, Type.tObject);
    }

    public void print(SourcePrintStream out) {
	out.print("this");
    }
}

/*
 * Node for a break statement with an optional label; a null label prints a bare break;, and the
 * node reifies to a constructor call.
 */
package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.javac.SourcePrintStream;

/**
 * break; or break label;
 */

public
class BreakStatement extends Statement {
    Identifier lbl;

    public BreakStatement(int where, Identifier lbl) {
	super(BREAK, where);
	this.lbl = lbl;
    }

    public void print(SourcePrintStream out) {
	super.print(out);
	out.print((lbl == null) ? "break;" : "break " + lbl + ";");
    }

    public Expression constructor() {
	// The label, possibly null, is wrapped into the constructor call, which the statement base
	// then completes.
	return super.constructor(makeConstructorCall(IntExpression.zero, Syntax.make(lbl)));
    }
}

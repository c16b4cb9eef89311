/*
 * Represents a continue statement with an optional target label, printed back as Java and reified
 * as a constructor call with zero as the position.
 */
package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.javac.SourcePrintStream;

/**
 * continue; or continue label;
 */

public
class ContinueStatement extends Statement {
    Identifier lbl;

    public ContinueStatement(int where, Identifier lbl) {
	super(CONTINUE, where);
	this.lbl = lbl;
    }

    public void print(SourcePrintStream out) {
	super.print(out);
	// A null label prints the bare form "continue;", while a label outer prints "continue outer;".
	out.print((lbl == null) ? "continue;" : "continue " + lbl + ";");
    }

    public Expression constructor() {
	return super.constructor(makeConstructorCall(IntExpression.zero, Syntax.make(lbl)));
    }
}

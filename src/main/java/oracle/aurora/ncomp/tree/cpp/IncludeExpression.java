/*
 * Represents an include whose target is an arbitrary expression rather than an identifier, printed
 * only when that expression is set.
 */
package oracle.aurora.ncomp.tree.cpp;

import oracle.aurora.ncomp.javac.SourcePrintStream;
import oracle.aurora.ncomp.tree.Expression;

/**
 * This class defines a #include declaration whose file is given by an expression.
 */

public
class IncludeExpression extends Directive {
    private Expression expr;

    public IncludeExpression(String f, Expression expr) {
	super(f);
	this.expr = expr;
    }

    public void setExpr(Expression expr) {
	this.expr = expr;
    }

    public Expression getExpr() {
	return expr;
    }
    
    public void print(SourcePrintStream o) {
	super.print(o);
	if (expr!=null) {
	    o.indent();
	    // The expression is written through its string conversion with no quotes or .h added,
	    // unlike Include.
	    o.print("#include " + expr);
	}
    }

}

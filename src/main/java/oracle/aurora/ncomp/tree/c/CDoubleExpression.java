package oracle.aurora.ncomp.tree.c;

import oracle.aurora.ncomp.javac.SourcePrintStream;
import oracle.aurora.ncomp.tree.DoubleExpression;

/**
 * A double literal as C writes it: no suffix, and infinities and NaN as divisions.
 */

public
class CDoubleExpression extends DoubleExpression {
    public CDoubleExpression(int where, double value) {
	super(where, value);
    }

    public void print(SourcePrintStream out) {
	double d = doubleValue();
	if (Double.isNaN(d)) {
	    out.print("(0.0/0.0)");
	} else if (Double.isInfinite(d)) {
	    out.print((d > 0) ? "(1.0/0.0)" : "(-1.0/0.0)");
	} else {
	    out.print(Double.toString(d));
	}
    }
}

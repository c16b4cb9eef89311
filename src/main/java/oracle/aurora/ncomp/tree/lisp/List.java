package oracle.aurora.ncomp.tree.lisp;

import oracle.aurora.ncomp.javac.SourcePrintStream;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.Syntax;
import oracle.aurora.ncomp.tree.SyntaxWalker;

/**
 * A Lisp list, as a chain of cons cells: car is an element, cdr the rest of the list (null at
 * the end).  It prints as (a b c).
 */

public
class List extends Syntax {
    private Syntax car;
    private List cdr;

    public List(Syntax car, List cdr) {
	this.car = car;
	this.cdr = cdr;
    }

    public List(Syntax car) {
	this(car, null);
    }

    /** The list with x in front of this one. */
    public List cons(Syntax x) {
	return new List(x, this);
    }

    /** The list of the elements, null when there are none. */
    public static List make(Syntax elements[]) {
	List l = null;
	for (int i = elements.length; --i >= 0; ) {
	    l = new List(elements[i], l);
	}
	return l;
    }

    public void print(SourcePrintStream out) {
	out.print("(");
	for (List l = this; l != null; l = l.cdr) {
	    if (l != this) {
		if (l.car == null || Expression.fits(out, l.car, 1)) {
		    out.print(" ");
		} else {
		    out.indent();
		}
	    }
	    if (l.car == null) {
		out.print("()");
	    } else {
		l.car.print(out);
	    }
	}
	out.print(")");
    }

    public void traverse(SyntaxWalker w) {
	super.traverse(w);
	car = w.follow(car);
	if (cdr != null) {
	    cdr.traverse(w);
	}
    }
}

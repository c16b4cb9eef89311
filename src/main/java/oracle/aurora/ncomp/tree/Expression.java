package oracle.aurora.ncomp.tree;

import java.io.OutputStream;
import java.util.Hashtable;

import oracle.aurora.ncomp.asm.Assembler;
import oracle.aurora.ncomp.asm.Label;
import oracle.aurora.ncomp.java.CompilerError;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.SourcePrintStream;

/**
 * An expression.  It prints as Java: an operand prints in parentheses when its operator binds
 * less tightly than its place needs (see opPrecedence).  evaluate() folds an expression whose
 * operands are literals into a literal.
 */

public
class Expression extends Node {
    protected Type type;

    protected Expression(int op, int where, Type type) {
	super(op, where);
	this.type = type;
    }

    public boolean isConstant() {
	return false;
    }

    /** Is this the literal i? */
    public boolean equals(int i) {
	return false;
    }

    /** The value of a literal. */
    public Object getValue() {
	return null;
    }

    /** The value of this expression folded as far as its literal operands allow. */
    public Expression evaluate() {
	return this;
    }

    /** The type this expression names, when it is used as a type. */
    public Type toType(Environment env, Context ctx) {
	env.error(where, "invalid.type.expr");
	return Type.tError;
    }

    /*
     * Checking, inlining and code generation: only the nodes that implement them support them.
     */
    public long checkValue(Environment env, Context ctx, long vset, Hashtable exp) {
	throw new CompilerError("checkValue");
    }

    public ConditionVars checkCondition(Environment env, Context ctx, long vset, Hashtable exp) {
	throw new CompilerError("checkCondition");
    }

    public Expression inlineValue(Environment env, Context ctx) {
	return this;
    }

    public Expression copyInline(Context ctx) {
	return (Expression)clone();
    }

    public int costInline(int thresh) {
	return 1;
    }

    public void codeValue(Environment env, Context ctx, Assembler asm) {
	throw new CompilerError("codeValue");
    }

    void codeBranch(Environment env, Context ctx, Assembler asm, Label lbl, boolean whenTrue) {
	throw new CompilerError("codeBranch");
    }

    /*
     * Printing.
     */

    /** How tightly this expression binds (opPrecedence of its operator). */
    int precedence() {
	return (op < opPrecedence.length) ? opPrecedence[op] : 16;
    }

    /**
     * Print an operand that needs at least the given precedence, in parentheses when it binds
     * less tightly.
     */
    static void print(SourcePrintStream out, Expression e, int level) {
	boolean parens = e.precedence() < level;
	int outer = out.getPrecedenceLevel();
	out.setPrecedenceLevel(parens ? 0 : level);
	if (parens) {
	    out.print("(");
	}
	e.print(out);
	if (parens) {
	    out.print(")");
	}
	out.setPrecedenceLevel(outer);
    }

    /** Print an expression between a prefix and a suffix, such as "while (" and ")". */
    public static void print(SourcePrintStream out, Expression e, String prefix, String suffix) {
	out.print(prefix);
	print(out, e, 0);
	out.print(suffix);
    }

    /**
     * Print a list of expressions separated by commas, starting a new line before an element
     * that does not fit on the current one.
     */
    static void print(SourcePrintStream out, Expression a[]) {
	out.pushIndent();
	for (int i = 0; i < a.length; i++) {
	    if (i > 0) {
		if (fits(out, a[i], 2)) {
		    out.comma();
		} else {
		    out.print(",");
		    out.indent();
		}
	    }
	    print(out, a[i], opPrecedence[ASSIGN]);
	}
	out.popIndent();
    }

    /**
     * Does s, printed after extra more columns, fit on the rest of the line?  It is printed to
     * a measure that gives up at the end of the line, so this costs at most a line of output.
     */
    public static boolean fits(SourcePrintStream out, Syntax s, int extra) {
	final int room = out.columnsAvailable() - extra;
	OutputStream measure = new OutputStream() {
	    int n = 0;
	    public void write(int b) {
		if (++n >= room || b == '\n') {
		    throw new NoRoom();
		}
	    }
	};
	try {
	    s.print(new SourcePrintStream(measure));
	    return room > 0;
	} catch (NoRoom full) {
	    return false;
	}
    }

    /* Thrown by the measure of fits when the line is full. */
    private static class NoRoom extends RuntimeException {
    }

    public void print(SourcePrintStream out) {
	out.print(opNames[op]);
    }

    public Syntax traverseInstance(SyntaxWalker w) {
	Syntax s = w.instanceToTraverse(this);
	s.traverse(w);
	return s;
    }
}

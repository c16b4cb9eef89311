package oracle.aurora.ncomp.tree;

import java.util.Hashtable;

import oracle.aurora.ncomp.asm.Assembler;
import oracle.aurora.ncomp.asm.Label;
import oracle.aurora.ncomp.java.ClassDefinition;
import oracle.aurora.ncomp.java.CompilerError;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.SourcePrintStream;
import oracle.aurora.ncomp.tree.documentation.Documentation;

/**
 * A statement.
 */

public
class Statement extends Node
{
    public static final long DEAD_END = 0x8000000000000000L;

    /**
     * The labels attached to this statement, if any.
     */
    protected Identifier[] labels = null;
    /** set label array */
    public void setLabels(Identifier[] labels) {
	this.labels = labels;
    }
    /** get label array */
    public Identifier[] getLabels() {
	return labels;
    }

    /**
     * A possible documentation comment.
     */
    private Documentation documentation = null;
    /** set documentation */
    public void setDocumentation(Documentation documentation) {
	this.documentation = documentation;
    }
    /** get documentation */
    public Documentation getDocumentation() {
	return documentation;
    }
    
    /**
     * Constructor
     */
    protected Statement(int op, int where) {
	super(op, where);
    }
    protected Statement(int op) {
	super(op, 0);
    }
    /**
     * Set the label.
     */
    public void setLabel(Environment env, Expression e) {
	if (e.op == IDENT) {
	    if (labels == null) labels = new Identifier[1];
	    else {
		Identifier[] tlabels = new Identifier[labels.length+1];
		System.arraycopy(labels, 0, tlabels, 1, labels.length);
		labels = tlabels;
	    }
	    labels[0] = ((IdentifierExpression)e).id;
	} else {
	    env.error(e.where, "invalid.label");
	}
    }
    /** make a statement with some labels */
    public Statement addLabels(Identifier[] labels) {
	this.labels = labels;
	return this;
    }
    /**
     * Check a method body.
     */
    public long checkMethod(Environment env, Context ctx, long vset, Hashtable exp) {
	vset = check(env, ctx, vset, exp);
	if (!ctx.field.getType().getReturnType().isType(TC_VOID) && 
	    (vset & DEAD_END) == 0) {
	    env.error(ctx.field.getWhere(), "return.required.at.end", ctx.field);
	}
	return vset;
    }
    /**
     * Check this statement. <code>vset</code> denotes the variables
     * that have been assigned. Result is a new vset.
     */
    long checkDeclaration(Environment env, Context ctx, long vset, int mod, Type t, Hashtable exp) {
	throw new CompilerError("checkDeclaration");
    }
    long check(Environment env, Context ctx, long vset, Hashtable exp) {
	throw new CompilerError("check");
    }
    /**
     * Check if this statement can be reached.
     */
    long reach(Environment env, long vset) {
	if ((vset & DEAD_END) != 0) {
	    if (env.warnings()) {
		env.error(where, "stat.not.reached");
	    }
	    vset &= ~DEAD_END;
	}
	return vset;
    }
    /**
     * Inline. Return the inlined form (return this if inlining is not
     * possible).
     */
    public Statement inline(Environment env, Context ctx) {
        return this;
    }
    /**
     * Clean up.
     */
    public Statement eliminate(Environment env, Statement tail) {
        if (tail != null && labels != null) {
            // Can't incorporate the tail into the body.
            // If the body has a label, add a comp stat
            // and attach the labels to it.
            Statement[] bodyStats = { tail };
            tail = new CompoundStatement(where, bodyStats);
            tail.labels = labels;
        }
        return tail;
    }
    /**
     * Code - following is only a default routine ; if a concrete instance of this class
     * requires it, its definition will override this abstract routine
     */
    public void code(Environment env, Context ctx, Assembler asm) {
	throw new CompilerError("code");
    }
    /**
     * Code finally clauses
     */
    void codeFinally(Environment env, Context ctx, Assembler asm, Context exit, Type rettype) {
	Integer retpc = null;
	int pop = 0;	
	int noFinish = 0;

	// Don't bother if there is nothing to be done
	loop:
	for (Context c = ctx ; (c != null) && (c != exit) ; c = c.prev) {
	    if (c.node != null) {
		switch (c.node.op) {
		case SYNCHRONIZED:
		    pop = 1;
		    break;
		case FINALLY:
		    pop = 1;
		    if (!((FinallyStatement)c.node).finallyFinishes) {
			// if no finishing, it had better
			// be the last one
			noFinish = 1;
			break loop;
		    }		    
		    break;
		}
	    }
	} 

	if (pop == 0) {
	    return;
	}


	if (rettype != null) {
	    ClassDefinition c = ctx.field.getClassDefinition();

	    if (noFinish == 0) {
		LocalField f = new LocalField(where, c, 0, rettype, null);
		retpc = new Integer(ctx.declare(env, f));
		asm.add(where, opc_istore + rettype.getTypeCodeOffset(), retpc);
	    } else {
		// The finally block does not finish, so the pending
		// return value is discarded.
		switch (rettype.getTypeCode()) {
		case TC_DOUBLE:
		case TC_LONG:
		    asm.add(where, opc_pop2);
		    break;
		case TC_VOID:
		    break;
		default:
		    asm.add(where, opc_pop);
		    break;
		}
	    }
	}

	loop:
	for (Context c = ctx ; (c != null) && (c != exit) ; c = c.prev) {
	    if (c.node != null) {
		switch (c.node.op) {
		case SYNCHRONIZED:
		    asm.add(where, opc_jsr, ((CodeContext)c).contLabel);
		    break;
		case FINALLY:
		    FinallyStatement fin = (FinallyStatement)c.node;
		    Label fLbl = ((CodeContext)c).contLabel;
		    if (!fin.finallyFinishes) {
			// jump to the finally block (one way trip)
			asm.add(where, opc_goto, fLbl);
			// If there is no finishing, finally can't fall through,
			// so the rest will not run.
			// Skip the rest; there's nothing to do.
			break loop;
		    } else {
			asm.add(where, opc_jsr, fLbl);
		    }
		    break;
		}
	    }
	}

	// Restore the saved return value, if one was stored.
	if (retpc != null) {
	    asm.add(where, opc_iload + rettype.getTypeCodeOffset(), retpc);
	}
    }
    /**
     * Does this contain the specified label?
     */
    public boolean hasLabel(Identifier label) {
	if (labels != null) {
	    for (int i = labels.length; --i >= 0;) {
		if (labels[i].equals(label)) {
		    return true;
		}
	    }
	}
	return false;
    }

    /**
     * Is the first thing a constructor invocation?
     */
    public boolean firstConstructor() {
	return false;
    }

    /**
     * Return an inlined copy of this statement.
     */
    public Statement copyInline(Context ctx, boolean valNeeded) {
	return (Statement)clone();
    }

    /**
     * The cost of inlining this statement.
     */
    public int costInline(int thresh) {
	return thresh;
    }

    /**
     * Print.
     */
    public void print(SourcePrintStream stream) {
	print(this, stream);
    }

    // some common pieces of code all statements print, to handle
    // things such as labels.  This is called by subclasses during
    // the print method, to handle the initial prefix.
    public static void print(Statement statement, SourcePrintStream stream) {
	if (statement.documentation != null) {
	    statement.documentation.print(stream);
	    stream.indent();
	}
	statement.print_labels(stream);
    }

    private void print_labels(SourcePrintStream stream) {
	if (labels != null) {
	    for (int i = 0; i < labels.length; i++) {
		if (i > 0) stream.indent();
		stream.print(labels[i] + ":");
	    }
	}
    }

    protected static void print_trailingStatement(SourcePrintStream stream, Statement s) {
	if (s != null) {
	    s.print_asTrailing(stream); 
	} else { 
	    stream.print(";");
	}
    } 
    
    protected void print_asTrailing(SourcePrintStream stream) {
	stream.pushIndent();
	stream.indent();
	print(stream);
	stream.popIndent();
    }

    /**
     * Should this statment be printed in multiple lines?
     */
    public boolean isMultiLine(SourcePrintStream stream) {
	return true;
    }

    /**
     * is this a decl statement ?
     */
     public boolean isDeclStatement() {
	 return false;
     }

    /**
     * Should open brace to a statement be on seperate line or following? 
     */     
    public static boolean KRStyleOpenBrace = true;
    /**
     * Can -this- statment be elided from method or initializer printout?
     */
    public boolean isVisible() { return(true); }
    /**
     * Is this a Splicer?
     */
    public boolean isSplicer() { return(false); }
    /**
     * Wrap the constructor expression with a call adding any labels we have
     */
    public Expression constructor(Expression print) {
	if (labels == null) return print;
	else {
	    Expression[] args = { Syntax.make(labels) };
	    return new MethodExpression(0, print,
					Identifier.lookup("addLabels"),
					args);
	}
    }
    public void traverse(SyntaxWalker w) {
	super.traverse(w);
	labels = (Identifier[])w.follow(labels);
	documentation = (Documentation)w.follow(documentation);
    }
    public Syntax traverseInstance(SyntaxWalker w) {
	Syntax replace = w.instanceToTraverse(this);
	replace.traverse(w);
	return replace;
    }
}

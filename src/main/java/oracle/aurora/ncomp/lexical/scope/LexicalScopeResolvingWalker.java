package oracle.aurora.ncomp.lexical.scope;

import java.util.Enumeration;

import oracle.aurora.ncomp.java.AmbiguousField;
import oracle.aurora.ncomp.java.ClassNotFound;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.tree.ArrayAccessExpression;
import oracle.aurora.ncomp.tree.AssignExpression;
import oracle.aurora.ncomp.tree.CastExpression;
import oracle.aurora.ncomp.tree.CheckContext;
import oracle.aurora.ncomp.tree.Context;
import oracle.aurora.ncomp.tree.DeclarationStatement;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.ExpressionStatement;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.LocalField;
import oracle.aurora.ncomp.tree.NaryExpression;
import oracle.aurora.ncomp.tree.NewArrayExpression;
import oracle.aurora.ncomp.tree.NewInstanceExpression;
import oracle.aurora.ncomp.tree.Node;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.UnaryExpression;
import oracle.aurora.ncomp.tree.VarDeclarationStatement;
import oracle.aurora.ncomp.tree.walkers.DefaultWalker;

/**
 *  A tree walker that resolves lexical scopes in a function <p>
 *
 *   @see        oracle.aurora.ncomp.lexical.scope.LexicalScopeDefiningWalker
 */

public class
LexicalScopeResolvingWalker  extends DefaultWalker {

    // the context that resolves names within this scope
    private Context ctx = null;

    public void setCtx( Context ctx ) {
	this.ctx = ctx ;
    }

    public Context getCtx() {
	return ctx;
    }

    // For type lookups also
    private Environment env = null;

    public void setEnv( Environment env ) {
	this.env = env ;
    }

    public Environment getEnv() {
	return env;
    }

    protected
    LexicalScopeResolvingWalker(LexicalScopeResolvingWalker walker, Statement statement) {
	super(); 
	// The nested context is chained to the parent's context, giving block scoping: names declared
	// here do not leak to the parent walker.
	ctx = new CheckContext(walker.ctx, statement);
	// copy the environment for type lookups from the environment in parent walker
	env = walker.env;
    }

    public
    LexicalScopeResolvingWalker(Environment env, FieldDefinition field) {
	super();
	// Root scope for one field; every spawned walker chains back to this context.
	ctx = new Context(field);
	this.env = env;
    }

    public 
    LexicalScopeResolvingWalker spawn(Statement statement) { 
	return new LexicalScopeResolvingWalker(this, statement); 		
    }

    /*
     * We are only interested in methods
     *
     */
		
    public FieldDefinition 
    inspect( FieldDefinition f ) {
	// Non-methods and null are returned untouched; only method bodies have scopes to resolve.
	if (f == null || !f.isMethod()) 
	    return f;
			
	FieldDefinition fd = f;
			
	if ( fd == null ) 
	    return f ;
			
	if ( fd instanceof SourceField ) {
	    SourceField sf = (SourceField) fd;
	    Node n = fd.getValue();	    
	    // A method whose value is not a Statement (for example one with no body) is left as it is.
	    if (n == null || !(n instanceof Statement))
		return fd;
	    Statement stmt = (Statement) n;
	    // it must be a method field
	    // put declared arguments also in the local context
	    for (Enumeration e = sf.getArgs().elements(); e.hasMoreElements();) {
		LocalField lf = (LocalField) e.nextElement();
		// Arguments are declared before the body is walked, so references in the body resolve to
		// them.
		ctx.declare(this.env,lf);
	    }
	    // now follow up on the declaration statements themselves
	    follow(stmt);
	} 
	return f;
    }
		


    /*
     * Variable declarations are registered in the current scope;
     * other statements, except expression statements, are walked
     * in a nested scope
     *
     */

    public Statement
    follow( Statement statement ) {
	Statement stmt = statement;
	if (stmt == null) 
	    return statement;
	// A declaration statement does not open a scope: each variable is declared into the current
	// context, so later siblings in the same block can see it.
	if (stmt instanceof DeclarationStatement) {
	    DeclarationStatement declStmt = (DeclarationStatement) stmt;
	    Statement []stmts = declStmt.getStatements();
	    for (int i=0;i<stmts.length;i++) {
		Statement s = stmts[i];
		if (s != null && (s instanceof VarDeclarationStatement))
		    {
			VarDeclarationStatement vds = (VarDeclarationStatement) s;
			// make a local field that is defined in this scope using the DeclarationStatement
			declare(declStmt.getType(), vds);
		    }
		follow(s);
	    }
	    return declStmt;
	} else if (stmt instanceof ExpressionStatement) {
	    // Expression statements are walked in place, without a nested scope.
	    return super.follow((ExpressionStatement)stmt);
	} else if (statement != null) {
	    // use spawned walker on this one
	    statement.traverse(new LexicalScopeDefiningWalker(this, statement));
	    return statement;
	} else  {
	    return statement;
	}
    }

    // find the declared name, skipping the initializer and array accesses
    protected Expression
    declarator(Expression type, VarDeclarationStatement vds) {
	// Strips an initializer and array brackets to reach the name: for "a[] = x" it takes the left
	// side "a[]", then follows getRight() to "a".
	Expression assExp = vds.getExpr();
	if (assExp != null && (assExp instanceof AssignExpression)) {
	    // get the left object
	    assExp = ((AssignExpression) assExp).getLeft();
	}
	// nested arrays
	while (assExp != null && (assExp instanceof ArrayAccessExpression)) {
	    assExp = ((ArrayAccessExpression) assExp).getRight();
	}
	return assExp;
    }

    protected LocalField
    declare(Expression type, VarDeclarationStatement vds) {
	LocalField lf = null;
	Expression assExp = declarator(type, vds);
	// Only a plain identifier yields a local field; any other declarator shape returns null and
	// nothing is declared.
	if (assExp != null && (assExp instanceof IdentifierExpression)) {
	    lf = makeLocalField(type, ((IdentifierExpression)assExp).getId());				 
	    getCtx().declare(this.getEnv(),lf);
	    // the value of lf is vds
	    lf.setValue((Node)vds);
	}
	return lf;
    }

    protected FieldDefinition
    lookupGlobal(Identifier id) {
	// Ambiguous or unresolvable names are treated as not found and give null.
	try {
	    return ctx.getField(env,id);
	} catch (AmbiguousField ae) {
	} catch (ClassNotFound ce) {
	} 
	return null;
    }

    protected LocalField
    lookupLocal(Identifier id) {
	// now lookup the id in the current scoped symbol table block 
	return ctx.getLocalField(id);				
    }

    protected Expression 
    getVariableValue(Identifier id) {
	// lookup global fields to lookup symbol value
	FieldDefinition fd = this.lookupGlobal(id);
	if (fd != null) {
	    Node n = fd.getValue();
	    if (n != null && (n instanceof VarDeclarationStatement)) {
		VarDeclarationStatement vds = (VarDeclarationStatement) n;
		// With an initializer, the right side of the assignment is the value; without one, the
		// bare declarator expression is returned.
		Expression assExpr = vds.getExpr();
		if (assExpr != null && (assExpr instanceof AssignExpression)) {
		    return ((AssignExpression)assExpr).getRight();
		} else {
		    return vds.getExpr();
		}
	    }
	}
	return null;
    }

    protected void
    setVariableValue(Identifier id, Expression val) {
	FieldDefinition fd = this.lookupGlobal(id);
	if (fd != null) {
	    Node n = fd.getValue();
	    if (n != null && (n instanceof VarDeclarationStatement)) {
		VarDeclarationStatement vds = (VarDeclarationStatement) n;
		Expression assExpr = vds.getExpr();
		// The new value replaces the initializer when there is one; otherwise it replaces the
		// declarator expression.
		if (assExpr != null && (assExpr instanceof AssignExpression)) {
		    ((AssignExpression)assExpr).setRight(val);
		} else {
		    vds.setExpr(val);
		}
	    }
	}
    }


    /**
     * Cast types, array element types and instantiated class names are skipped so they are not
     * taken for variable references; only operands and arguments are walked.
     */
    public Expression
    follow(Expression expr) {
	// only walk the operand of a CastExpression
	if (expr != null && expr instanceof CastExpression) { 
	    // look into the only object, we don't care about the type
	    CastExpression cexpr = (CastExpression) expr;
	    follow(cexpr.getRight());
	    return cexpr;
	}
	// only walk the arguments of array initializers
	if (expr != null && (expr instanceof NewArrayExpression)) {
	    NewArrayExpression nae = (NewArrayExpression) expr;
	    follow(nae.getArgs());
	    return nae;
	}
	// only walk the arguments of a New expression
	if (expr != null && (expr instanceof NewInstanceExpression)) {
	    NewInstanceExpression test = (NewInstanceExpression) expr;
	    follow(test.getArgs());
	    return test;
	}
		
	return super.follow(expr);
    }

    /**
     * Modifiers and position are 0, and the owning class is that of the field whose context roots
     * this scope.
     */
    protected LocalField
    makeLocalField(Expression type, Identifier id) {
	// the local field belongs to the class of the current field
	return 			
	    new  LocalField(0,
			    getCtx().getField().getClassDefinition(), 
			    0,
			    type.toType(getEnv(), getCtx()),
			    id);
    }
}

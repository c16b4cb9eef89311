/*
 * Walks a method body as ComputeLexicalProjection does, keeping a scope Context of locals. Here
 * closure variables are identifiers that are Variable objects, matched by their publicName.
 * Declaring a Variable name renames that Variable until its public name is free, then declares it
 * as a LocalFieldIdentifierClosure. A plain declaration or use that meets a closure binding of the
 * same name renames the closure's Variable in place. Statements other than declarations and
 * expression statements go to a ComputeLexicalProjectionForClosureVariablesWalker, which follows
 * them with a child instance over a nested CheckContext.
 */
package oracle.aurora.ncomp.tree.walkers;

import java.util.Enumeration;

import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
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
import oracle.aurora.ncomp.tree.LocalFieldIdentifierClosure;
import oracle.aurora.ncomp.tree.NaryExpression;
import oracle.aurora.ncomp.tree.NaryStatement;
import oracle.aurora.ncomp.tree.NewArrayExpression;
import oracle.aurora.ncomp.tree.Node;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.UnaryExpression;
import oracle.aurora.ncomp.tree.VarDeclarationStatement;
import oracle.aurora.ncomp.tree.Variable;

public class ComputeLexicalProjectionForClosureVariables extends DefaultWalker {
    Context ctx;
    Environment env;

    /**
     * Child constructor: nests a CheckContext over the parent's context for the statement and
     * shares its environment.
     */
    ComputeLexicalProjectionForClosureVariables(ComputeLexicalProjectionForClosureVariables parent, Statement stat) {
        this.ctx = new CheckContext(parent.ctx, stat);
        this.env = parent.env;
    }

    public ComputeLexicalProjectionForClosureVariables(Environment env, FieldDefinition field) {
        ctx = new Context(field);
        this.env = env;
    }

    /**
     * Parameters are entered first, so the body's declarations and uses can collide with them;
     * non-methods and bodies that are not statements come back unchanged.
     */
    public FieldDefinition follow(FieldDefinition field) {
        if (field == null) return null;
        if (!field.isMethod()) return field;
        Object decl = field;
        if (decl == null || !(decl instanceof SourceField))
            return field;
        SourceField ret = (SourceField)decl;

        Node decl2 = field.getValue();
        if (decl2 == null || !(decl2 instanceof Statement))
            return field;
        Statement ret2 = (Statement)decl2;

        Enumeration e = ret.getArgs().elements();
        while (e.hasMoreElements()) {
            LocalField next = ((LocalField)e.nextElement());
            ctx.declare(this.env, next);
        }
        follow(ret2);

        return field;
    }

    /**
     * Same dispatch as the non-closure walker: declarations are entered before their traversal,
     * declaration groups stay in the current scope, and other non-expression statements get a
     * nested scope.
     */
    public Statement follow(Statement stat) {
        Object decl;

        // Variable declaration.
        decl = stat;       
        if (decl != null && decl instanceof VarDeclarationStatement) {
            VarDeclarationStatement vstat = (VarDeclarationStatement)stat;
            declare(vstat);
            return super.follow(vstat);      
        }

        decl = stat;       
        if (decl != null && decl instanceof DeclarationStatement) {
            NaryStatement dstat = (DeclarationStatement)stat;
            follow(dstat.getStatements());
            return stat;
        }

        decl = stat;       
        if (decl != null && decl instanceof ExpressionStatement)
            return super.follow((ExpressionStatement)stat);
                
        if (stat != null)
            stat.traverse(new ComputeLexicalProjectionForClosureVariablesWalker(this, stat));
        
        return stat;
    }
                 
    void declare(VarDeclarationStatement stat) {        
        Expression expr = stat.getExpr();
        Object decl;

        decl = expr;
        if (decl != null && decl instanceof AssignExpression) {
            expr = ((AssignExpression)expr).getLeft();
        }

        // Strips array accesses through their right operands until something other than an array
        // access remains.
        while (true) {
            decl = expr;
            if (decl == null || !(decl instanceof ArrayAccessExpression))
                break;
            expr = ((ArrayAccessExpression)expr).getRight();
        }
                
        decl = expr;
        if (decl != null && decl instanceof IdentifierExpression) {
	    IdentifierExpression iexpr = (IdentifierExpression)expr;
	    Identifier tname = iexpr.getId();
	    // A Variable identifier marks a closure variable. It is renamed until no local has its
	    // public name, then declared under the class of the context's field.
	    if (tname != null && tname instanceof Variable) {
		Variable varname = (Variable)tname;  
		disambiguateDeclaration(varname);
		LocalFieldIdentifierClosure field = 
		    new LocalFieldIdentifierClosure(0, ctx.getField().getClassDefinition(), varname);
		ctx.declare(env, field);
		return;
	    }
	    Identifier name = iexpr.getId();
            // Looked up before the new local is declared, so outer is the earlier binding rather
            // than the new one.
            FieldDefinition outer = lookup(name);
            LocalField field = new LocalField(0, null, 0, Type.tInt, name);
	    
            ctx.declare(env, field);
	    
            // Rename an outer closure variable of the same name so that
            // lookups do not collide with the new declaration.
            if (outer != null) {
                Identifier outerName = outer.getName();
                // Only an outer binding named by a Variable is renamed. It changes in place,
                // repeatedly, while its public name still finds a local.
                if (outerName != null && outerName instanceof Variable) { 
                    disambiguateDeclaration((Variable) outerName); 
                }
            }
            return;
        }
    }

    /**
     * The Variable itself is mutated, so every reference to this object sees the new public name.
     */
    private void disambiguateDeclaration(Variable varname) {
	FieldDefinition collision = lookup(varname.publicName());
        while (collision != null) {
            varname.changeName();
            collision = lookup(varname.publicName());
        }
    }

    /**
     * Renames the closed Variable and copies its new public name into the field, so lookups by the
     * field and by the Variable agree.
     */
    private void disambiguateDeclaration(LocalFieldIdentifierClosure field) {
	Variable varname = field.getClosedName();
	disambiguateDeclaration(varname); // changes varname inplace
	field.setName(varname.publicName());
    }

    private FieldDefinition lookup(Identifier name) {
        return ctx.getLocalField(name);
    }
                
    public Expression follow(Expression expr) {
        Object decl;

        if (expr == null) {
            return null;
        }

        decl = expr;
        if (decl != null && decl instanceof CastExpression) {
            UnaryExpression kexpr = (CastExpression)expr;
            follow(kexpr.getRight());
            return kexpr;
        }

        decl = expr;
        if (decl != null && decl instanceof NewArrayExpression) {
            NaryExpression kexpr = (NewArrayExpression)expr;
            follow(kexpr.getArgs());
            return kexpr;
        }

        decl = expr;        
        if (decl != null && decl instanceof IdentifierExpression) {
            IdentifierExpression iexpr = (IdentifierExpression) expr;
            Identifier tname = iexpr.getId();
            FieldDefinition outer;
            // A use whose identifier is a Variable is looked up by public name and returned
            // unchanged.
            if (tname != null && tname instanceof Variable) {
		outer = lookup(((Variable)tname).publicName());
		if (outer != null && !(outer instanceof LocalFieldIdentifierClosure)) {
		    // do nothing
		}
		return iexpr;
	    }

	    outer = lookup(iexpr.getId());
            // A plain use that resolves to a closure variable renames it and updates that field's
            // name.
            if (outer != null && outer instanceof LocalFieldIdentifierClosure) {
		disambiguateDeclaration((LocalFieldIdentifierClosure)outer);
            }
            return iexpr;
        }

        return super.follow(expr); 
    }
}

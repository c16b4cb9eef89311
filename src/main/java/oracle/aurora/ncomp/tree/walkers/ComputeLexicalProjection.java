/*
 * Walks a method body with a scope Context of declared locals, and renames closure locals whose
 * names would collide with other locals. follow(FieldDefinition) declares the method's parameters
 * and then follows the body. Variable declarations are entered by declare before their parts are
 * traversed. Most other statements are handed to a ComputeLexicalProjectionWalker, whose child
 * instance has a CheckContext chained to this one, giving that statement its own nested scope.
 * Renaming is done in place by changeName on the closure's identifier, repeated until a local
 * lookup finds nothing.
 */
package oracle.aurora.ncomp.tree.walkers;

import java.util.Enumeration;

import oracle.aurora.ncomp.java.AmbiguousField;
import oracle.aurora.ncomp.java.ClassNotFound;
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
import oracle.aurora.ncomp.tree.IdentifierExpressionClosure;
import oracle.aurora.ncomp.tree.LocalField;
import oracle.aurora.ncomp.tree.LocalFieldSyntaxClosure;
import oracle.aurora.ncomp.tree.NaryExpression;
import oracle.aurora.ncomp.tree.NaryStatement;
import oracle.aurora.ncomp.tree.NewArrayExpression;
import oracle.aurora.ncomp.tree.Node;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.UnaryExpression;
import oracle.aurora.ncomp.tree.VarDeclarationStatement;

public class ComputeLexicalProjection extends DefaultWalker {
    /**
     * Scope into which parameters and declared locals are entered; lookupLocal queries it by name.
     */
    Context ctx;
    Environment env;

    /**
     * Child constructor used by ComputeLexicalProjectionWalker: opens a CheckContext over the
     * parent's context for the statement and shares the parent's environment.
     */
    ComputeLexicalProjection(ComputeLexicalProjection parent, Statement stat) {
        this.ctx = new CheckContext(parent.ctx, stat);
        this.env = parent.env;
    }

    public ComputeLexicalProjection(Environment env, FieldDefinition field) {
        ctx = new Context(field);
        this.env = env;
    }

    /**
     * Only a method that is a SourceField with a Statement body is walked; anything else is
     * returned unchanged. Parameters are declared before the body, so later declarations of the
     * same name find them through lookupLocal.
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
     * Every branch returns the statement it was given, because this walker only renames in place.
     */
    public Statement follow(Statement stat) {
        Object decl;

        // Variable declaration.
        decl = stat;       
        if (decl != null && decl instanceof VarDeclarationStatement) {
            VarDeclarationStatement vstat = (VarDeclarationStatement)stat;
            // Declaring first means the declarator and initializer are then visited with the new
            // name already in scope.
            declare(vstat);
            return super.follow(vstat);      
        }

        decl = stat;       
        if (decl != null && decl instanceof DeclarationStatement) {
            // Declaration groups are followed in the current scope rather than through a nested
            // walker, so their variables stay visible to later statements.
            NaryStatement dstat = (DeclarationStatement)stat;
            follow(dstat.getStatements());
            return stat;
        }

        decl = stat;       
        if (decl != null && decl instanceof ExpressionStatement)
            return super.follow((ExpressionStatement)stat);
                
        // Any other statement is traversed by a walker holding a child instance, so declarations
        // inside it go into a nested context.
        if (stat != null)
            stat.traverse(new ComputeLexicalProjectionWalker(this, stat));
        
        return stat;
    }
                 
    void declare(VarDeclarationStatement stat) {        
        Expression expr = stat.getExpr();
        Object decl;

        decl = expr;
        // With an initializer, only the left side names the variable.
        if (decl != null && decl instanceof AssignExpression) {
            expr = ((AssignExpression)expr).getLeft();
        }

        // Peels nested array accesses by taking the right operand each time; two nested accesses
        // take two iterations before a non-array-access expression remains.
        while (true) {
            decl = expr;
            if (decl == null || !(decl instanceof ArrayAccessExpression))
                break;
            expr = ((ArrayAccessExpression)expr).getRight();
        }
                
        decl = expr;
        // Must precede the plain IdentifierExpression test, since IdentifierExpressionClosure is a
        // subtype of it. The closure name is renamed until no visible local matches it, and only
        // then declared.
        if (decl != null && decl instanceof IdentifierExpressionClosure) {
            IdentifierExpressionClosure iexpr = (IdentifierExpressionClosure)expr;
            disambiguateDeclaration(iexpr);
            LocalFieldSyntaxClosure field = new LocalFieldSyntaxClosure(0, null, iexpr);
            ctx.declare(env, field);
            return;
        }

        decl = expr;
        if (decl != null && decl instanceof IdentifierExpression) {
            Identifier name = ((IdentifierExpression)expr).getId();
            // Fetched before the new local is declared, so this is the earlier binding of the
            // name; the int type and zero modifiers play no part in the name-only lookups here.
            FieldDefinition outer = lookupLocal(name);
            LocalField field = new LocalField(0, null, 0, Type.tInt, name);
            ctx.declare(env, field);
            
            // Rename an outer closure local of the same name so that
            // lookups do not collide with the new declaration.
            decl = outer;
            if (decl != null && decl instanceof LocalFieldSyntaxClosure) { 
                // For example, with a closure local x in scope, declaring x makes the closure's
                // name collide with the new local, so it changes until its lookup finds nothing.
                disambiguateDeclaration((LocalFieldSyntaxClosure) outer); 
            }
            return;
        }
    }

    /**
     * Renames the closed identifier and then copies its new id into the field, so the field's name
     * and the identifier expression stay in step.
     */
    private void disambiguateDeclaration(LocalFieldSyntaxClosure field) {
	IdentifierExpressionClosure iexpr = field.getClosedName();
	disambiguateDeclaration(iexpr); // changes IEC inplace
	field.setName(iexpr.getId());
    }

    /**
     * If the first lookup misses, the name is left as it is.
     */
    private void disambiguateDeclaration(IdentifierExpressionClosure iexpr) {
	FieldDefinition collision = lookupLocal(iexpr.getId());
        while (collision != null) {
            iexpr.changeName();
            collision = lookupLocal(iexpr.getId());
        }
    }
            
    /**
     * Resolves a name through the whole context; an ambiguous name or a missing class gives null.
     */
    private FieldDefinition lookupGlobal(Identifier name) {
        try {
            return ctx.getField(env, name);
        } catch (AmbiguousField e) {
            return null;
        } catch (ClassNotFound e) {
            return null;
        }
    }

    private FieldDefinition lookupLocal(Identifier name) {
        return ctx.getLocalField(name);
    }
                
    /**
     * Casts and array creations follow only their operands, identifier uses may trigger renaming,
     * and everything else uses the default traversal.
     */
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
        // Closure identifier uses are returned unchanged, without renaming.
        if (decl != null && decl instanceof IdentifierExpressionClosure) {
            IdentifierExpression iexpr = (IdentifierExpressionClosure)expr;
            FieldDefinition outer = lookupLocal(iexpr.getId());
            if (outer != null && !(outer instanceof LocalFieldSyntaxClosure)) {
                // do nothing
            }
            return iexpr;
        }

        decl = expr;        
        if (decl != null && decl instanceof IdentifierExpression) {
            IdentifierExpression iexpr = (IdentifierExpression)expr;
            FieldDefinition outer = lookupLocal(iexpr.getId());
            // A plain use of a name bound to a closure local renames that closure local.
            if (outer != null && outer instanceof LocalFieldSyntaxClosure) {
                disambiguateDeclaration((LocalFieldSyntaxClosure)outer);
            }
            return iexpr;
        }

        return super.follow(expr); 
    }
}

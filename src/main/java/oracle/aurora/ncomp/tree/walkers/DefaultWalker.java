/*
 * Base SyntaxWalker whose follow overloads hand each node back to the node's own traverse with
 * this walker. A subclass overrides only the overloads for the node kinds it handles and inherits
 * recursion for the rest. Primitives and plain objects come back unchanged, and enter and exit do
 * nothing. Each follow returns the value to store in place of its argument, which the array
 * overloads write back element by element.
 */
package oracle.aurora.ncomp.tree.walkers;

import oracle.aurora.ncomp.java.ClassDeclaration;
import oracle.aurora.ncomp.java.ClassDefinition;
import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.Syntax;
import oracle.aurora.ncomp.tree.SyntaxWalker;

public class DefaultWalker implements SyntaxWalker {

    /**
     * Supplies Syntax.clone of the node as the instance to traverse.
     */
    public Syntax instanceToTraverse(Syntax s) {
	return Syntax.clone(s);	
    }
    
    // Default non-implemented methods.
    public void enter(Syntax s) {
    }

    public void exit(Syntax s) {
    }
    
    // Default traversal
    // Primitive types.
    public boolean follow(boolean b) {
        return b;
    }

    public int follow(int i) {
        return i;
    }

    public long follow(long l) {
        return l;
    }

    public float follow(float f) {
        return f;
    }

    public double follow(double d) {
        return d;
    }

    public Object follow(Object o) {
        return o;
    }

    /**
     * A null node is returned as is; otherwise the node traverses itself with this walker.
     */
    public Syntax follow(Syntax cons) {
        if (cons != null) cons.traverse(this);
        return cons;
    }

    /**
     * Subclasses override this to intercept expressions before the default recursion, as the
     * lexical projection and lookup-substitution walkers do.
     */
    public Expression follow(Expression expr) {

        if (expr != null) {
            expr.traverse(this);
        }   
            
        return expr;
    }

    public  Statement follow(Statement stat) {

        if (stat != null) {
            stat.traverse(this);
        }   
            
        return stat;
    }

    public  Identifier follow(Identifier id) {
	
        if (id != null) {
            id.traverse(this);
        }   
            
        return id;
    }
    
    public  Type follow(Type t) {
	
        if (t != null) {
            t.traverse(this);
        }   
            
        return t;
    }

    // Aurora/Java objects.
    public FieldDefinition follow(FieldDefinition field) {
        if (field != null) {
            field.traverse(this);
        }   
            
        return field;
    }

    public ClassDefinition follow(ClassDefinition clazz) {
        if (clazz != null) {
            clazz.traverse(this);
        }   
            
        return clazz;
    }

    public ClassDeclaration follow(ClassDeclaration clazz) {
        if (clazz != null) {
            clazz.traverse(this);
        }   
            
        return clazz;
    }

    // Arrays: each non-null element is replaced by its traversal result.
    public Expression[] follow(Expression[] exprs) {
        // A null array yields null. Null elements are kept, so slot positions never shift, and a
        // subclass that returns a different expression rewrites that slot.
        int i;

        if (exprs == null) {
            return null;
        }

        for (i = 0; i < exprs.length; ++i) {
            if (exprs[i] != null) {
                exprs[i] = follow(exprs[i]);
            }
        }
            
        return exprs;
    }

    public Statement[] follow(Statement[] stats) {
        // The array must be non-null; null elements are skipped and left in place.
        int i;

        for (i = 0; i < stats.length; ++i) {
            if (stats[i] != null) {
                stats[i] = follow(stats[i]);
            }
        }
            
        return stats;
    }
}

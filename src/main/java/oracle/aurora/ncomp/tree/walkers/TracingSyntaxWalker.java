/*
 * Prints an indented trace of a tree walk to standard output while leaving the walk itself
 * unchanged. Each follow overload returns null inputs untouched and prints nothing for them. For
 * any other node it prints the node's class, and for function definitions also the function name.
 * It then raises the depth, delegates to the default walk and lowers the depth again. Nested nodes
 * are therefore printed one level deeper than the node that contains them.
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
import oracle.aurora.ncomp.tree.c.FunctionDefinition;

public class TracingSyntaxWalker extends DefaultWalker {
    /**
     * Current nesting depth. Each traceIn adds one and each traceOut removes one, so the calls
     * must stay paired around every super.follow.
     */
    private int indentLevel = 0;
    private void traceIn (Class c) {
        traceIn(c, "");
    }
    private void traceIn (Class c, String msg) {
        // Class.toString gives "class " plus the full name, and this strips that prefix. For an
        // array such as Expression[] the name left is the JVM array form beginning with "[L".
        String tag = c.toString().substring("class ".length()) + " " + msg;
        // Each level adds two characters of pad, ". ", so a node at depth 3 is printed after ". .
        // . ".
        System.out.println(pad.substring(0, indentLevel * 2) + tag);
        indentLevel++;
    }
    private void traceOut () {
        indentLevel--;
    }
    public Syntax follow(Syntax x) {
        if ( x == null ) return x;
        if ( x instanceof FunctionDefinition ) {
            traceIn(x.getClass(), ((FunctionDefinition) x).getName().toString());
        } else {
            traceIn(x.getClass());
        }
        // The default walk may call back into the overrides here, which prints the children one
        // level deeper before traceOut restores the depth.
        Syntax o = super.follow(x);
        traceOut();
        return o;
    }
    public Expression follow(Expression x) {
        if ( x == null ) return x;
        traceIn(x.getClass());
        Expression o = super.follow(x);
        traceOut();
        return o;
    }
    public Statement follow(Statement x) {
        if ( x == null ) return x;
        traceIn(x.getClass());
        Statement o = super.follow(x);
        traceOut();
        return o;
    }
    public Identifier follow(Identifier x) {
        if ( x == null ) return x;
        traceIn(x.getClass());
        Identifier o = super.follow(x);
        traceOut();
        return o;
    }
    public Type follow(Type x) {
        if ( x == null ) return x;
        traceIn(x.getClass());
        Type o = super.follow(x);
        traceOut();
        return o;
    }
    public FieldDefinition follow(FieldDefinition x) {
        if ( x == null ) return x;
        traceIn(x.getClass());
        FieldDefinition o = super.follow(x);
        traceOut();
        return o;
    }
    public ClassDefinition follow(ClassDefinition x) {
        if ( x == null ) return x;
        traceIn(x.getClass());
        ClassDefinition o = super.follow(x);
        traceOut();
        return o;
    }
    public ClassDeclaration follow(ClassDeclaration x) {
        if ( x == null ) return x;
        traceIn(x.getClass());
        ClassDeclaration o = super.follow(x);
        traceOut();
        return o;
    }
    /**
     * Arrays are traced as one node of their own, and their elements appear one level below it.
     */
    public Expression[] follow(Expression x[]) {
        if ( x == null ) return x;
        traceIn(x.getClass());
        Expression o[] = super.follow(x);
        traceOut();
        return o;
    }
    public Statement[] follow(Statement x[]) {
        if ( x == null ) return x;
        traceIn(x.getClass());
        Statement o[] = super.follow(x);
        traceOut();
        return o;
    }
    /**
     * Source of the indentation prefix; its length caps how deep a prefix can be cut from it.
     */
    static String pad = ". . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . ";
}

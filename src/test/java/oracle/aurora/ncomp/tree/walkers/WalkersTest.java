/*
 * Builds a method body by hand, attaches it to a source class, and runs walkers over it in turn.
 * Lexical projection renames a hygienic name, statement streamlining flattens blocks, scope
 * resolution finds a parameter, and a substitution turns a constructor call into a factory call.
 * Each walker works on the tree the earlier ones left.
 */
package oracle.aurora.ncomp.tree.walkers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import oracle.aurora.ncomp.java.Constants;
import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Imports;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.BatchEnvironment;
import oracle.aurora.ncomp.javac.SourceClass;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.lexical.scope.LexicalScopeResolvingWalker;
import oracle.aurora.ncomp.tree.AssignExpression;
import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.DeclarationStatement;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.ExpressionStatement;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.IdentifierExpressionClosure;
import oracle.aurora.ncomp.tree.IntExpression;
import oracle.aurora.ncomp.tree.MethodExpression;
import oracle.aurora.ncomp.tree.NewInstanceExpression;
import oracle.aurora.ncomp.tree.ReturnStatement;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.TypeExpression;
import org.junit.jupiter.api.Test;

class WalkersTest {

    static Identifier id(String s) {
        return Identifier.lookup(s);
    }

    static Expression ie(String s) {
        return new IdentifierExpression(0, id(s));
    }

    @Test
    void walkersRewriteTheTree() {
        // A hygienic x: it prints as x, yet it is a different name from the x the body declares,
        // so the inner declaration and the return refer to it and not to the outer x.
        IdentifierExpressionClosure hygienic = new IdentifierExpressionClosure("x");
        Statement body = new CompoundStatement(0, new Statement[] {
            new DeclarationStatement(0, 0, new TypeExpression(0, Type.tInt),
                new Expression[] { new AssignExpression(0, ie("x"), ie("a")) }),
            new CompoundStatement(0, new Statement[] {
                new DeclarationStatement(0, 0, ie("Object"),
                    new Expression[] { new AssignExpression(0, hygienic, ie("x")) }),
                new ReturnStatement(0, hygienic),
                new ExpressionStatement(0, null) }) });
        // The walkers take a field, so the body becomes method m(int a) returning Object in public
        // class p.C, added to the class before any walker runs.
        BatchEnvironment env = new BatchEnvironment();
        SourceClass c = new SourceClass(env, Constants.M_PUBLIC, env.getClassDeclaration(id("p.C")),
                                        (String)null, 0, null, null, new Imports(), id("p"));
        SourceField m = new SourceField(env, c, null, 0,
            Type.tMethod(Type.tObject, new Type[] { Type.tInt }), id("m"),
            new Identifier[] { id("a") }, null, body);
        c.add(env, m);

        // the hygienic x is renamed where the method's own x would capture it
        new ComputeLexicalProjection(env, m).follow((FieldDefinition)m);
        // the trailing block is spliced into the body, the empty statement dropped
        new StreamlineStatementFlow().follow(body);
        // The hygienic x became x_1 while the plain x kept its name, and the inner block's
        // statements now follow the outer one in a single block.
        assertEquals("{\n int x = a;\n Object x_1 = x;\n return x_1;\n}", body.toString());

        LexicalScopeResolvingWalker scopes = new LexicalScopeResolvingWalker(env, m);
        scopes.inspect(m);
        // After inspecting m, the name a resolves to the very object that is m's first argument.
        assertSame(m.getArgs().elementAt(0), scopes.getCtx().getLocalField(id("a")));

        // Each new T(args) becomes f.newT(args) on the given receiver expression; the outer move()
        // call is kept.
        Expression call = new SubstituteNewInstanceExpressionWithMethodExpression(ie("f"))
            .follow(new MethodExpression(0, new NewInstanceExpression(0, ie("Point"),
                new Expression[] { new IntExpression(1) }), id("move"), null));
        assertEquals("f.newPoint(1).move()", call.toString());
    }
}

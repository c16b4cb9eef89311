/*
 * Expands a type-test macro, and parse leaves all operand parsing to IfInstanceOfSpec. expand
 * evaluates the spec's expression once into a temporary. When that value is non-null and an
 * instance of the spec's class, the true branch runs with the value cast into the spec's local
 * variable; otherwise the false branch runs. The finished statement goes through a
 * StreamlineStatementFlow walker before it is returned. init binds the extension in the statement
 * map of the Control owner's parser.
 */
package oracle.aurora.ncomp.macros;

import java.io.IOException;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.javac.StatementStack;
import oracle.aurora.ncomp.tree.AndExpression;
import oracle.aurora.ncomp.tree.AssignExpression;
import oracle.aurora.ncomp.tree.CastExpression;
import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.DeclarationStatement;
import oracle.aurora.ncomp.tree.ExprExpression;
import oracle.aurora.ncomp.tree.ExpressionStatement;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.IfStatement;
import oracle.aurora.ncomp.tree.InstanceOfExpression;
import oracle.aurora.ncomp.tree.NotEqualExpression;
import oracle.aurora.ncomp.tree.NullExpression;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.Variable;
import oracle.aurora.ncomp.tree.walkers.StreamlineStatementFlow;

/**
 * JSL Control structure implementations
 */
class IF_INSTANCEOF_Statement extends ParserExtension
{
    /**
     * Owner whose parser supplies the statement map.
     */
    Control control;

    public IF_INSTANCEOF_Statement(){}
    public IF_INSTANCEOF_Statement(ParserExtension copy)
    {
        init(copy);
    }
    public ParserExtension init(String key, Control control)
    {
        this.control = control;
        // bind to statement map
        ParserExtensionMap statementMap = control.getParser().getStatementMap();
        init(key, statementMap);
        statementMap.bind(key, this);
        return this;
    }

    /**
     * Produces { Object temp = expr; if ((temp != null) && (temp instanceof C)) { C v = (C) temp;
     * ifTrue; ; } else ifFalse }. The temporary makes expr run once although it is tested and then
     * cast. With expr null the first test fails, short-circuiting skips the instanceof, and
     * ifFalse runs.
     */
    public Statement expand(IfInstanceOfSpec spec)
    {
        // The temporary's name comes from Control.name, as in the array-element variant.
        Variable tempVar = Control.name("temp");
            // Now have constituent parts required to generate statement to output, return
        Statement s = new CompoundStatement(0, (new StatementStack(2)).push(
                                           new DeclarationStatement(0, 0, new IdentifierExpression(0, Identifier.lookup("Object")), (new ExpressionStack(1)).push(
                                                   new AssignExpression(0, new IdentifierExpression(0, tempVar), spec.expression))
                                               .toArray())
                                           ).push(
                                               new IfStatement(0,
                                                               new AndExpression(0, new ExprExpression(0, new NotEqualExpression(0, new IdentifierExpression(0, tempVar), new NullExpression(0))), new ExprExpression(0, new InstanceOfExpression(0, new IdentifierExpression(0, tempVar), new IdentifierExpression(0, spec.className)))),
                                                               new CompoundStatement(0, (new StatementStack(3)).push(
                                                                                         new DeclarationStatement(0, 0, new IdentifierExpression(0, spec.className), (new ExpressionStack(1)).push(
                                                                                                                  new AssignExpression(0, new IdentifierExpression(0, spec.localVariable), new CastExpression(0, new IdentifierExpression(0, spec.className), new IdentifierExpression(0, tempVar)))
                                                                                                                  ).toArray())
                                                                                         ).push(spec.ifTrue).push(
                                                                                         new ExpressionStatement(0, null)
                                                                                         ).toArray()),
                                                               spec.ifFalse)
                                           ).toArray());
        // The walker's result is discarded and s itself is returned, so anything the walker
        // changes must be changed in the tree in place.
        new StreamlineStatementFlow().follow(s);
        return s;
    }

    public Object parse(Identifier key) throws IOException, SyntaxError
    {
        // Moves the scanner on one token; everything after it is read by IfInstanceOfSpec.parse.
        parser.scan();
        return expand(IfInstanceOfSpec.parse(this));
    }
}

/*
 * Expands a macro that tests a single array element. parse reads an array expression and then an
 * IfInstanceOfSpec with an index expression, a class name, a local variable name and true and
 * false branches. expand stores the array in a temporary, guards against a null array and an index
 * past its end, and then loads the element. The true branch runs, with the element cast into the
 * local variable, only when that element is non-null and an instance of the class; otherwise the
 * false branch runs. init binds the extension in the statement map of the Control owner's parser.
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
import oracle.aurora.ncomp.tree.ArrayAccessExpression;
import oracle.aurora.ncomp.tree.AssignExpression;
import oracle.aurora.ncomp.tree.CastExpression;
import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.DeclarationStatement;
import oracle.aurora.ncomp.tree.ExprExpression;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.ExpressionStatement;
import oracle.aurora.ncomp.tree.FieldExpression;
import oracle.aurora.ncomp.tree.GreaterExpression;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.IfStatement;
import oracle.aurora.ncomp.tree.InstanceOfExpression;
import oracle.aurora.ncomp.tree.NotEqualExpression;
import oracle.aurora.ncomp.tree.NullExpression;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.Variable;

/**
 * JSL Control structure implementations.
 */

class IF_ELEMENT_INSTANCEOF_Statement extends ParserExtension
{
    /**
     * Owner whose parser supplies the statement map.
     */
    Control control;

    public IF_ELEMENT_INSTANCEOF_Statement(){}
    public IF_ELEMENT_INSTANCEOF_Statement(ParserExtension copy)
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
     * Produces { Object[] tempAr = array; Object temp; if ((tempAr != null) && (tempAr.length > i)
     * && ((temp = tempAr[i]) != null) && (temp instanceof C)) { C v = (C) temp; ifTrue; ; } else
     * ifFalse }. The && chain nests left to right, and short-circuiting orders the checks: length
     * is read only after the null check, and the element only when i < length. Example: a
     * two-element array and index 2 give 2 > 2, which is false, so no element is read and ifFalse
     * runs. The index tree appears twice and is evaluated twice once the first checks pass.
     */
    public Statement expand(Expression array, IfInstanceOfSpec spec)
    {
        // Both temporary names come from Control.name, the same source the plain instanceof macro
        // uses.
        Variable tempVar = Control.name("temp");
        // tempAr is declared Object[], so the array expression must be assignable to an array of
        // references.
        Variable tempAr = Control.name("tempAr");
            // build the element test using the class and local variable from spec
        return new CompoundStatement(0, (new StatementStack(3)).push(
                                        new DeclarationStatement(0, 0, new ArrayAccessExpression(0, new IdentifierExpression(0, Identifier.lookup("Object")), null), (new ExpressionStack(1)).push(
                                                                    new AssignExpression(0, new IdentifierExpression(0, tempAr), array)
                                                                    ).toArray())
                                        ).push(
                                            new DeclarationStatement(0, 0, new IdentifierExpression(0, Identifier.lookup("Object")), (new ExpressionStack(1)).push(
                                                                    new IdentifierExpression(0, tempVar)
                                                                    ).toArray())
                                        ).push(
                                            new IfStatement(0,
                                                new AndExpression(0,
                                                    new AndExpression(0,
                                                        new AndExpression(0,
                                                            new ExprExpression(0, new NotEqualExpression(0, new IdentifierExpression(0, tempAr), new NullExpression(0))),
                                                            new ExprExpression(0, new GreaterExpression(0, new FieldExpression(0, new IdentifierExpression(0, tempAr), Identifier.lookup("length")), spec.expression))),
                                                                new ExprExpression(0, new NotEqualExpression(0, new ExprExpression(0, new AssignExpression(0, new IdentifierExpression(0, tempVar), new ArrayAccessExpression(0, new IdentifierExpression(0, tempAr), spec.expression))), new NullExpression(0)))),
                                                        new ExprExpression(0, new InstanceOfExpression(0, new IdentifierExpression(0, tempVar), new IdentifierExpression(0, spec.className)))),
                                                new CompoundStatement(0, (new StatementStack(3)).push(
                                                            new DeclarationStatement(0, 0, new IdentifierExpression(0, spec.className), (new ExpressionStack(1)).push(
                                                                new AssignExpression(0, new IdentifierExpression(0, spec.localVariable), new CastExpression(0, new IdentifierExpression(0, spec.className), new IdentifierExpression(0, tempVar)))
                                                                ).toArray())
                                                            ).push(spec.ifTrue).push(new ExpressionStatement(0, null)).toArray()), spec.ifFalse)
                                        ).toArray());
    }

    public Object parse(Identifier key) throws IOException, SyntaxError
    {
        // Moves the scanner on one token before the array expression is read.
        parser.scan();
        Expression array = parser.parseExpression();
        // IfInstanceOfSpec.parse reads the rest of the macro through this extension; its
        // expression field serves here as the element index.
        IfInstanceOfSpec spec = IfInstanceOfSpec.parse(this);
        return expand(array, spec);
    }
}

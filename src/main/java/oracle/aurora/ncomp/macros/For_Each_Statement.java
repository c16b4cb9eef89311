/*
 * Expands a for-each macro into an indexed loop over an array that is skipped when the array is
 * null. parse reads an element variable name, an array type, the array expression and a loop body,
 * in that order. expand evaluates the expression once into a temporary and tests that temporary
 * for null before looping. On each pass it declares the element variable afresh and then runs the
 * body. init must first bind the extension in the statement map of the Loops owner's parser, since
 * that binding is how parse is reached.
 */
package oracle.aurora.ncomp.macros;

import java.io.IOException;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.javac.StatementStack;
import oracle.aurora.ncomp.tree.ArrayAccessExpression;
import oracle.aurora.ncomp.tree.AssignExpression;
import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.DeclarationStatement;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.FieldExpression;
import oracle.aurora.ncomp.tree.ForStatement;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.IfStatement;
import oracle.aurora.ncomp.tree.IntExpression;
import oracle.aurora.ncomp.tree.LessExpression;
import oracle.aurora.ncomp.tree.NotEqualExpression;
import oracle.aurora.ncomp.tree.NullExpression;
import oracle.aurora.ncomp.tree.PreIncExpression;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.TypeExpression;
import oracle.aurora.ncomp.tree.Variable;

/**
 * JSL Control structure implementations
 */
class For_Each_Statement extends ParserExtension
{
    /**
     * Owner whose parser supplies the statement map used by init.
     */
    Loops loops;

    public For_Each_Statement(){}
    public For_Each_Statement(ParserExtension copy)
    {
        init(copy);
    }
    /**
     * Records the owner first because the statement map is fetched through it, then binds this
     * extension under key; returns this.
     */
    public ParserExtension init(String key, Loops loops)
    {
        this.loops = loops;
        // bind to statement map
        ParserExtensionMap statementMap = loops.getParser().getStatementMap();
        init(key, statementMap);
        statementMap.bind(key, this);
        return this;
    }

    /**
     * type must be an array type, since its element type supplies the declared type of both the
     * temporary (as T[]) and the element variable (as T).
     */
    public Statement expand(Identifier elementVar, Type type, Expression expression, Statement body)
    {
        // The index name is the element name with Index appended, so the body must not declare its
        // own variable of that name.
        Identifier indexVar = Identifier.lookup((new StringBuffer().append(elementVar).append("Index")).toString());
        Identifier elementType = Identifier.lookup(type.getElementType().getName());
        // Holds the array so the expression runs once, not on every length check and element read.
        Variable tempVar = Variable.makeNew("temp");
        // Produces { T[] temp = expression; if (temp != null) for (int xIndex = 0; xIndex <
        // temp.length; ++xIndex) { T x = temp[xIndex]; body } }. Example: element variable item
        // with type String[] gives index itemIndex, String[] temp and String item; a null array
        // runs nothing.
        return new CompoundStatement(0, (new StatementStack(2)).push(
                                         new DeclarationStatement(0, 0, new ArrayAccessExpression(0, new IdentifierExpression(0, elementType), null), (new ExpressionStack(1)).push(
                                                                      new AssignExpression(0, new IdentifierExpression(0, tempVar), expression)
                                                                      ).toArray())
                                         ).push(
                                             new IfStatement(0, new NotEqualExpression(0, new IdentifierExpression(0, tempVar), new NullExpression(0)), new ForStatement(0, new DeclarationStatement(0, 0, new TypeExpression(0, Type.tType("I")), (new ExpressionStack(1)).push(
                                                     new AssignExpression(0, new IdentifierExpression(0, indexVar), new IntExpression(0))
                                                     ).toArray()), new LessExpression(0, new IdentifierExpression(0, indexVar), new FieldExpression(0, new IdentifierExpression(0, tempVar), Identifier.lookup("length"))), new PreIncExpression(0, new IdentifierExpression(0, indexVar)), new CompoundStatement(0, (new StatementStack(2)).push(
                                                 new DeclarationStatement(0, 0, new IdentifierExpression(0, elementType), (new ExpressionStack(1)).push(
                                                                              new AssignExpression(0, new IdentifierExpression(0, elementVar), new ArrayAccessExpression(0, new IdentifierExpression(0, tempVar), new IdentifierExpression(0, indexVar)))
                                                                              ).toArray())
                                                 ).push(body).toArray())), null)
                                         ).toArray());
    }

    public Object parse(Identifier key) throws IOException, SyntaxError
    {
        // Moves the scanner on one token before the operands are read.
        parser.scan();
        Identifier elementVar = parser.parseIdentifier();
        // The type comes after the variable name, so the macro reads: key, name, type, expression,
        // statement.
        Type type = parser.parseType();
        Expression expression = parser.parseExpression();
        Statement body = parser.parseStatement();
        return expand(elementVar, type, expression, body);
    }
}

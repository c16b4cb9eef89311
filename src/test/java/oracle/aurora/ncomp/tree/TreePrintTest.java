/*
 * Builds tree nodes by hand and checks three renderings: toString prints Java source,
 * constructor() prints Java that would rebuild the node, and evaluate() folds constant operators.
 * Each node gets position 0, since only the printed text is compared.
 */
package oracle.aurora.ncomp.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import oracle.aurora.ncomp.java.Constants;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import org.junit.jupiter.api.Test;

class TreePrintTest {

    /**
     * Plain name reference at position 0, used alike for variables, types and the exception class.
     */
    static Expression id(String s) {
        return new IdentifierExpression(0, Identifier.lookup(s));
    }

    static Statement[] block(Statement... s) {
        return s;
    }

    @Test
    void statementsPrintAsJava() {
        Statement s = new IfStatement(0, new LessExpression(0, id("x"), new IntExpression(3)),
            new CompoundStatement(0, block(
                new DeclarationStatement(0, Constants.M_FINAL, new TypeExpression(0, Type.tInt),
                    new Expression[] { new AssignExpression(0, id("y"), id("x")), id("z") }),
                new ExpressionStatement(0, new MethodExpression(0,
                    new MethodExpression(0, id("a"), Identifier.lookup("b"), null),
                    Identifier.lookup("c"), new Expression[] { id("y"), new IntExpression(1) })))),
            new SwitchStatement(0, id("k"), block(
                new CaseStatement(0, new IntExpression(1)),
                new ExpressionStatement(0, new PostIncExpression(0, id("i"))),
                new BreakStatement(0, null),
                new CaseStatement(0, null),
                new ReturnStatement(0, null))));
        // Each nesting level adds one space of indent. The else branch, not being a block, goes on
        // its own line one level in, and case bodies sit one level inside their labels. A case
        // with a null expression prints as default, and a call with null arguments prints as b().
        assertEquals("if (x < 3) {\n final int y = x, z;\n a.b().c(y, 1);\n} else\n switch (k) {\n"
                     + "  case 1:\n   i++;\n   break;\n  default:\n   return;\n }",
                     s.toString());
        // A null init prints as a bare ';' in the for header.
        Statement loop = new ForStatement(0, null, new LessExpression(0, id("i"), id("n")),
            new PostIncExpression(0, id("i")),
            new FinallyStatement(0, new TryStatement(0, new CompoundStatement(0, block()),
                block(new CatchStatement(0, id("Exception"), Identifier.lookup("e"),
                    new CompoundStatement(0, block(new ThrowStatement(0, id("e"))))))),
                new CompoundStatement(0, block(new ExpressionStatement(0, null)))));
        // The empty try block prints as a bare pair of braces, and the finally block holding only
        // a null expression statement prints empty.
        assertEquals("for (; i < n; i++)\n try {\n } catch (Exception e) {\n  throw e;\n"
                     + " } finally {\n }", loop.toString());
        // The replace calls fold line breaks and their indent into single spaces, so only the
        // order of the do statement's parts is compared.
        assertEquals("do x--; while (x > 0);", new DoStatement(0,
            new ExpressionStatement(0, new PostDecExpression(0, id("x"))),
            new GreaterExpression(0, id("x"), new IntExpression(0))).toString()
            .replace("\n ", " ").replace("\n", " "));
    }

    @Test
    void operandsGetParenthesesOnlyWhereNeeded() {
        // An operand gets parentheses only when its operator binds more loosely, or equally and on
        // the right of a left-associative one. So a - (b - c) keeps them and (a - b) - c loses
        // them, while assignments chain to the right without any.
        assertEquals("a - (b - c)", new SubtractExpression(0, id("a"),
            new SubtractExpression(0, id("b"), id("c"))).toString());
        assertEquals("a - b - c", new SubtractExpression(0,
            new SubtractExpression(0, id("a"), id("b")), id("c")).toString());
        assertEquals("(a + b) * c", new MultiplyExpression(0,
            new AddExpression(0, id("a"), id("b")), id("c")).toString());
        assertEquals("a = b += c", new AssignExpression(0, id("a"),
            new AssignAddExpression(0, id("b"), id("c"))).toString());
        assertEquals("!(a && b) ? (String)o : null", new ConditionalExpression(0,
            new NotExpression(0, new AndExpression(0, id("a"), id("b"))),
            new CastExpression(0, id("String"), id("o")), new NullExpression(0)).toString());
        // A space keeps the unary minus before -3 from reading as the decrement operator.
        assertEquals("- -3", new NegativeExpression(0, new IntExpression(-3)).toString());
        // A null dimension prints as empty brackets.
        assertEquals("new int[n][]", new NewArrayExpression(0, new TypeExpression(0, Type.tInt),
            new Expression[] { id("n"), null }).toString());
    }

    @Test
    void constructorPrintsTheCodeThatRebuildsTheTree() {
        Statement s = new ExpressionStatement(0, new AssignExpression(0, id("x"),
            new AddExpression(0, id("y"), new LongExpression(0, 2))));
        s.setLabels(new Identifier[] { Identifier.lookup("l") });
        // Labels come back through addLabels, and arrays through a sized IdentifierStack or
        // StatementStack filled with push and turned back into an array. The replace calls drop
        // the printer's line breaks and extra spaces.
        assertEquals("new ExpressionStatement(0, new AssignExpression(0, "
                     + "new IdentifierExpression(0, Identifier.lookup(\"x\")), "
                     + "new AddExpression(0, new IdentifierExpression(0, Identifier.lookup(\"y\")), "
                     + "new LongExpression(0, 2L)))).addLabels(new IdentifierStack(1)"
                     + ".push(Identifier.lookup(\"l\")).toArray())",
                     s.constructor().toString().replace("\n", "").replaceAll(" +", " "));
        // Literals keep their type in the rebuilt code: 2L for a long, a (short) cast for a short.
        assertEquals("new CompoundStatement(0, new StatementStack(1).push(new ReturnStatement(0, "
                     + "new ShortExpression(0, (short)7))).toArray())",
                     new CompoundStatement(0, block(new ReturnStatement(0,
                         new ShortExpression(0, (short)7)))).constructor().toString()
                     .replace("\n", "").replaceAll(" +", " "));
        // Types are rebuilt from their descriptor string through Type.tType.
        assertEquals("new TypeExpression(0, Type.tType(\"[Ljava/lang/String;\"))",
                     new TypeExpression(0, Type.tType("[Ljava/lang/String;")).constructor().toString());
    }

    @Test
    void evaluateFoldsLiteralsOfOneClass() {
        // Two operands of one literal class fold into a literal of that class, printed with its
        // suffix: 2 + 3 gives 5, 2L - 3L gives -1L, and 5D / 2D gives 2.5D. Comparisons and &&
        // give booleans, and + on strings joins them.
        assertEquals("5", new AddExpression(0, new IntExpression(2), new IntExpression(3)).evaluate().toString());
        assertEquals("-1L", new SubtractExpression(0, new LongExpression(0, 2), new LongExpression(0, 3)).evaluate().toString());
        assertEquals("6.0F", new MultiplyExpression(0, new FloatExpression(0, 2), new FloatExpression(0, 3)).evaluate().toString());
        assertEquals("2.5D", new DivideExpression(0, new DoubleExpression(0, 5), new DoubleExpression(0, 2)).evaluate().toString());
        assertEquals("\"ab\"", new AddExpression(0, new StringExpression("a"), new StringExpression("b")).evaluate().toString());
        assertEquals("false", new AndExpression(0, new BooleanExpression(0, true), new BooleanExpression(0, false)).evaluate().toString());
        assertEquals("true", new LessOrEqualExpression(0, new IntExpression(2), new IntExpression(2)).evaluate().toString());
        assertEquals("8", new ShiftLeftExpression(0, new IntExpression(1), new IntExpression(3)).evaluate().toString());
        // An int and a long differ in class, so nothing is folded and the result equals the
        // original expression.
        Expression mixed = new AddExpression(0, new IntExpression(2), new LongExpression(0, 3));
        assertEquals(mixed, mixed.evaluate());
        // A constant false condition picks the else operand.
        assertEquals("y", new ConditionalExpression(0, new BooleanExpression(0, false), id("x"), id("y")).evaluate().toString());
    }
}

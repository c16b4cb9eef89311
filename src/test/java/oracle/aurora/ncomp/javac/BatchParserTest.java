/*
 * Exercises the javac front end on source text. parseAndPrint runs a new BatchEnvironment over a
 * file and returns the printed class, the collected messages and the error count. The parser
 * helper builds a RebindingBatchParser, or a subclass, over a string. shape brackets each operator
 * application so that binding order shows in the output. The tests cover printer round trips,
 * error recovery, precedence, extension keywords, # gluing, and choosing the parser and extensions
 * from files next to the source.
 */
package oracle.aurora.ncomp.javac;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import oracle.aurora.ncomp.java.ClassFile;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.tree.AddExpression;
import oracle.aurora.ncomp.tree.BinaryExpression;
import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.ConditionalExpression;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.IntExpression;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.Syntax;
import oracle.aurora.ncomp.tree.UnaryExpression;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BatchParserTest {

    @TempDir
    Path dir;

    /**
     * SAMPLE touches most statement forms. PRINTED is how the printer renders it: "n = 0, t[] =
     * {1, 2}" is split into two declarations, 0x10L becomes 16L, 1.5 becomes 1.5D, and the empty
     * statement inside synchronized is dropped.
     */
    static final String SAMPLE =
        "package p;\n\nimport java.util.Vector;\n\n/** Counts. */\n"
        + "public class Sample extends Vector implements Runnable {\n"
        + "    static int n = 0, t[] = {1, 2};\n"
        + "    private String s = \"a\\\"b\\n\" + '\\t';\n"
        + "    static { n = -1; }\n"
        + "    public Sample(int k) throws java.io.IOException { super(); this.n = k; }\n"
        + "    public void run() {\n"
        + "        int i, a[] = new int[3];\n"
        + "        final long j = 0x10L;\n"
        + "        loop: for (i = 0; i < 3; i++) { if (i == 1) continue loop; else break; }\n"
        + "        while (i > 0) i--;\n"
        + "        do i++; while (i < 2);\n"
        + "        switch (i) { case 1: i = 2; break; default: }\n"
        + "        try { Object o = (Object) s; t[0] = (int) 1.5; } catch (RuntimeException e)"
        + " { throw e; } finally { synchronized (this) { ; } }\n"
        + "        return;\n"
        + "    }\n"
        + "    abstract int f();\n"
        + "}\n";

    static final String PRINTED =
        "package p;\nimport java.util.Vector;\n\n/** Counts. */\n"
        + "public class Sample extends Vector implements Runnable {\n"
        + " static int n = 0;\n static int[] t = {1, 2};\n"
        + " private String s = \"a\\\"b\\n\" + '\\t';\n"
        + " static {\n  n = -1;\n }\n"
        + " public Sample(int k) throws java.io.IOException {\n  super();\n  this.n = k;\n }\n"
        + " public void run() {\n  int i, a[] = new int[3];\n  final long j = 16L;\n"
        + "  loop:for (i = 0; i < 3; i++) {\n   if (i == 1)\n    continue loop;\n   else\n"
        + "    break;\n  }\n  while (i > 0) i--;\n  do\n   i++;\n  while (i < 2);\n"
        + "  switch (i) {\n   case 1:\n    i = 2;\n    break;\n   default:\n  }\n"
        + "  try {\n   Object o = (Object)s;\n   t[0] = (int)1.5D;\n"
        + "  } catch (RuntimeException e) {\n   throw e;\n  } finally {\n"
        + "   synchronized (this) {\n   }\n  }\n  return;\n }\n abstract int f();\n}\n";

    /* Parse a file with the environment's parser; the printed class, and the messages. */
    static String[] parseAndPrint(File f, String className) throws IOException {
        // A new environment per call means the error count and messages belong to this one parse.
        BatchEnvironment env = new BatchEnvironment();
        ByteArrayOutputStream messages = new ByteArrayOutputStream();
        // Errors are written to env.out, so replacing it captures them as text without touching
        // System.out.
        env.out = new PrintStream(messages, true);
        env.parseFile(new ClassFile(f));
        Syntax c = env.getClassDeclaration(Identifier.lookup(className)).getClassDefinition();
        // A class that failed to parse has no definition, so slot 0 is null instead of a call to
        // Syntax.toString. The count is turned into a string so that all three results fit in one
        // array.
        return new String[] { (c == null) ? null : Syntax.toString(c), messages.toString(),
                              "" + env.getNumberOfErrors() };
    }

    @Test
    void aFilePrintsBackAsJavaThatParsesToTheSameTree() throws IOException {
        File f = Files.writeString(dir.resolve("Sample.java"), SAMPLE).toFile();
        String[] first = parseAndPrint(f, "p.Sample");
        assertEquals("0", first[2], first[1]);
        assertEquals(PRINTED, first[0]);
        // The printed text is parsed again and must print identically, which shows the printer's
        // output is valid input for the same tree.
        File again = Files.writeString(dir.resolve("Again.java"), first[0]).toFile();
        assertEquals(first[0], parseAndPrint(again, "p.Sample")[0]);
    }

    @Test
    void syntaxErrorsAreReportedWithTheirLineCountedAndSkipped() throws IOException {
        File f = Files.writeString(dir.resolve("Bad.java"),
            "class Bad {\n  int a = ;\n  void f() {\n    x = (1 + ;\n    y = 2;\n  }\n"
            + "  int ok;\n}\nclass After { }\n").toFile();
        String[] r = parseAndPrint(f, "Bad");
        assertEquals("2", r[2]);
        assertTrue(r[1].startsWith(f.getPath() + ":2: Missing term.")
                   && r[1].contains(f.getPath() + ":4: Missing term."), r[1]);
        // Recovery drops the broken field a and the broken assignment to x, but keeps y = 2 and
        // the later field ok of the same class.
        assertEquals("class Bad {\n void f() {\n  y = 2;\n }\n int ok;\n}\n", r[0]);
        // Parsing continues past Bad, so the class After is still declared.
        assertNotNull(parseAndPrint(f, "After")[0]);
    }

    static RebindingBatchParser parser(Class kind, String text) throws Exception {
        // The parser is created by reflection so one helper serves RebindingBatchParser and
        // SharpRebindingBatchParser. This needs an accessible no-argument constructor.
        RebindingBatchParser p = (RebindingBatchParser)kind.getDeclaredConstructor().newInstance();
        p.initialize(new Environment(new BatchEnvironment(), "text"),
                     new ByteArrayInputStream(text.getBytes("UTF-8")));
        return p;
    }

    /* The expression with every operator application in parentheses. */
    static String shape(Expression e) {
        if (e instanceof ConditionalExpression) {
            ConditionalExpression c = (ConditionalExpression)e;
            return "(" + shape(c.getCond()) + " ? " + shape(c.getLeft()) + " : "
                + shape(c.getRight()) + ")";
        }
        if (e instanceof BinaryExpression) {
            BinaryExpression b = (BinaryExpression)e;
            return "(" + shape(b.getLeft()) + " " + Syntax.opNames[e.getOp()] + " "
                + shape(b.getRight()) + ")";
        }
        // FIELD and EXPR nodes fall through to toString, so b.c stays whole and "(a)" keeps its
        // parentheses. Any other unary node prints its operator name before its operand, for
        // example "-" followed by "b.c".
        if (e instanceof UnaryExpression && e.getOp() != Syntax.FIELD && e.getOp() != Syntax.EXPR) {
            return Syntax.opNames[e.getOp()] + shape(((UnaryExpression)e).getRight());
        }
        return e.toString();
    }

    @Test
    void operatorsBindByPrecedenceAndAssociativity() throws Exception {
        // Each case pairs source with its expected bracketing. * binds tighter than + and -, which
        // group to the left; assignments and ?: group to the right. The third case walks the
        // binary levels from || down to +, each level binding tighter than the one before it, and
        // a cast prints as "int cast".
        String[][] cases = {
            { "a + b * c - d", "((a + (b * c)) - d)" },
            { "a = b += c", "(a = (b += c))" },
            { "a || b && c | d ^ e & f == g < h << i + j",
              "(a || (b && (c | (d ^ (e & (f == (g < (h << (i + j)))))))))" },
            { "x instanceof T && !y", "((x instanceof T) && !y)" },
            { "a ? b : c ? d : e", "(a ? b : (c ? d : e))" },
            { "(int) a + -b.c", "((int cast a) + -b.c)" },
            { "(a) - b", "((a) - b)" },
        };
        for (int i = 0; i < cases.length; i++) {
            RebindingBatchParser p = parser(RebindingBatchParser.class, cases[i][0]);
            assertEquals(cases[i][1], shape(p.parseExpression()), cases[i][0]);
            // The parser must have reached the end of input, so no token was left behind after the
            // expression.
            assertEquals(Syntax.EOF, p.currentToken());
        }
    }

    @Test
    void aCompoundAssignmentBeforeASignedOperandKeepsBothTokens() throws Exception {
        // Written without spaces, "a-=-1" must still scan as a, -=, -, 1. The right operand is a
        // negation, and no sign token is lost or merged.
        RebindingBatchParser p = parser(RebindingBatchParser.class, "a-=-1");
        assertEquals("(a -= -1)", shape(p.parseExpression()));
        p = parser(RebindingBatchParser.class, "a+=+b");
        assertEquals("(a += +b)", shape(p.parseExpression()));
    }

    @Test
    void anExtensionKeywordTakesOverAStatementOrAnExpression() throws Exception {
        RebindingBatchParser p = parser(RebindingBatchParser.class,
            "{ TWICE x++; y = ANSWER + 1; }");
        // A statement extension runs when its keyword starts a statement. It must scan past the
        // keyword itself, and it may return any statement; here it returns a block holding the
        // next statement twice.
        p.getStatementMap().bind("TWICE", new ParserExtension() {
            public Object parse(Identifier key) throws SyntaxError, IOException {
                parser.scan();
                Statement s = parser.parseStatement();
                return new CompoundStatement(0, new Statement[] { s, s });
            }
        });
        // An expression extension stands in for a term, so the 42 it returns still takes part in
        // the surrounding "+ 1".
        p.getExpressionMap().bind("ANSWER", new ParserExtension() {
            public Object parse(Identifier key) throws SyntaxError, IOException {
                parser.scan();
                return new IntExpression(0, 42);
            }
        });
        assertEquals("{\n {\n  x++;\n  x++;\n }\n y = 42 + 1;\n}", p.parseStatement().toString());
    }

    @Test
    void sharpGluesIdentifiersIntoAReifiedName() throws Exception {
        // With the sharp parser, a#b#c becomes one identifier whose constructor argument
        // concatenates the three looked-up parts. The "+ 1" stays a separate addition.
        Expression e = parser(SharpRebindingBatchParser.class, "a#b#c + 1").parseExpression();
        Identifier glued = ((IdentifierExpression)((AddExpression)e).getLeft()).getId();
        assertEquals("\"\" + Identifier.lookup(\"a\") + Identifier.lookup(\"b\")"
                     + " + Identifier.lookup(\"c\")", glued.constructorArgs()[0].toString());
    }

    @Test
    void theParserFileAndTheExtensionListChooseTheParserAndItsKeywords() throws IOException {
        // The .parser file in the source's folder names the parser class. X.jsp, named after the
        // source file, lists the extension classes to bind.
        Files.writeString(dir.resolve(".parser"), "oracle.aurora.ncomp.javac.SharpRebindingBatchParser\n");
        Files.writeString(dir.resolve("X.jsp"), "\noracle.aurora.ncomp.lexical.closures.Macros\n");
        File f = Files.writeString(dir.resolve("X.java"),
            "class X { Object r = CLOSURE run void run() { k = a#b; }; }").toFile();
        ExtensibleBatchEnvironment env = new ExtensibleBatchEnvironment();
        PrintStream out = System.out;
        // Whatever parseFile prints to System.out is discarded, and the stream is restored even if
        // parsing throws.
        System.setOut(new PrintStream(new ByteArrayOutputStream()));
        try {
            env.parseFile(new ClassFile(f));
        } finally {
            System.setOut(out);
        }
        assertEquals(0, env.getNumberOfErrors());
        FieldDefinition r = env.getClassDeclaration(Identifier.lookup("X")).getClassDefinition()
            .getFirstField();
        // The field's initializer is a NewClosureExpression, so the CLOSURE keyword of the listed
        // extension was bound. With no errors, the a#b inside it was also accepted by the chosen
        // sharp parser.
        assertEquals("oracle.aurora.ncomp.lexical.closures.NewClosureExpression",
                     r.getValue().getClass().getName());
    }
}

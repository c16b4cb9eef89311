/*
 * Writes Java source that uses the macro packages to a temporary file, parses it with a fresh
 * ExtensibleBatchEnvironment, and compares what each macro expands into against expected
 * fragments. parse stores the environment and the filtered diagnostics in the env and messages
 * fields, so each test calls it before reading them or calling printed. The expected text comes
 * from Syntax.toString, so it also pins the printer's layout: one space of indent per level and \n
 * line ends.
 */
package oracle.aurora.ncomp.macros;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import oracle.aurora.ncomp.java.ClassDefinition;
import oracle.aurora.ncomp.java.ClassFile;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.javac.ExtensibleBatchEnvironment;
import oracle.aurora.ncomp.tree.Syntax;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MacrosTest {

    @TempDir
    Path dir;

    /**
     * Package that the Demo source declares; the classes it defines, and those its macros
     * generate, are looked up under this prefix.
     */
    static final String D = "oracle.aurora.ncomp.dynamic.dispatch.";

    ExtensibleBatchEnvironment env;
    String messages;

    /* Parse the file with the environment's parser (TopLevelDefinitions installed). */
    void parse(String name, String text) throws IOException {
        File f = Files.writeString(dir.resolve(name), text).toFile();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            // A new environment per parse keeps the classes and the error count of an earlier
            // parse out of the next one.
            env = new ExtensibleBatchEnvironment();
            env.parseFile(new ClassFile(f));
        } finally {
            System.setOut(stdout);
        }
        // the messages, without the traces that some macros print
        messages = "";
        // Only lines starting with the file's path are diagnostics. The path is swapped for the
        // bare name so that expectations don't depend on the temporary folder: "<dir>/Bad.java:6:
        // '(' expected." becomes "Bad.java:6: '(' expected.".
        String lines[] = out.toString().split("\n");
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith(f.getPath())) {
                messages += name + lines[i].substring(f.getPath().length()) + "\n";
            }
        }
    }

    /**
     * Looks the class up by its full name and prints its definition as Java source, or returns
     * null when the declaration has no definition.
     */
    String printed(String className) {
        ClassDefinition c = env.getClassDeclaration(Identifier.lookup(className)).getClassDefinition();
        return (c == null) ? null : Syntax.toString(c);
    }

    /**
     * Checks that each fragment occurs somewhere in the text; a failure names the missing fragment
     * and shows the whole text.
     */
    static void assertHas(String text, String[] parts) {
        for (int i = 0; i < parts.length; i++) {
            assertTrue(text.contains(parts[i]), parts[i] + "\n--- in:\n" + text);
        }
    }

    @Test
    void aMacroOfEachPackageExpandsToTheJavaItStandsFor() throws IOException {
        String[] packages = { "Control", "Attributes", "Expressions", "Scripting", "Containers",
            "Components", "RuntimeMacros", "Options", "Loops", "Names" };
        // One EXTEND line per macro package, then the dispatch and closure macro sets, so every
        // macro used below is known to the parser.
        StringBuffer src = new StringBuffer("package oracle.aurora.ncomp.dynamic.dispatch;\n");
        for (int i = 0; i < packages.length; i++) {
            src.append("EXTEND oracle.aurora.ncomp.macros." + packages[i] + ";\n");
        }
        parse("Demo.java", src
            + "EXTEND oracle.aurora.ncomp.dynamic.dispatch.Macros;\n"
            + "EXTEND oracle.aurora.ncomp.lexical.closures.Macros;\n"
            + "DEF_GENERIC_FUNCTION int Size(Object shape, int scale);\n"
            + "DEF_TYPED_STACK String ;\n"
            + "WITH_ALIAS Str java.lang.String\n"
            + "WITH_CLOSURES\n"
            + "class Shapes {\n"
            + "  LAZY_INSTANCE_SLOT java.util.Vector items ;\n"
            + "  PROPERTY int count = 2;\n"
            + "  DEF_JTC_MACRO iadd ADD Binary 1 29 ;\n"
            + "  DEFINE_DYNAMIC_METHOD int Size(Str shape, int scale) { return scale; }\n"
            + "  boolean parseCommandLineOption() {\n"
            + "    DEF_SWITCH verbose \"say more\" { count = 0; }\n"
            + "    return false;\n"
            + "  }\n"
            + "  void draw(Object o, Str[] names) {\n"
            + "    IF_INSTANCEOF Str s (o) { count = s.length(); } else count = 0;\n"
            + "    FOR_EACH n Str[] names { Size.apply(n, 1); }\n"
            + "    boolean b = NOT(OR(count > 1, count < 0));\n"
            + "    Runnable r = CLOSURE Runnable void run() { draw(null, null); };\n"
            + "  }\n"
            + "}\n"
            + "MAIN { new Shapes().draw(\"x\", null); }\n");
        // An empty messages string with zero errors means every macro in the source parsed and
        // expanded.
        assertEquals("", messages);
        assertEquals(0, env.getNumberOfErrors());

        // WITH_ALIAS turns Str into String. LAZY_INSTANCE_SLOT gives a null field, a getter that
        // calls computeItems on first use, and a default computeItems; PROPERTY gives a private
        // field with a getter and a setter. DEF_SWITCH compares the argument with "-verbose".
        // IF_INSTANCEOF and FOR_EACH go through a temp variable with a null check, NOT(OR(...))
        // becomes !(... || ...), and CLOSURE becomes an instance of a generated class that is
        // given this.
        assertHas(printed(D + "Shapes"), new String[] {
            " private java.util.Vector items = null;",
            " public java.util.Vector getItems() {\n  if (items == null)\n   items = computeItems();\n"
            + "  return items;\n }",
            " protected java.util.Vector computeItems() {\n  return new java.util.Vector();\n }",
            " private int count = 2;",
            " public int getCount() {\n  return count;\n }",
            " public void setCount(int count_newValue) {\n  count = count_newValue;\n }",
            " static oracle.aurora.ncomp.macros.InstructionTargetForm iadd"
            + " = new BinaryInstructionTargetForm(\"JTC_ADD\",",
            " boolean __method_SizeStringint = Size.add(new SizeStringint());",
            "  if (getArgv()[i].equals(\"-verbose\")) {\n   {\n    count = 0;\n   }\n"
            + "   return true;\n  }\n  return false;",
            "   Object temp = o;\n   if ((temp != null) && (temp instanceof String)) {\n"
            + "    String s = (String)temp;\n    count = s.length();\n   } else\n    count = 0;",
            "   String[] temp = names;\n   if (temp != null)\n"
            + "    for (int nIndex = 0; nIndex < temp.length; ++nIndex) {\n"
            + "     String n = temp[nIndex];\n",
            "  boolean b = !(count > 1 || count < 0);\n  Runnable r = new Shapes_Runnable(this);",
        });
        // DEF_GENERIC_FUNCTION yields class Size, whose static apply asks the discriminator for
        // the method that fits the first argument and calls it with all the arguments.
        assertHas(printed(D + "Size"), new String[] {
            "class Size extends GenericFunction {\n static int apply(Object shape, int scale) {\n"
            + "  Object applicableMethod = self.discriminator.get(shape);\n",
            "  return ((SizeMethod)applicableMethod).apply(shape, scale);\n }\n"
            + " static String dynamicSignature = \"vr\";",
            "  discriminator = new SingleDispatchDiscriminator();",
        });
        assertHas(printed(D + "SizeEffectiveMethodCall"), new String[] {
            " int result;", "  result = ((SizeMethod)method).apply(shape, scale);" });
        // DEFINE_DYNAMIC_METHOD yields a SizeMethod subclass named by the function and its
        // parameter types, Size + String + int; its apply casts the Object argument back to String
        // and runs the body.
        assertHas(printed(D + "SizeStringint"), new String[] {
            "class SizeStringint extends SizeMethod {",
            "  String[] specializers = {\"java.lang.String\"};",
            " int apply(Object __shape, int __scale) {\n  String shape = (String)__shape;\n"
            + "  int scale = __scale;\n  {\n   return scale;\n  }" });
        // MAIN wraps its block in the main method of a public class named after the file.
        assertHas(printed(D + "Demo"), new String[] {
            "public class Demo {\n public static void main(String[] args) {\n"
            + "  new Shapes().draw(\"x\", null);\n }\n}" });
        // DEF_TYPED_STACK String generates StringStack in the macros package, with a push that
        // returns the stack.
        assertHas(printed("oracle.aurora.ncomp.macros.StringStack"), new String[] {
            " public StringStack push(String valueOf) {" });
        // The closure class keeps the enclosing object as context and calls its methods through
        // it.
        assertHas(printed("oracle.aurora.ncomp.lexical.closures.Shapes_Runnable"), new String[] {
            " void run() {\n  context.draw(null, null);\n }" });
    }

    @Test
    void aMethodSpecThatDoesNotParseIsSkippedAndTheListGoesOn() {
        // a spec that fails before it takes a token, were it not skipped, would be parsed for ever
        assertTimeoutPreemptively(Duration.ofSeconds(30), () -> parse("Specs.java",
            "package oracle.aurora.ncomp.dynamic.dispatch;\n"
            + "EXTEND oracle.aurora.ncomp.dynamic.dispatch.Macros;\n"
            + "DEF_GENERIC_FUNCTION int Area(Object shape);\n"
            + "class Specs {\n  DEFINE_DYNAMIC_METHODS {\n    int Area(String shape) { return 1; }\n"
            + "    +\n    int Area(Integer shape) { return 2; }\n  }\n}\n"));
        // The stray '+' is reported once, at its own line of Specs.java, and the specs on either
        // side of it still become registrations.
        assertEquals("Specs.java:7: Type expected.\n", messages);
        assertHas(printed(D + "Specs"), new String[] {
            " boolean __method_AreaString = Area.add(new AreaString());",
            " boolean __method_AreaInteger = Area.add(new AreaInteger());" });
    }

    @Test
    void aClosureThatAssignsAnOuterLocalSharesItWithTheMethod() throws IOException {
        // n is assigned inside the closure, so the method declares it as a one-element array and
        // reads n[0]. The closure class holds that same int[] and writes through it, so the value
        // r.run() stores is the one m reads.
        parse("Clo.java", "EXTEND oracle.aurora.ncomp.lexical.closures.Macros;\nWITH_CLOSURES\n"
              + "class Clo {\n  void draw() {\n    int n = 1;\n"
              + "    Runnable r = CLOSURE Runnable void run() { n = 2; System.out.println(n); };\n"
              + "    r.run();\n    int m = n;\n  }\n}\n");
        assertEquals(0, env.getNumberOfErrors());
        assertHas(printed("Clo"), new String[] { "  int n[] = {1};", "  int m = n[0];" });
        assertHas(printed("oracle.aurora.ncomp.lexical.closures.Clo_Runnable"), new String[] {
            "  n[0] = 2;\n  System.out.println(n[0]);", " int[] n;" });
    }

    @Test
    void aMacroWithAMissingPartIsASyntaxErrorAtItsLine() throws IOException {
        // IF_INSTANCEOF lacks the parentheses around o, and FOR_EACH lacks the array to loop over.
        // Each error is reported at its own line, the broken statement is dropped, and the rest of
        // the class still parses.
        parse("Bad.java", "EXTEND oracle.aurora.ncomp.macros.Control;\n"
              + "EXTEND oracle.aurora.ncomp.macros.Loops;\nclass Bad {\n  int a;\n"
              + "  void f(Object o) {\n    IF_INSTANCEOF String s o { a = 1; }\n    a = 2;\n  }\n"
              + "  void g(String[] v) {\n    FOR_EACH x String[] { a = 3; }\n"
              + "    UNLESS (a > 0) a = 4;\n  }\n}\n");
        assertEquals("Bad.java:6: '(' expected.\nBad.java:10: Missing term.\n", messages);
        assertEquals(2, env.getNumberOfErrors());
        // UNLESS (c) s prints as if (c == false) s.
        assertEquals("class Bad {\n int a;\n void f(Object o) {\n  a = 2;\n }\n"
                     + " void g(String[] v) {\n  if (a > 0 == false)\n   a = 4;\n }\n}\n",
                     printed("Bad"));
    }
}

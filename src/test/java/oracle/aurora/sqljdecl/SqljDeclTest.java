/*
 * Runs SqljDecl over small SQLJ texts and checks which class names it reports and which name it
 * picks as first. The first argument is the file's path without an extension. A class declared
 * with the same simple name becomes the first name, qualified by the package with slashes.
 * Unterminated comments or strings end in TokenMgrError, and badly formed structure ends in
 * ParseException.
 */
package oracle.aurora.sqljdecl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.StringReader;
import java.util.Collections;
import java.util.List;
import org.junit.jupiter.api.Test;

class SqljDeclTest {

    /**
     * Turns the Enumeration from getClassDecls into a List so it can be compared with List.of.
     */
    static List<Object> names(SqljDecl decl) {
        return Collections.list(decl.getClassDecls());
    }

    @Test
    void namesTheClassesAFileDeclaresAndTakesTheOneNamedAfterTheFile() throws Exception {
        // Class keywords hidden in comments, strings, a char literal and Emp.class must not count,
        // and local and anonymous classes are not listed. #sql iterator and context declarations
        // do count, and a nested one becomes Emp$Ctx.
        String text =
            "package a.b; // class NotThis\n" +
            "import java.util.*;\n" +
            "/* interface NorThis { } */\n" +
            "#sql iterator Names (String name);\n" +
            "class Helper { }\n" +
            "public class Emp {\n" +
            "  static final String s = \"class Str {\", c = \"}\";\n" +
            "  static Class k = Emp.class;\n" +
            "  #sql public static context Ctx;\n" +
            "  interface Inner { class Deep { } }\n" +
            "  void m() { class Local { } new Runnable() { public void run() { } }; }\n" +
            "  static { char q = '{'; }\n" +
            "}\n";
        SqljDecl decl = SqljDecl.run("src/Emp", new StringReader(text));
        assertEquals("a/b/Emp", decl.getFirstName());
        // Names come in the order of declaration, so the top-level #sql iterator Names comes
        // before Helper.
        assertEquals(List.of("a/b/Names", "a/b/Helper", "a/b/Emp", "a/b/Emp$Ctx", "a/b/Emp$Inner",
                             "a/b/Emp$Inner$Deep"), names(decl));
        assertEquals(6, decl.getClassDeclsSize());

        // With no class named after the file, the first declared class is taken, without a package
        // because none is declared. A file that declares no class gives null.
        assertEquals("Helper", SqljDecl.run("Other", new StringReader("class Helper { }")).getFirstName());
        assertEquals(null, SqljDecl.run("Empty", new StringReader("// nothing\n")).getFirstName());
    }

    @Test
    void textThatIsNotJavaIsRefused() {
        assertThrows(TokenMgrError.class,
                     () -> SqljDecl.run("A", new StringReader("class A { /* no end }")));
        assertThrows(TokenMgrError.class,
                     () -> SqljDecl.run("A", new StringReader("class A { String s = \"no end; }")));
        ParseException stray = assertThrows(ParseException.class,
                     () -> SqljDecl.run("A", new StringReader("class A { }\n}")));
        // The message gives the stray token and its line, 2.
        assertEquals("Encountered \"}\" at line 2", stray.getMessage());
        assertThrows(ParseException.class, () -> SqljDecl.run("A", new StringReader("class { }")));
        assertThrows(ParseException.class, () -> SqljDecl.run("A", new StringReader("class A { void m() {")));
    }
}

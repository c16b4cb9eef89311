/*
 * Parses a small Host class, sets its definition as the outer parser's current class, and then
 * parses three templates against that parser. Placeholders bound to objects are replaced by those
 * same objects. Fields from a template join the current class, and top-level classes from a
 * template join the outer parser's class list.
 */
package oracle.aurora.ncomp.javac;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;

import oracle.aurora.ncomp.java.ClassDeclaration;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.tree.AssignExpression;
import oracle.aurora.ncomp.tree.ExpressionStatement;
import oracle.aurora.ncomp.tree.IntExpression;
import oracle.aurora.ncomp.tree.MultiplyExpression;
import oracle.aurora.ncomp.tree.Syntax;
import org.junit.jupiter.api.Test;

class TemplateTest {

    @Test
    void boundPlaceholdersStandForTheirObjectsAndResultsJoinTheParentParser() throws Exception {
        BatchEnvironment env = new BatchEnvironment();
        RebindingBatchParser outer = new RebindingBatchParser();
        outer.initialize(new Environment(env, "Host.java"),
                         new ByteArrayInputStream("class Host { int a; }".getBytes()));
        // Parsing Host declares it in env, so its definition can be fetched and made the class
        // that parseFields adds to.
        outer.parseFileNoExtensions();
        ClassDeclaration host = env.getClassDeclaration(Identifier.lookup("Host"));
        outer.setCurrentClass((SourceClass)host.getClassDefinition());

        IntExpression seven = new IntExpression(0, 7);
        ExpressionStatement s = (ExpressionStatement)new Template(outer, "NAME = VALUE * 2;")
            .bind("VALUE", seven).bind("NAME", Identifier.lookup("count")).parseStatement();
        AssignExpression assign = (AssignExpression)s.getExpression();
        // assertSame shows the bound IntExpression is inserted as it is, not copied. NAME became
        // the identifier count.
        assertSame(seven, ((MultiplyExpression)assign.getRight()).getLeft());
        assertEquals("count = 7 * 2;", s.toString());

        new Template(outer, "T x = new T(); void m() { }")
            .bind("T", Type.tClass(Identifier.lookup("java.util.Vector"))).parseFields();
        // T was bound to a class type, so the field's type prints fully qualified while the new
        // expression prints the short name. Both new members come after a.
        assertEquals("class Host {\n int a;\n java.util.Vector x = new Vector();\n void m() {\n }\n}\n",
                     Syntax.toString(host.getClassDefinition()));

        new Template(outer, "class Extra { }").parseTopLevels();
        // The class parsed by the template is found through env and is in outer.classes, the list
        // of the parser that owns the template.
        assertTrue(outer.classes.contains(env.getClassDeclaration(Identifier.lookup("Extra"))
                                          .getClassDefinition()));
        assertEquals(0, env.getNumberOfErrors());
    }
}

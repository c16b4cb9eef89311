package oracle.aurora.ncomp.tree.lisp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.tree.Syntax;
import org.junit.jupiter.api.Test;

class LispPrintTest {

    @Test
    void consedListsPrintAsForms() {
        Identifier a = Identifier.lookup("a"), b = Identifier.lookup("b");
        List slots = new List(Identifier.lookup("slots"), List.make(new Syntax[] {
            new List(b).cons(a), new List(a).cons(b) }));
        List form = new List(slots).cons(Syntax.make("doc")).cons(Identifier.lookup("define"));
        File f = new File("defs.sc", " defs ");
        f.add(new TopForm("one form", form));
        String rule = oracle.aurora.ncomp.tree.documentation.Documentation.semicolons.substring(0, 76);
        assertEquals(rule + "\n;;; defs \n" + rule + "\n\n;; one form\n"
                     + "(define \"doc\" (slots (a b) (b a)))\n", Syntax.toString(f));
        assertEquals(null, List.make(new Syntax[0]));
    }
}

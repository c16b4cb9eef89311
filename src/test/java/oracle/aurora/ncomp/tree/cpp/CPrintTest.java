package oracle.aurora.ncomp.tree.cpp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import oracle.aurora.ncomp.java.Constants;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.tree.AddExpression;
import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.DeclarationStatement;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.IntExpression;
import oracle.aurora.ncomp.tree.ReturnStatement;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.Syntax;
import oracle.aurora.ncomp.tree.c.FunctionDefinition;
import oracle.aurora.ncomp.tree.c.StructDefinition;
import org.junit.jupiter.api.Test;

class CPrintTest {

    static Identifier id(String s) {
        return Identifier.lookup(s);
    }

    static Expression ie(String s) {
        return new IdentifierExpression(0, id(s));
    }

    @Test
    void headerWithStructMacrosAndFunctionPrintsAsC() {
        FunctionDefinition.setPrivateModifier(id("static"));
        Type ub4 = Type.tClass(id("ub4"));
        FunctionDefinition f = new FunctionDefinition(new Environment(), null, "adds one",
            Constants.M_PRIVATE, Type.tMethod(ub4, new Type[] { ub4 }), id("inc"),
            new Identifier[] { id("n") }, new Identifier[0],
            new CompoundStatement(0, new Statement[] {
                new ReturnStatement(0, new AddExpression(0, ie("n"), new IntExpression(1))) }));
        FunctionDefinition prototype = (FunctionDefinition)f.clone();
        prototype.setValue(null);
        GuardedHeaderFile h = new GuardedHeaderFile("inc", "the header", id("inc_h"));
        h.add(new Include("runtime", "jtc"))
         .add(new StructDefinition("a pair", id("pair"), new CompoundStatement(0, new Statement[] {
             new DeclarationStatement(0, 0, ie("ub4"), new Expression[] { ie("a"), ie("b") }) })))
         .add(new DefineMacro(null, id("TWICE"), new Identifier[] { id("x") },
             new CompoundStatement(0, new Statement[] {
                 new ReturnStatement(0, new AddExpression(0, ie("x"), ie("x"))) })))
         .add(new PoundIf(null, ie("DEBUG"), new DefineConstant(null, "LEVEL", new IntExpression(2))))
         .add(prototype)
         .add(f);
        assertEquals("\n/* the header */\n#ifndef inc_h\n#define inc_h\n/* runtime */\n#include \"jtc.h\"\n"
                     + "/* a pair */\nstruct pair {\n ub4 a, b;\n};\n"
                     + "#define TWICE(x) { \\\n return x + x; \\\n}\n"
                     + "#if DEBUG\n#define LEVEL 2\n#endif\n\n/* adds one */\nstatic ub4 inc(ub4 n);\n"
                     + "\n/* adds one */\nstatic ub4 inc(ub4 n)\n{\n return n + 1;\n}\n\n#endif /* inc_h */\n",
                     Syntax.toString(h));
    }
}

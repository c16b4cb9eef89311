package oracle.aurora.ncomp.java;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import oracle.aurora.ncomp.tree.Variable;
import org.junit.jupiter.api.Test;

class IdentifierTypeTest {

    @Test
    void identifiersAreInternedAndSplitAtTheLastDot() {
        Identifier id = Identifier.lookup("a.b.C");
        assertSame(id, Identifier.lookup(Identifier.lookup("a.b"), Identifier.lookup("C")));
        assertSame(Identifier.lookup("C"), id.getName());
        assertSame(Identifier.lookup("a.b"), id.getQualifier());
        assertSame(Constants.idNil, Identifier.lookup("C").getQualifier());
        assertSame(Identifier.lookup("C"), Identifier.lookup(Constants.idNil, Identifier.lookup("C")));
        assertEquals(Constants.WHILE, Identifier.lookup("while").getType());
        assertEquals(Constants.IDENT, id.getType());
        assertFalse(id.isSelfResolvable());
        assertTrue(new Variable("v").isSelfResolvable());
    }

    @Test
    void typesComeFromDescriptors() {
        Type m = Type.tType("(I[Ljava/lang/String;J)V");
        assertSame(m, Type.tMethod(Type.tVoid,
            new Type[] { Type.tInt, Type.tArray(Type.tString), Type.tLong }));
        assertArrayEquals(new Type[] { Type.tInt, Type.tArray(Type.tString), Type.tLong },
                          m.getArgumentTypes());
        assertEquals("void f(int, String[], long)", m.typeString("f", true, true));
        assertEquals("java.lang.String[]", Type.tType("[Ljava/lang/String;").getName());
        assertSame(Constants.idJavaLangString, Type.tString.getClassName());
        assertEquals("[[D", Type.tArray(Type.tArray(Type.tDouble)).getTypeSignature());
        assertTrue(Type.tShort.inMask(Constants.TM_INTEGER));
        assertFalse(Type.tFloat.inMask(Constants.TM_INTEGER));
        assertEquals(Constants.opc_istore + 3, Constants.opc_istore + Type.tDouble.getTypeCodeOffset());
        assertEquals(4, Type.tObject.getTypeCodeOffset());
    }

    @Test
    void membersAreFoundByNameAndRemoved() {
        ClassDefinition c = new ClassDefinition(null, 0, new ClassDeclaration(Identifier.lookup("p.K")),
                                                0, null, null);
        FieldDefinition x = new FieldDefinition(0, null, 0, Type.tInt, Identifier.lookup("x"), null, null);
        FieldDefinition y = new FieldDefinition(0, null, 0, Type.tInt, Identifier.lookup("y"), null, null);
        FieldDefinition x2 = new FieldDefinition(0, null, 0, Type.tType("()V"), Identifier.lookup("x"), null, null);
        c.addMember(x);
        c.addMember(y);
        c.addMember(x2);
        assertSame(x2, c.getFirstMatch(Identifier.lookup("x")).getNextMatch());
        assertEquals("p.K.x()", x2.toString());
        c.removeField(x);
        assertSame(x2, c.getFirstMatch(Identifier.lookup("x")));
        assertSame(y, c.getFirstField());
        assertSame(x2, c.getLastField());
        assertSame(y, c.detachAllFields());
        assertSame(x2, y.getNextField());
        assertEquals(null, c.getFirstField());
    }
}

package oracle.aurora.ncomp.javac;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.tools.ToolProvider;

import oracle.aurora.ncomp.java.BinaryClass;
import oracle.aurora.ncomp.java.BinaryConstantPool;
import oracle.aurora.ncomp.java.BinaryField;
import oracle.aurora.ncomp.java.ClassDeclaration;
import oracle.aurora.ncomp.java.ClassDefinition;
import oracle.aurora.ncomp.java.ClassFile;
import oracle.aurora.ncomp.java.ClassNotFound;
import oracle.aurora.ncomp.java.ClassPath;
import oracle.aurora.ncomp.java.Constants;
import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A source class whose super class is only in a jar on the class path: the parser resolves the
 * super class through the path, loadDefinition reads it from the jar, and its super classes
 * from the running JDK.
 */
class LoadDefinitionTest {

    @TempDir
    Path dir;

    @Test
    void superClassInAJarIsLoadedWithItsMembers() throws Exception {
        Files.createDirectories(dir.resolve("q"));
        Files.writeString(dir.resolve("q/Base.java"), "package q; public abstract class Base"
            + " implements Runnable { protected int count; public Base() { count = 1; }"
            + " public String name(int i) throws java.io.IOException { return toString(); } }");
        ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.resolve("cls").toString(),
            dir.resolve("q/Base.java").toString());
        Path jar = dir.resolve("base.jar");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar.toFile()))) {
            zip.putNextEntry(new ZipEntry("q/Base.class"));
            zip.write(Files.readAllBytes(dir.resolve("cls/q/Base.class")));
        }
        Path sub = dir.resolve("Sub.java");
        Files.writeString(sub, "package p; import q.*; public class Sub extends Base { public void run() { } }");

        BatchEnvironment env = new BatchEnvironment();
        ByteArrayOutputStream messages = new ByteArrayOutputStream();
        env.init(new PrintStream(messages, true), new ClassPath(jar.toString()));
        env.parseFile(new ClassFile(sub.toFile()));
        assertEquals("", messages.toString());
        ClassDefinition subClass = env.getClassDefinition(Identifier.lookup("p.Sub"));
        ClassDeclaration baseDecl = subClass.getSuperClass();
        assertSame(Identifier.lookup("q.Base"), baseDecl.getName());
        assertFalse(baseDecl.isDefined());

        BinaryClass base = (BinaryClass)baseDecl.getClassDefinition(env);
        assertEquals(Constants.CS_BINARY, baseDecl.getStatus());
        assertTrue(base.isAbstract() && base.isPublic() && !base.isFinal());
        assertSame(Identifier.lookup("java.lang.Runnable"), base.getInterfaces()[0].getName());
        FieldDefinition name = base.getFirstMatch(Identifier.lookup("name"));
        assertEquals("(I)Ljava/lang/String;", name.getType().getTypeSignature());
        assertSame(Identifier.lookup("java.io.IOException"), name.getExceptions()[0].getName());
        assertTrue(base.getFirstMatch(Identifier.lookup("count")).isProtected());
        // the Code of the methods is kept only when loadFileFlags asks for it
        assertNull(((BinaryField)name).getAttribute(Constants.idCode));

        // the super classes come from the running JDK
        ClassDefinition object = base.getSuperClass().getClassDefinition(env);
        assertTrue(object instanceof BinaryClass);
        assertNull(object.getSuperClass());
        assertTrue(object.getFirstMatch(Identifier.lookup("toString")).isPublic());
        assertThrows(ClassNotFound.class, () -> env.getClassDefinition(Identifier.lookup("q.Missing")));

        // the constant pool: the constructor's call of Object.<init>, toString found in Object
        BinaryConstantPool pool = base.getConstants();
        int objectIndex = pool.indexObject(object.getClassDeclaration(), env);
        assertSame(object.getClassDeclaration(), pool.getConstant(objectIndex, env));
        assertEquals("java/lang/Object", pool.getString(pool.getInteger(objectIndex)));
        boolean init = false, toString = false;
        for (int i = 1; i < pool.size(); i++) {
            Object c = pool.getConstant(i, env);
            if (pool.getConstantType(i) == 10 && c instanceof FieldDefinition) {
                init |= ((FieldDefinition)c).isConstructor() && ((FieldDefinition)c).getClassDefinition() == object;
                toString |= ((FieldDefinition)c).getName() == Identifier.lookup("toString");
            }
        }
        assertTrue(init && toString);
        assertEquals(-1, pool.indexObject(subClass.getClassDeclaration(), env));
        assertTrue(Collections.list(base.getDependencies()).contains(object.getClassDeclaration()));
        assertFalse(Collections.list(base.getDependencies()).contains(baseDecl));
    }

    @Test
    void codeIsKeptWhenTheEnvironmentAsksForIt() throws Exception {
        BatchEnvironment env = new BatchEnvironment() {
            public int loadFileFlags() {
                return BinaryClass.ATT_CODE;
            }
        };
        BinaryField m = (BinaryField)env.getClassDefinition(Identifier.lookup("java.lang.Object"))
            .getFirstMatch(Identifier.lookup("toString"));
        byte[] code = m.getAttribute(Constants.idCode);
        assertTrue(code.length > 8);
        m.deleteAttributes();
        assertNull(m.getAttribute(Constants.idCode));
    }
}

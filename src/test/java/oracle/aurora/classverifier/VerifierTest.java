/*
 * Builds two small classes with ASM into a per-test directory: "Good", whose types flow, and
 * "Bad", which breaks both of its methods. It then loads them through a Verifier over a
 * FileInterface rooted at that directory. The first test checks the verify results, the reported
 * messages, and that WARN_ONLY turns the same errors into warnings. The second walks the
 * instructions of Good's first method, replaces one, writes the class back and reads it again.
 * write must run before verifierClass, because the finder reads the class files from dir.
 */
package oracle.aurora.classverifier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import oracle.aurora.compiler.ExternalEntity;
import oracle.aurora.compiler.QName;
import oracle.aurora.notinserver.FileInterface;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

class VerifierTest implements Opcodes {

    /**
     * A fresh directory for each test; it is both where write puts the classes and the class path
     * the FileInterface searches.
     */
    @TempDir
    Path dir;

    /**
     * Verifying as the resolver does: a class whose types flow passes; one whose method pops an
     * empty stack, or returns a Number as an Integer, is reported (as warnings when asked).
     */
    @Test
    void verifiesTheTypeFlowOfEachMethod() throws Exception {
        write("Good", true);
        write("Bad", false);
        // The same flag value is given to the Verifier and to each verify call; the WARN_ONLY
        // check below ORs one more flag into it.
        Verifier verifier = new Verifier(new FileInterface(dir.toString()), 0xd3f);

        VerifierClass good = verifierClass(verifier, "Good");
        assertTrue(good.verify("Good", 0xd3f));
        assertNull(good.getErrors());
        assertNull(good.getWarnings());

        VerifierClass bad = verifierClass(verifier, "Bad");
        assertFalse(bad.verify("Bad", 0xd3f));
        // One error per method of Bad: run's POP at offset 0 finds nothing to pop, and number's
        // ARETURN sits at offset 1 after the one-byte load of its argument.
        assertEquals(2, bad.getErrors().size());
        assertEquals("Bad.run()V: Error at instruction 0: Cannot pop operand off an empty stack.",
                     ((Exception) bad.getErrors().get(0)).getMessage());
        assertTrue(((Exception) bad.getErrors().get(1)).getMessage().startsWith(
                       "Bad.number(Ljava/lang/Number;)Ljava/lang/Integer;: Error at instruction 1"));
        // With WARN_ONLY, verify succeeds, getErrors is null and the same two problems come back
        // as warnings.
        assertTrue(bad.verify("Bad", 0xd3f | Verifier.WARN_ONLY));
        assertNull(bad.getErrors());
        assertEquals(2, bad.getWarnings().size());
    }

    /** The optimizer's walk over a method's code, past a padded tableswitch, and a rewrite. */
    @Test
    void walksAndRewritesTheCode() throws Exception {
        write("Good", true);
        VerifierClass good = verifierClass(new Verifier(new FileInterface(dir.toString()), 0), "Good");
        // The first code is run, the first method write declares.
        VerifierCode code = good.getCodes()[0];
        StringBuilder walk = new StringBuilder();
        for (OpData op = code.first(); op != null; op = op.getNext())
            walk.append(op.getOpcode()).append('/').append(op.getLength()).append(' ');
        // ICONST_0 (opcode 3) is one byte at offset 0. The tableswitch (170) starts at offset 1,
        // takes two padding bytes to reach a multiple of four, then four four-byte words (default,
        // low, high, one target), so 1 + 2 + 16 = 19. The two RETURNs (177) follow.
        assertEquals("3/1 170/19 177/1 177/1 ", walk.toString());
        // The third op is the RETURN at the case-0 target; a one-byte NOP has the same length, so
        // the later offsets and the switch's jump targets stay as they were.
        code.replace(code.first().getNext().getNext(), new byte[] {NOP});
        assertTrue(good.isModified());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        good.write(out);
        // Overwrites the class file, so a new Verifier below reads the rewritten bytes from disk.
        Files.write(dir.resolve("Good.class"), out.toByteArray());
        code = verifierClass(new Verifier(new FileInterface(dir.toString()), 0), "Good").getCodes()[0];
        assertEquals(NOP, code.first().getNext().getNext().getOpcode());
    }

    /**
     * A class with run()V: a tableswitch over 0 (good), or a pop of nothing; and a static
     * number method returning its argument: an Integer as a Number (good), or the reverse.
     */
    void write(String name, boolean good) throws Exception {
        // Flags 0 make ASM compute neither maxima nor frames, so the visitMaxs values are written
        // as given.
        ClassWriter cw = new ClassWriter(0);
        cw.visit(V1_8, ACC_PUBLIC, name, null, "java/lang/Object", null);
        MethodVisitor mv = cw.visitMethod(ACC_PUBLIC, "run", "()V", null, null);
        mv.visitCode();
        if (good) {
            Label zero = new Label(), other = new Label();
            mv.visitInsn(ICONST_0);
            // A range of 0 to 0 with one target: case 0 jumps to zero, anything else to other.
            mv.visitTableSwitchInsn(0, 0, other, zero);
            mv.visitLabel(zero);
            mv.visitInsn(RETURN);
            // The default path falls through to the RETURN shared with the bad branch.
            mv.visitLabel(other);
        } else {
            // POP on an empty stack, the error Bad reports at instruction 0.
            mv.visitInsn(POP);
        }
        mv.visitInsn(RETURN);
        mv.visitMaxs(1, 1);
        mv.visitEnd();
        // Good returns an Integer where a Number is declared, which widens; Bad returns a Number
        // declared as Integer, which the verifier rejects at the ARETURN.
        mv = cw.visitMethod(ACC_PUBLIC | ACC_STATIC, "number", good
                            ? "(Ljava/lang/Integer;)Ljava/lang/Number;"
                            : "(Ljava/lang/Number;)Ljava/lang/Integer;", null, null);
        mv.visitCode();
        mv.visitVarInsn(ALOAD, 0);
        mv.visitInsn(ARETURN);
        mv.visitMaxs(1, 1);
        mv.visitEnd();
        cw.visitEnd();
        Files.write(dir.resolve(name + ".class"), cw.toByteArray());
    }

    static VerifierClass verifierClass(Verifier verifier, String name) throws Exception {
        // Finds the class by QName through the verifier's compiler finder, then wraps the found
        // entity for verification.
        ExternalEntity e = verifier.getCompilerFinderFactory().finder(null).find(new QName(name), 1);
        return verifier.verifierClass(e);
    }
}

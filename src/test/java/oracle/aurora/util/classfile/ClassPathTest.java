/*
 * Checks ClassPath's search order on a path of a missing folder, which the constructor drops, the
 * build's class folder and a jar written here. A name is looked for in each entry in path order,
 * then in the running JDK's image, and null comes back when none holds it.
 */
package oracle.aurora.util.classfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClassPathTest {

    @Test
    void searchesFoldersArchivesAndTheJdkInOrder(@TempDir Path dir) throws Exception {
        File jar = dir.resolve("lib.jar").toFile();
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(jar))) {
            z.putNextEntry(new ZipEntry("p/A.class"));
            z.write(new byte[] {1, 2, 3});
            z.putNextEntry(new ZipEntry("oracle/aurora/util/classfile/Raw.class"));
            z.write(new byte[] {4});
        }
        // The jar holds p/A.class with 3 bytes and a one-byte Raw.class, whose lookup must still
        // resolve to target/classes because that folder precedes the jar.
        ClassPath cp = new ClassPath("no/such/dir" + File.pathSeparator + "target/classes"
                                     + File.pathSeparator + jar);

        ClassFile a = cp.getFile("p/A.class");
        assertTrue(a.isZipped());
        assertEquals(jar + "(p/A.class)", a.getPath());
        try (InputStream in = a.getInputStream()) {
            assertEquals(3, in.readAllBytes().length);
        }
        // the folder comes first on the path
        assertEquals(new File("target/classes/oracle/aurora/util/classfile/Raw.class").getPath(),
                     cp.getFile("oracle/aurora/util/classfile/Raw.class").getPath());
        // java/lang/Object.class is in no entry, so getSystemFile finds it in the JDK image and
        // its path is the jrt URI.
        ClassFile object = cp.getFile("java/lang/Object.class");
        assertEquals("jrt:/java.base/java/lang/Object.class", object.getPath());
        assertTrue(object.exists() && object.length() > 0);
        assertNull(cp.getFile("p/B.class"));
        assertEquals(cp.getFile("p/A.class"), a);
    }
}

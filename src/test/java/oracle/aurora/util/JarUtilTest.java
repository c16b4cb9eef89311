/*
 * Builds a directory holding a text file, a binary file in a subdirectory and an empty file, jars
 * it with a manifest, unjars it and reads single entries back. The unjarred tree places the files
 * under data/, the directory's own name, and writes the manifest to META-INF/MANIFEST.MF.
 */
package oracle.aurora.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JarUtilTest {

    @Test
    void jarOfDirectoryUnjarsAndExtractsToSameContents(@TempDir Path tmp) throws Exception {
        Path data = tmp.resolve("data");
        Files.createDirectories(data.resolve("sub"));
        byte[] text = "hello jar\n".getBytes("UTF-8");
        // Holds the bytes 0 and 0xff, which the exact array comparisons below require to survive
        // the round trip.
        byte[] bin = {0, 1, 2, (byte) 0xff, 42};
        Files.write(data.resolve("a.txt"), text);
        Files.write(data.resolve("sub/b.bin"), bin);
        Files.write(data.resolve("empty"), new byte[0]);
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");

        File jar = tmp.resolve("data.jar").toFile();
        JarUtil.createJar(jar, data.toFile(), manifest);

        File out = tmp.resolve("out").toFile();
        JarUtil.unjar(jar, out);
        assertArrayEquals(text, Files.readAllBytes(out.toPath().resolve("data/a.txt")));
        assertArrayEquals(bin, Files.readAllBytes(out.toPath().resolve("data/sub/b.bin")));
        assertArrayEquals(new byte[0], Files.readAllBytes(out.toPath().resolve("data/empty")));
        // The manifest comes out as its single attribute line followed by a blank line, both
        // ending in CRLF.
        assertArrayEquals("Manifest-Version: 1.0\r\n\r\n".getBytes("UTF-8"),
                          Files.readAllBytes(out.toPath().resolve("META-INF/MANIFEST.MF")));

        try (InputStream in = JarUtil.extractFile(jar, "data/sub/b.bin")) {
            assertArrayEquals(bin, in.readAllBytes());
        }
        // extractFile gives null for a name with no entry; try-with-resources accepts a null
        // resource and simply does not close it.
        try (InputStream in = JarUtil.extractFile(jar, "data/none")) {
            assertNull(in);
        }
    }
}

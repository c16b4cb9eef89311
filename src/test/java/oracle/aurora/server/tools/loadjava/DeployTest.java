package oracle.aurora.server.tools.loadjava;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import oracle.aurora.server.tools.shell.ShellClient;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Files named oracle/aurora/deploy/... are written under javavm/deploy of the server's
 * oracle_home: by Deploy for loadjava on the client, by ServerDeploy for loadjava in the
 * server. Each runs as a user runs it, in its own process, from the folder of the files.
 */
class DeployTest {

    @TempDir
    static Path dir;

    @BeforeAll
    static void files() throws Exception {
        Files.createDirectories(dir.resolve("home/javavm"));
        Files.createDirectories(dir.resolve("oracle/aurora/deploy"));
        Files.writeString(dir.resolve("oracle/aurora/deploy/app.txt"), "application");
        Files.writeString(dir.resolve("oracle/aurora/x.txt"), "escaped");
    }

    static String run(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(
            Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-Daurora.db.dir=" + dir.resolve("db"),
            "-Doracle.aurora.rdbms.oracle_home=" + dir.resolve("home"),
            "-cp", System.getProperty("java.class.path")));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
        p.waitFor();
        return out;
    }

    @Test
    void clientLoadjavaDeploysThroughTheServer() throws Exception {
        String out = run(LoadJava.class.getName(), "-thin", "-user", "scott/tiger@client",
                         "oracle/aurora/deploy/app.txt", "oracle/aurora/deploy/../x.txt");
        assertEquals("application", Files.readString(dir.resolve("home/javavm/deploy/app.txt")), out);
        assertTrue(out.contains("deploy file name outside of deploy directory: ../x.txt"), out);
        assertFalse(Files.exists(dir.resolve("home/javavm/x.txt")));
    }

    /** loadjava run in the server session (by the shell's java command) writes the file itself. */
    @Test
    void serverLoadjavaDeploysItself() throws Exception {
        Files.writeString(dir.resolve("oracle/aurora/deploy/srv.txt"), "in the server");
        String out = run("-Doracle.jserver.version=8.1.7", ShellClient.class.getName(),
                         "-thin", "-user", "scott/tiger@server", "-command",
                         "java oracle.aurora.server.tools.loadjava.LoadJava -kprb"
                         + " oracle/aurora/deploy/srv.txt oracle/aurora/deploy/../x.txt");
        assertEquals("in the server", Files.readString(dir.resolve("home/javavm/deploy/srv.txt")), out);
        assertTrue(out.contains("../x.txt is outside the deploy directory"), out);
        assertFalse(Files.exists(dir.resolve("home/javavm/x.txt")));
    }

    /** Deploy's own main, run in the server, stages a file of several chunks and writes it as it is. */
    @Test
    void deployMainWritesTheWholeFile() throws Exception {
        byte[] data = new byte[3 * Deploy.BUFFER_SIZE + 7];
        new java.util.Random(1).nextBytes(data);
        Files.write(dir.resolve("big.bin"), data);
        String out = run("-Doracle.jserver.version=8.1.7", ShellClient.class.getName(),
                         "-thin", "-user", "scott/tiger@main", "-command",
                         "java oracle.aurora.server.tools.loadjava.Deploy big.bin big.bin");
        assertTrue(Arrays.equals(data, Files.readAllBytes(dir.resolve("home/javavm/deploy/big.bin"))), out);
    }
}

package oracle.aurora.server.tools.loadjava;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Types;
import oracle.jdbc.driver.OracleCallableStatement;
import oracle.jdbc.driver.OracleDriver;
import oracle.sql.BLOB;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DeployTest {

    @TempDir
    Path dir;

    /**
     * dbms_java.deploy_open and deploy_copy, as loadjava calls them, write the file under
     * oracle_home/javavm/deploy; a name that climbs out of that folder is refused.
     */
    @Test
    void writesTheDeployFileInsideTheDeployFolder() throws Exception {
        System.setProperty("aurora.db.dir", dir.resolve("db").toString());
        Path home = dir.resolve("home");
        Files.createDirectories(home.resolve("javavm"));
        System.setProperty("oracle.aurora.rdbms.oracle_home", home.toString());
        DriverManager.registerDriver(new OracleDriver());
        byte[] bits = "deployed bits".getBytes("UTF-8");
        try (Connection conn = DriverManager.getConnection("jdbc:oracle:thin:scott/tiger@deploy")) {
            deploy(conn, "app.jar", bits);
            assertArrayEquals(bits, Files.readAllBytes(home.resolve("javavm/deploy/app.jar")));

            SQLException refused = null;
            try {
                deploy(conn, "../escaped.jar", bits);
            } catch (SQLException e) {
                refused = e;
            }
            assertTrue(refused != null && refused.getMessage().contains("outside of deploy directory"));
            assertFalse(Files.exists(home.resolve("javavm/escaped.jar")));
        }
    }

    static void deploy(Connection conn, String name, byte[] bits) throws Exception {
        OracleCallableStatement open =
            (OracleCallableStatement) conn.prepareCall("{ call dbms_java.deploy_open(?,?) }");
        open.setString(1, name);
        open.registerOutParameter(2, Types.BLOB);
        open.execute();
        BLOB blob = open.getBLOB(2);
        OutputStream out = blob.getBinaryOutputStream();
        out.write(bits);
        out.close();
        CallableStatement copy = conn.prepareCall("{ call dbms_java.deploy_copy(?) }");
        ((OracleCallableStatement) copy).setBLOB(1, blob);
        copy.execute();
    }
}

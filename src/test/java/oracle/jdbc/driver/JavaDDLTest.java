package oracle.jdbc.driver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.sql.BLOB;

/** The server rules that loadjava and dropjava read back through the stand-in. */
class JavaDDLTest {

    @TempDir
    Path dbDir;

    @BeforeEach
    void database() {
        System.setProperty("aurora.db.dir", dbDir.toString());
    }

    Connection connect() throws SQLException {
        new OracleDriver();
        Connection conn = DriverManager.getConnection("jdbc:oracle:thin:scott/tiger@ddl");
        conn.setAutoCommit(false);
        return conn;
    }

    /** As SchemaObject.load and the create statements of loadjava do it. */
    static void load(Connection conn, String name, String text, String create) throws Exception {
        conn.createStatement().execute(" delete from CREATE$JAVA$LOB$TABLE where name = '" + name + "'");
        PreparedStatement stmt = conn.prepareStatement("insert into CREATE$JAVA$LOB$TABLE "
            + "(name, lob, loadtime)  values( ?, empty_blob(), sysdate)");
        stmt.setString(1, name);
        stmt.execute();
        stmt = conn.prepareStatement("select lob from CREATE$JAVA$LOB$TABLE where name = ? ");
        stmt.setString(1, name);
        OracleResultSet r = (OracleResultSet) stmt.executeQuery();
        r.next();
        BLOB blob = r.getBLOB(1);
        OutputStream out = blob.getBinaryOutputStream();
        out.write(text.getBytes("UTF-8"));
        out.close();
        conn.commit();
        conn.createStatement().execute(create
            + " using blob LOB from CREATE$JAVA$LOB$TABLE where name = '" + name + "'");
    }

    static String query(Connection conn, String sql, String... args) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement(sql);
        for (int i = 0; i < args.length; i++)
            stmt.setString(i + 1, args[i]);
        ResultSet rs = stmt.executeQuery();
        StringBuffer all = new StringBuffer();
        while (rs.next())
            all.append(rs.getString(1)).append(';');
        return all.toString();
    }

    /** As ClientSchemaObject.status asks it. */
    static final String status =
        "select status from user_objects where  object_type = ?  and object_name = ? ";

    @Test
    void errorCodesTheToolsTest() throws Exception {
        Connection conn = connect();
        SQLException missing = assertThrows(SQLException.class,
            () -> conn.createStatement().execute("select * from CREATE$JAVA$LOB$TABLE"));
        assertEquals(942, missing.getErrorCode());
        assertTrue(missing.getMessage().startsWith("ORA-00942"));
        SQLException noSynonym = assertThrows(SQLException.class,
            () -> conn.createStatement().execute("drop public synonym \"p/A\""));
        assertEquals(1432, noSynonym.getErrorCode());
        conn.close();
    }

    @Test
    void statusAndErrorsFollowWhatWasStored() throws Exception {
        Connection conn = connect();
        conn.createStatement().execute(
            "create table CREATE$JAVA$LOB$TABLE (NAME VARCHAR2(700), LOB BLOB, LOADTIME DATE)");
        load(conn, "p/B.java", "package p; public class B { }",
             "create or replace java source named \"p/B\"");
        assertEquals("INVALID;", query(conn, status, "JAVA SOURCE", "p/B"));
        conn.createStatement().execute("alter java source \"p/B\" compile");
        load(conn, "p/A.java", "package p; public class A { Object b = new B(); }",
             "create or replace and compile java source named \"SCOTT\".\"p/A\"");
        load(conn, "p/Bad.java", "package p; public class Bad { Missing m; }",
             "create or replace and compile java source named \"p/Bad\"");
        conn.close();

        // the next run sees what this one stored
        Connection next = connect();
        String classes = "select object_name from user_objects where object_type = ?";
        assertEquals("p/A;p/B;", query(next, classes, "JAVA CLASS"));
        assertEquals("VALID;", query(next, status, "JAVA CLASS", "p/A"));
        assertEquals("INVALID;", query(next, status, "JAVA SOURCE", "p/Bad"));
        assertTrue(query(next, "select text from user_errors where name = ?", "p/Bad")
                   .startsWith("ORA-29535: source requires recompilation;p/Bad:1: error:"));

        next.createStatement().execute("DROP JAVA SOURCE \"p/B\"");
        assertEquals("", query(next, status, "JAVA CLASS", "p/B"));
        next.createStatement().execute("alter java class \"p/A\" compile");
        assertEquals("INVALID;", query(next, status, "JAVA CLASS", "p/A"));
        assertEquals("ORA-29521: referenced name p/B could not be found;",
                     query(next, "select text from user_errors where name = ?", "p/A"));
        next.close();
    }
}

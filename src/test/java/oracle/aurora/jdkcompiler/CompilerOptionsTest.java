/*
 * Points the database at a per-test directory and registers the Oracle driver. It then publishes
 * CompilerOptions.get as a SQL function, sets options at the empty, package and class patterns,
 * and reads them back for several class names through one callable statement.
 */
package oracle.aurora.jdkcompiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import oracle.jdbc.driver.OracleDriver;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CompilerOptionsTest {

    @TempDir
    Path dbDir;

    /** The server reads for a class what set_compiler_option set for it, its packages or all. */
    @Test
    void optionsAreReadBackPerClassPattern() throws Exception {
        System.setProperty("aurora.db.dir", dbDir.toString());
        DriverManager.registerDriver(new OracleDriver());
        try (Connection conn = DriverManager.getConnection("jdbc:oracle:thin:scott/tiger@options")) {
            Statement s = conn.createStatement();
            s.execute("create function compiler_option(what varchar2, opt varchar2) return varchar2"
                      + " as language java name 'oracle.aurora.jdkcompiler.CompilerOptions.get("
                      + "java.lang.String, java.lang.String) return java.lang.String'");
            // The empty pattern gives a value for any name that has no more specific setting.
            s.execute("call dbms_java.set_compiler_option('', 'online', 'false')");
            s.execute("call dbms_java.set_compiler_option('a.b', 'online', 'true')");
            s.execute("call dbms_java.set_compiler_option('a.b.C', 'encoding', 'ISO-8859-1')");
            // A second set for the same pattern and option replaces the first, so a.b.C reads
            // UTF-16.
            s.execute("call dbms_java.set_compiler_option('a.b.C', 'encoding', 'UTF-16')");

            CallableStatement get = conn.prepareCall("{? = call compiler_option(?, ?)}");
            assertEquals("true", option(get, "a.b.C", "online"));
            // The nested class a.b.D$Inner takes the a.b package setting.
            assertEquals("true", option(get, "a.b.D$Inner", "online"));
            // a.bc.D starts with the characters "a.b" but is not in package a.b, so it falls back
            // to the empty pattern's false.
            assertEquals("false", option(get, "a.bc.D", "online"));
            assertEquals("false", option(get, "Top", "online"));
            assertEquals("UTF-16", option(get, "a.b.C", "encoding"));
            // No encoding is set for a.b or for the empty pattern, so a.b.D gets null.
            assertNull(option(get, "a.b.D", "encoding"));
        }
    }

    static String option(CallableStatement get, String what, String option) throws Exception {
        // Parameters 2 and 3 are the function's two arguments, and parameter 1 is the result read
        // below.
        get.setString(2, what);
        get.setString(3, option);
        get.execute();
        return get.getString(1);
    }
}

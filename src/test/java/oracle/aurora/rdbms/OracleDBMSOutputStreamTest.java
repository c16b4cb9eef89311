/*
 * Opens a connection through the Oracle thin driver, then installs and calls a call spec for
 * OracleDBMSOutputStream.setStreams(int). It then writes to System.out and System.err and reads
 * the session's DBMS_OUTPUT back line by line for comparison.
 */
package oracle.aurora.rdbms;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.PrintStream;
import java.nio.file.Path;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import oracle.jdbc.driver.OracleDriver;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OracleDBMSOutputStreamTest {

    @TempDir
    Path dbDir;

    /**
     * After the call spec of the class comment, what the server prints is in the session's
     * DBMS_OUTPUT, a line longer than 255 bytes in pieces.
     */
    @Test
    void systemOutGoesToDbmsOutput() throws Exception {
        // The database keeps its files in this per-test temporary folder.
        System.setProperty("aurora.db.dir", dbDir.toString());
        DriverManager.registerDriver(new OracleDriver());
        PrintStream out = System.out;
        PrintStream err = System.err;
        try (Connection conn = DriverManager.getConnection("jdbc:oracle:thin:scott/tiger@output")) {
            conn.createStatement().execute(
                "create procedure init_DBMS_OUTPUT_buffering (buffer_size number) is"
                + " language java name 'oracle.aurora.rdbms.OracleDBMSOutputStream.setStreams(int)'");
            // The call redirects System.out and System.err, which is why both are saved beforehand
            // and restored in finally.
            conn.createStatement().execute("call init_DBMS_OUTPUT_buffering(100000)");
            String longLine = "x".repeat(300);
            try {
                System.out.println("hello");
                // Text printed without a line end is joined by the next print until println ends
                // the line, so "one " and "line" come back as one line.
                System.out.print("one ");
                System.out.print("line");
                System.out.println();
                // System.err feeds the same buffer; its 300-character line comes back as 255
                // characters and then 45.
                System.err.println(longLine);
                System.out.print("no end");
                System.out.println();
            } finally {
                System.setOut(out);
                System.setErr(err);
            }

            CallableStatement get = conn.prepareCall("{call dbms_output.get_line(?, ?)}");
            StringBuilder lines = new StringBuilder();
            // get_line puts its status in the second parameter, where 0 means a line came back.
            // The loop stops at the first other status and appends '|' after each line.
            while (true) {
                get.execute();
                if (get.getInt(2) != 0)
                    break;
                lines.append(get.getString(1)).append('|');
            }
            assertEquals("hello|one line|" + "x".repeat(255) + "|" + "x".repeat(45) + "|no end|",
                         lines.toString());
        }
    }
}

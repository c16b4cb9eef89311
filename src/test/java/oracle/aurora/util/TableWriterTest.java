/*
 * Writes 9000 characters into table NOTES through one TableWriter and a short text through a
 * second, checks how the text was split into rows, then reads everything back with TableReader.
 * The Oracle thin driver is registered and aurora.db.dir is set to a temporary directory before
 * connecting.
 */
package oracle.aurora.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.Reader;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import oracle.jdbc.driver.OracleDriver;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TableWriterTest {

    @TempDir
    Path dbDir;

    @Test
    void textStoredAsRowsIsReadBackInOrder() throws Exception {
        System.setProperty("aurora.db.dir", dbDir.toString());
        DriverManager.registerDriver(new OracleDriver());
        try (Connection conn = DriverManager.getConnection("jdbc:oracle:thin:scott/tiger@tables")) {
            TableWriter.create(conn, "NOTES");
            StringBuilder text = new StringBuilder();
            // Appends numbered lines until the text reaches at least 9000 characters, then
            // truncates it to exactly 9000.
            for (int x = 0; text.length() < 9000; x++)
                text.append("line ").append(x).append('\n');
            text.setLength(9000);

            TableWriter first = new TableWriter(conn, "NOTES", 100);
            first.write(text.toString());
            first.close();
            TableWriter second = new TableWriter(conn, "NOTES");
            second.write("second");
            second.write(" text");
            second.close();

            ResultSet rows = conn.createStatement().executeQuery(
                "select id, line, length(text) from NOTES order by id, line");
            StringBuilder shape = new StringBuilder();
            while (rows.next())
                shape.append(rows.getInt(1)).append('.').append(rows.getInt(2)).append(':')
                     .append(rows.getInt(3)).append(' ');
            // Each writer gets the next id and numbers its rows from 1: the 9000 characters fill
            // rows of 4000, 4000 and 1000, and the second writer's two calls give rows of 6 and 5
            // characters.
            assertEquals("1.1:4000 1.2:4000 1.3:1000 2.1:6 2.2:5 ", shape.toString());

            StringBuilder read = new StringBuilder();
            try (Reader in = new TableReader(conn, "NOTES")) {
                for (int c; (c = in.read()) >= 0; )
                    read.append((char) c);
            }
            // The reader joins all rows in id and line order, giving back the original text
            // followed by "second text".
            assertEquals(text + "second text", read.toString());
            TableWriter.delete(conn, "NOTES");
        }
    }
}

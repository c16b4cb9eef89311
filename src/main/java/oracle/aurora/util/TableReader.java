/*
 * Reads a table's text rows back as one character stream decoded as UTF-8. inputStreamFor selects
 * the text ordered by id then line, copies each value into an in-memory byte stream, and chains
 * them with a SequenceInputStream.
 */
package oracle.aurora.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.SequenceInputStream;
import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class TableReader extends InputStreamReader {
  private String tableName;

  public TableReader (Connection connection, String tableName)
    throws IOException {
    super(inputStreamFor(connection, tableName), "UTF-8");
  }

  private static IOException convert (SQLException ex) {
    ex.printStackTrace();
    return new IOException("converted SQLException " + ex);
  }

  public static InputStream inputStreamFor (Connection connection,
    String tableName) throws IOException {
    String insertCommand = "select text from " + tableName
      + " order by id, line";
    PreparedStatement stmt = null;
    ResultSet query = null;

    try {
      stmt = connection.prepareStatement(insertCommand);
      query = stmt.executeQuery();
      Vector rows = new Vector();
      // Every row is copied now, because the result set and statement are closed in the finally
      // block before the stream is returned.
      while (query.next())
        rows.add(new ByteArrayInputStream(query.getString(1).getBytes("UTF-8")));
      // With no rows the sequence is empty and the reader sees end of stream at once.
      return new SequenceInputStream(rows.elements());
    } catch (SQLException ex) {
      throw convert(ex);
    } finally {
      if (query != null)
        try {
          query.close();
        } catch (SQLException ex) {
        }
      if (stmt != null)
        try {
          stmt.close();
        } catch (SQLException ex) {
        }
    }
  }

}

/*
 * Runs shell commands in the database session over one JDBC connection. invoke_command serializes
 * the arguments as a 16-bit count followed by each string in modified UTF-8. It sends the bytes
 * through dbms_java.send_command in pieces of at most 4000 bytes. It then calls
 * dbms_java.get_reply until a short piece ends the reply, and prints the first string of that
 * reply.
 */
package oracle.aurora.server.tools.shell;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import oracle.aurora.util.tools.JdbcOptions;
import oracle.aurora.util.tools.ToolException;

/**
 * Provides the client API for executing commands in the 
 * remote process.
 */
public class JDBCShellConnection 
{
  Connection conn;
  CallableStatement send_command_statement;
  CallableStatement get_reply_statement;
  
  /**
   * Create a connection to the Shell service from the options.
   */
  public JDBCShellConnection( JdbcOptions ops ) throws ToolException
  {
    try {
      conn = ops.getConnection();
      send_command_statement = 
	conn.prepareCall( "begin dbms_java.send_command(:1); end;" );
      get_reply_statement =
	conn.prepareCall( "begin :1 := dbms_java.get_reply; end;" );
      // The reply statement is reused for every call, so its out parameter is registered only
      // once, here.
      get_reply_statement.registerOutParameter( 1, Types.LONGVARBINARY );
    }  catch (SQLException e) {
      throw new ToolException( e.toString(), e );
    }
  }
  
  public void close() throws ToolException {
    try {
      conn.close();
    } catch (SQLException e) {
      throw new ToolException(e.toString());
    }
  }

  /**
   * Execute one command in the shell.   The command is given by
   * a list of strings, the first of which is the command and the
   * remainder are the arguments.  The reply text is printed to
   * standard output.  I/O and SQL errors are thrown as ToolExceptions.
   * @return always false
   */
  public boolean invoke_command(String[] cmd_args) 
    throws ToolException 
  {
    try {
      ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
      DataOutputStream request = new DataOutputStream(bytesOut);

      // writeUTF fails with an IOException for a string whose encoded form exceeds 65535 bytes,
      // and that failure surfaces as a ToolException.
      request.writeShort( cmd_args.length );
      for (int i = 0; i<cmd_args.length; i++) {
	request.writeUTF(cmd_args[i]);
      }

      passChunks( send_command_statement, bytesOut.toByteArray() );

      // execute the reply statement in a do loop to get chunks.
      byte[] reply = getChunks( get_reply_statement );
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(reply));
      System.out.print(in.readUTF());
      return false;
    } 
    catch (IOException e) {
      // not expexted, but possible
      throw new ToolException(e.toString());
    } catch (SQLException e) {
      throw new ToolException(e.toString());
    }
  }

  byte[] getChunks( CallableStatement call ) 
    throws SQLException, IOException  
  {
    byte[] bytes;
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // A piece of exactly 4000 bytes means more may follow, so a 9000-byte reply arrives as 4000,
    // 4000 and 1000. A null result ends the loop at once.
    do {
      call.execute();    // returns the last outbytes
      bytes = call.getBytes(1);
      if (bytes == null) break;   // no more data
      baos.write( bytes );
    } while (bytes.length == 4000);  // 4000 bytes means keep calling
    return baos.toByteArray();
  }

  void passChunks( CallableStatement call, byte[] data ) 
    throws SQLException, IOException
  {
    int chunk_size = 4000;
    for (int i = 0; i<data.length; i+=chunk_size)
      {
	// The last piece takes only the remainder, so 9000 bytes go out as 4000, 4000 and 1000. Empty
	// data executes nothing, though invoke_command always sends at least the two-byte count.
	byte[] chunk = new byte[Math.min(chunk_size, data.length - i)];
	System.arraycopy( data, i, chunk, 0, chunk.length );
	call.setBytes( 1, chunk );
	call.execute();
      }
  }
}

package oracle.aurora.rdbms;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.driver.OracleDriver;

/** OracleDBMSOutputStream is a class which can be used to intercept all calls
 * to System.out.println and route the output to dbms_output 
 * with a single
 * method call, OracleDBMSOutputStream.setStreams(BUFFERSIZE). <p>
 *
 * A detailed example of how to use OracleDBMSOutputStream to intercept
 * println and the like on the server side, in a SQL*Plus session. <br>
 *
 * <ul>
 * <li> connect to the database under your account. <br>
 * <li> Create a stored procedure that will initialize the DBMS_OUTPUT buffering code. <br>
 *      <pre>
 *           create procedure init_DBMS_OUTPUT_buffering (buffer_size number) is
 *                language java 
 *                name 'oracle.aurora.rdbms.OracleDBMSOutputStream.setStreams(int)';
 *      </pre>
 * <p>
 * <li> Initialize buffering of the DBMS_OUTPUT buffer to 100000 bytes with the following command: <br>
 *      <code> exec init_DBMS_OUTPUT_buffering (100000);                               </code> 
 * <p>
 * <li> Now println's, printStack trace etc will be buffered. All output that
 *      goes to System.out or System.err will now go to the kernel DBMS_OUTPUT buffers. At this point
 *      you may want to turnoff output from the server. This can be done through SQL*Plus. <br>
 *      <code> set serverout off;                                                    </code>
 * <p>
 * <li> You may now execute your sessions as you desire, when all of your output is complete, you
 *      may want to (re)start server output: <br>
 *      <code> set serverout on;                                                     </code>
 * </ul>
 * <b> Limitations </b> <br>
 * All output is converted to bytes (assuming that the string parameter to the output method is
 * in ASCII). If you would like to provide locale specific or Unicode string support you will
 * have to provide alternate support. For a bufferSize of at least 2000, the DBMS_OUTPUT buffer
 * is enabled with the bufferSize provided to setStreams subject to a maximum of 1000000; smaller
 * sizes leave the DBMS_OUTPUT buffer as it is.
 */
public class OracleDBMSOutputStream extends OutputStream
{
  Connection conn;
  int bufferSize;
  
  // tracks bytes written so far in a line
  // -- limit a line to length 255
  private static int bytesInLine = 0;
  /**
   * A DBMS_OUTPUT line is capped at 255 bytes; longer output is split across several put_line
   * calls.
   */
  private final static int MAX_BYTES_IN_LINE=255;

  /**
   * Holds the bytes println writes as a line terminator, learned at run time; grown in write while
   * it is being learned.
   */
  private static byte[] println_terminator_as_bytes = new byte[10]; 
  // 10 should be enough for most platforms, (OS X = \n, others = \r\n)
  private static int println_terminator_as_bytes_len = 0; 
  // reset in the constructor
  private static int current_pos_in_println_terminator = 0; // tracks the current pos in println_terminator_as_bytes 
  
  /** 
   * Redirects System.out and System.err to DBMS_OUTPUT, learns the bytes
   * println writes as line terminator on this platform and, for a bufferSize
   * of at least 2000, enables DBMS_OUTPUT with that size (at most 1000000).
   */
  public static void setStreams(final int bufferSize) throws IOException, SQLException
  {
    Connection conn = (new OracleDriver()).defaultConnection();
    final PrintStream p = new PrintStream(new OracleDBMSOutputStream(conn, bufferSize));

    // reset prior to initialization.
    println_terminator_as_bytes_len = 0;

    AccessController.doPrivileged (new PrivilegedAction()
       {
         public Object run()
          {
            System.setOut(p);
            System.setErr(p);
            return null;
          }
       });
    
      // initialize println_terminator
      System.out.println();
      System.out.flush();
      println_terminator_as_bytes_len = current_pos_in_println_terminator; 
      current_pos_in_println_terminator = 0; // reset to 0
    
      // check if it was properly initialized.
      if(println_terminator_as_bytes_len == 0)
       throw new IOException("could not initialize OracleDBMSOutputStream println terminator");
      
      // Below 2000 the DBMS_OUTPUT buffer is left as it is; above 1000000 the size is clamped,
      // e.g. 5000000 becomes 1000000.
      if (bufferSize < 2000) return;

      CallableStatement enable_cmd = null;

      try {

          enable_cmd = conn.prepareCall("begin dbms_output.enable (:1); end;");
          enable_cmd.setInt(1, (bufferSize < 1000000) ? bufferSize : 1000000);
	
          enable_cmd.execute();

      }
      finally {
        try { if (enable_cmd != null) enable_cmd.close(); } catch (SQLException ex) {}
      }
  }

  public OracleDBMSOutputStream(Connection conn, int bufferSize) throws IOException
  {
    this.conn = conn;
    this.bufferSize = bufferSize;
    // initialize println_terminator_as_bytes_len -- assume that newline is at lest one byte.
    println_terminator_as_bytes_len = 1; 
    println_terminator_as_bytes[0]='\n'; 
    // setStreams replaces this with the terminator println actually writes.
  }

  public void write(int b) throws IOException
  {
    byte buf[] = {(byte)b};
    write(buf, 0, 1);
  }

  public void write(byte[] b) throws IOException
  {
    write(b, 0, b.length);
  }
  
  private void doPutLine(byte[] buf, int off, int size, boolean putline) throws SQLException {
    
    CallableStatement put_line = null;
    CallableStatement put = null;
    int fullLineLen=0;
    int yetToWrite = size;

    try {
    

      String line;
    
      // first put the remainder of the line that might be 
      // left untouched in the buffer. 
      if(bytesInLine + size> MAX_BYTES_IN_LINE) { 
        if(put_line == null)
         put_line = conn.prepareCall("begin dbms_output.put_line (:1); end;");
        line = new String(buf, off, MAX_BYTES_IN_LINE-bytesInLine);
        put_line.setString(1, line);
        put_line.execute();
        yetToWrite -= (MAX_BYTES_IN_LINE - bytesInLine);
        bytesInLine = 0; // fresh start. 
      }
    
      // now we do full lines:
      for( ; yetToWrite >= MAX_BYTES_IN_LINE; yetToWrite-=MAX_BYTES_IN_LINE) {
        if(put_line == null) 
          put_line = conn.prepareCall("begin dbms_output.put_line (:1); end;");

        line = new String(buf, off+size-yetToWrite, MAX_BYTES_IN_LINE);
        put_line.setString(1, line);
        put_line.execute();
      }
      // An empty piece with a newline still needs an empty put_line to end the
      // line.
      if(size == 0 && putline) {
        if(put_line == null)
          put_line = conn.prepareCall("begin dbms_output.put_line (:1); end;");
        put_line.setString(1, "");
        put_line.execute();
        bytesInLine = 0;
      }
      if(yetToWrite > 0) { 
         if(putline) {
           if(put_line == null)
            put_line = conn.prepareCall("begin dbms_output.put_line (:1); end;");
           line = new String(buf, off+size-yetToWrite, yetToWrite);
           put_line.setString(1, line);
           put_line.execute();
           bytesInLine = 0;
         }
         else { // put it. 
           if(put == null)
             put = conn.prepareCall("begin dbms_output.put (:1); end;");
           line = new String(buf, off + size-yetToWrite, yetToWrite);
           // Counts chars as bytes, which holds only for one-byte characters.
           bytesInLine += line.length();
           put.setString(1, line);
           put.execute();
         }
      }
    }
    finally {
      try { if (put_line != null) {
            put_line.close();
        }}
      catch (SQLException ex) {}
      try { if (put != null) {
              put.close();
          }}
      catch (SQLException ex) {}
    }
  } // doPutLine
  

  public void write(byte[] buf, int off, int count) throws IOException
  {
    if(println_terminator_as_bytes_len != 0) {
      try {
        // need to keep track of where our line begins in the byte-buffer.
        int line_start = off;
        
        // make sure that we don't overrun the buffer.
        int output_end = off + count;

        // Terminator matching restarts on every write call, so a terminator split across two
        // writes is not recognised.
        current_pos_in_println_terminator = 0;  // reset for the new/next write

        // scan contents.
        for(int i=off; i<output_end; i++) {
          if(buf[i] == println_terminator_as_bytes[current_pos_in_println_terminator++]) {
            if(current_pos_in_println_terminator == println_terminator_as_bytes_len) {
              // we've seen a complete NewLine -- 
              // write out complete line with doPutLine...
              // the size is the part before the linebreak.
              doPutLine(buf, line_start, i-(println_terminator_as_bytes_len-1)-line_start, true); 
              
              // reset for the next line -- we doPutLine() with everything 
              // upto the linebreak, line_start follows.
              current_pos_in_println_terminator = 0;
              line_start = i+1;
            }
          }
          else  // it didn't match, so reset the position in the terminator.
            current_pos_in_println_terminator = 0;
        }

        // the tail-end of a byte-buffer might not necessarily have 
        // any associated newlines. (assuming outputs of 1K etc.), hence
        // we have to keep track of the remainder and flush it.
        if(output_end >= line_start) {
          doPutLine(buf, line_start, output_end-line_start, false); // put it.
        }
      }
      catch (SQLException ex) {
        throw new IOException(ex.getMessage());
      } 
    }
    else { // we're accumulating to get the line terminators here.
      if(current_pos_in_println_terminator + count >
             println_terminator_as_bytes.length) {
        // grow -> not enough "space"
         byte[] newbuff = new byte[println_terminator_as_bytes.length+count];
         System.arraycopy(println_terminator_as_bytes, 0, 
    		   newbuff, 0, println_terminator_as_bytes.length);
         println_terminator_as_bytes = newbuff;
      }
      System.arraycopy(buf, off, 
              println_terminator_as_bytes, 
                current_pos_in_println_terminator, count);
      current_pos_in_println_terminator += count;
    }
  }
}

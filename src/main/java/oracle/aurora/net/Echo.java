package oracle.aurora.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;

/**
 * Sample presentation that greets each new connection and echoes each chunk it reads back with a
 * '!' prefix; loading it sets the session timeout to 30 seconds.
 */
public class Echo extends Presentation
{
   static {  SessionScavenger.timeoutSession(30); }

    public Echo() {
      System.out.println("Echo has been created");
    }

    protected void newConnection(Socket s) {
        System.out.println("Echo: newConnection");
        try {
          // The PrintStream is not closed because closing it would close the socket's output
          // stream.
          PrintStream ps = new PrintStream(s.getOutputStream());
          ps.print("Hello Hal\r\n");
          ps.flush();
          }
        catch (IOException e) {
          System.out.println("IOException occurred during 'new connection'");
	  e.printStackTrace();
	  }
        System.out.println("Echo: newConnection done");
    }

    /*
     * If 'available' returns -1 we close our side of the connection.
     * Otherwise we read a chunk of data from the input stream and
     * write it back prefixed with '!'.
     */
    protected void service(Socket s) {
        System.out.println("Echo: service");
        try   { if (s.getInputStream().available() == -1) 
                   { s.close(); return; } }
        catch (IOException e) {
          System.out.println("IOException occurred during 'available'");
	  e.printStackTrace();
	}
        try {
          InputStream is = s.getInputStream();
          OutputStream os = s.getOutputStream();
          byte[] buffer = new byte[1024];
          // read returns -1 at end of stream, and then our side of the connection is closed.
          int nRead = is.read(buffer);
          if (nRead == -1) { s.close(); return; }
          // Each chunk gets its own '!', so input arriving in two reads comes back with two
          // prefixes.
          os.write('!');
          os.write(buffer,0,nRead);
        }
        catch (Exception e) {
          System.out.println("IOException during service");
	  e.printStackTrace();
	}
        System.out.println("Echo: service done");
    }
    protected void socketClosed(Socket s) {
      System.out.println("Echo: socketClosed");
      System.out.println("Echo: socketClosed done");
      }
 
}

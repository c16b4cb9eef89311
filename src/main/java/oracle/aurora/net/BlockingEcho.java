/*
 * Echoes client input over a socket in two rounds per service call. Each new connection is first
 * greeted with a fixed line. service then reads once and writes the bytes back prefixed with '!',
 * and blocks on a second read, echoing it prefixed with '&'. End of stream at either read closes
 * the socket.
 */
package oracle.aurora.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;

public class BlockingEcho extends Presentation {

  public BlockingEcho() {
    System.out.println("Blocking Echo has been created");
  }

  protected void newConnection(Socket s) {
    System.out.println("Blocking Echo: newConnection" );
    try {
      PrintStream ps = new PrintStream(s.getOutputStream());
      ps.print("Hello Dana\r\n");
      ps.flush();
    }
    catch(IOException ex) {
      System.out.println("IOException occurred during 'new connection'");
      ex.printStackTrace();
    }
    System.out.println("Blocking Echo: newConnection done" );
  }

  protected void service(Socket s){
    System.out.println("Blocking Echo: service");

    try {
      // If available() returns -1, the socket is closed; an IOException here is printed and
      // service goes on to read.
      if(s.getInputStream().available()==-1) {
        s.close();
        return;
      }
    } catch (IOException ex) {
      System.out.println("IOException occurred during 'available'");
      ex.printStackTrace();
    }

    try {
      InputStream  is = s.getInputStream();
      OutputStream os = s.getOutputStream();
      // Each read takes at most 1024 bytes, so a longer message is echoed in pieces across reads
      // and calls.
      byte[] buffer = new byte[1024];
      int  nRead;
      
      nRead = is.read(buffer);
      if (nRead == -1) {
        s.close();
        return;
      }
      os.write('!');
      os.write(buffer, 0, nRead);

      System.out.println("Blocking Echo: blocking read-start");
      nRead = is.read(buffer);
      System.out.println("Blocking Echo: blocking read-done");
      if (nRead == -1) {
        s.close();
        return;
      }

      os.write('&');
      os.write(buffer, 0, nRead);
    }
    catch (Exception e)
    {
      System.out.println("IOException during service");
      e.printStackTrace();
    }

    System.out.println("Blocking Echo: service done");
  } // service

  protected void socketClosed(Socket s) {
    System.out.println("Blocking Echo: socketClosed");
    System.out.println("Blocking Echo: socketClosed done");
  }

} // class BlockingEcho

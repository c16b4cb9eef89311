package oracle.aurora.util;

import java.io.BufferedInputStream;
import java.io.IOException;

/**
 * Daemon thread that pumps bytes from src to dest one at a time, starting itself from the
 * constructor.
 */
public class StreamConnector extends Thread {
  int MAX_BUFFER_SIZE = 5000 ;

  int pendingByte;
  BufferedInputStream src;
  java.io.BufferedOutputStream dest;
  String title;
  byte[] tmp_buf = new byte[MAX_BUFFER_SIZE];


  public StreamConnector (BufferedInputStream s, java.io.BufferedOutputStream d, String title) {
    src = s;
    dest = d;
    setDaemon(true);
    this.title = title;
    start();
  }

  public void run () {
   try {
     while (!isInterrupted()) {
       // available() is never negative, so every relay, "in" included, loops until read blocks or
       // hits end of stream; only then would a relay not reading reach the end of input.
       for (int i = src.available(); i >= 0; i = src.available()) { 
         pendingByte = src.read();
         if (pendingByte<0)
           throw new IOException();
         dest.write(pendingByte);
         pendingByte = -1;
         dest.flush();
       }
       // Pauses between polls so an idle "in" connector does not spin.
       Thread.currentThread().sleep(100);
       Thread.currentThread().yield();
     }
     dest.flush();
   }
   catch (IOException _e) {
     try {
       // Writes a byte read but not yet written before the final flush.
       if (pendingByte >= 0)
         dest.write(pendingByte);
       dest.flush();
       // At the end of input the child's stdin is closed, so the child sees the end too.
       if (title.equals("in"))
         dest.close();
     } catch (IOException ie) {}
   }
   catch (java.lang.InterruptedException ie) {
     try {
       if (pendingByte >= 0)
         dest.write(pendingByte);
       dest.flush();
     } catch (IOException _e) {}
   }
  }
}

/*
 * Runs the command produced by ParamParser from the arguments as a child process and relays data
 * between the two processes through three StreamConnector threads: parent stdin to child stdin,
 * child stdout to parent stdout, and child stderr to parent stderr. It returns once both output
 * relays have stopped.
 */
package oracle.aurora.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;

public class Wrapper
{
  public static void main(String[] args)
    {
      ParamParser pp = new ParamParser();
      launcher(pp.parseArgs(args));
    }
  private static void launcher(String[] cmd)
    {
      Process p = null;
      Thread[] t = new Thread[3];
      try {
        p = Runtime.getRuntime().exec(cmd);

        BufferedOutputStream child_in = new BufferedOutputStream(p.getOutputStream());

        BufferedInputStream child_out = new BufferedInputStream(p.getInputStream());
	BufferedInputStream child_err = new BufferedInputStream(p.getErrorStream());
	BufferedInputStream parent_in = new BufferedInputStream(System.in);
	BufferedOutputStream parent_out = new BufferedOutputStream(System.out);
	BufferedOutputStream parent_err = new BufferedOutputStream(System.err);
        t[0] = new StreamConnector(parent_in,child_in,"in");
	t[1] = new StreamConnector(child_out,parent_out,"out");
        t[2] = new StreamConnector(child_err,parent_err,"err");
        // Polls every 100 ms and stops once both output relays have ended; the stdin relay ends at
        // the end of input, which it passes on to the child.
        while(t[1].isAlive()||t[2].isAlive()) {
          Thread.currentThread().sleep(100);
        }
        // The stdin relay can still be alive at this point, so all three threads are interrupted
        // and their slots cleared.
        for(int i=0;i<3;i++) {
          if(t[i]!=null) {
            t[i].interrupt();
            t[i]=null;
          }
        }

      } catch(InterruptedException ie) {
        System.out.println("Wrapper caught InterruptedException - ignoring...");
      } catch(IOException e) {
        System.out.println("Wrapper caught IOException - ignoring...");
        // The message is printed first, and then the IOException is rethrown unchecked, so main
        // ends with it.
        throw new RuntimeException(e);
      }
    }
}

/*
 * Runs shell commands that arrive in byte chunks and hands their output back in 4000-byte slices.
 * receive_command gathers chunks until one is shorter than 4000 bytes. It then decodes a short
 * count followed by that many UTF strings and runs them on one ShellServer while System.out and
 * System.err are redirected into a buffer. The captured text is stored as a single writeUTF reply,
 * which get_reply returns slice by slice. Both static entry points share one lazily created
 * instance, so the reply belongs to the last completed command.
 */
package oracle.aurora.server.tools.shell;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.security.AccessController;

import oracle.aurora.util.RedirectIO;

public class ShellStoredProc
{
  private static ShellStoredProc the_stored_proc;
  ByteArrayOutputStream command;
  byte[] reply;
  int reply_index;
  ShellServer shell;

  private ShellStoredProc() {
    shell = new ShellServer();
  }

  private byte[] do_get_reply() {
    // The index grows by 4000 on each call, so a 9000-byte reply yields 4000, 4000 and 1000 bytes,
    // then null. An 8000-byte reply yields two full slices, then an empty array, then null.
    if (reply == null || reply_index > reply.length)
      return null;
    byte[] result = new byte[Math.min(4000, reply.length - reply_index)];
    System.arraycopy(reply, reply_index, result, 0, result.length);
    reply_index += 4000;
    return result;
  }

  /**
   * Counts bytes the way modified UTF-8 encodes them: 1 for 0x01 to 0x7F, 2 for zero and up to
   * 0x7FF, and 3 otherwise. It cuts before the character that would pass 65535.
   */
  private static String fit_utf(String s) {
    int len = 0;
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      len += (c >= 0x0001 && c <= 0x007F) ? 1 : (c <= 0x07FF ? 2 : 3);
      if (len > 65535)
        return s.substring(0, i);
    }
    return s;
  }

  private void do_receive_command(byte[] bytes) {
    try {

      if (command == null) {
        command = new ByteArrayOutputStream();
      }
      command.write(bytes);

      // A chunk shorter than 4000 bytes ends the command. A command whose length is an exact
      // multiple of 4000 therefore needs one more short, possibly empty, chunk.
      if (bytes.length < 4000) {
        // Redirect the output of the shell to the output byte array.
        ByteArrayOutputStream command_output = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(command_output);
        PrintStream oldOut = System.out;
        PrintStream oldErr = System.err;
        try {
          AccessController.doPrivileged(new RedirectIO(out, out));
          try {
            DataInputStream in = 
              new DataInputStream(new ByteArrayInputStream(
                                    command.toByteArray()));
            command = null;
            String[] argv = new String[in.readShort()];
            for (int i = 0; i < argv.length; i++) {
              argv[i] = in.readUTF();
            }

            shell.invoke_command(argv);
          } catch (Exception e) {
	         System.out.println("Error invoking command: " + e.toString());
            e.printStackTrace(oldOut); 
          }
        } finally {
          AccessController.doPrivileged(new RedirectIO(oldOut, oldErr));
        }
        /* -- this is outside of the shell that redirected System.out */

        out.flush();
        out.close();

        ByteArrayOutputStream reply_bytes = new ByteArrayOutputStream();
        DataOutputStream outStream = new DataOutputStream(reply_bytes);
        // writeUTF fails for encoded text beyond 65535 bytes, so the output is cut to fit that limit.
        outStream.writeUTF(fit_utf(command_output.toString()));

        outStream.flush();
        outStream.close();

        reply = reply_bytes.toByteArray();
        reply_index = 0;
      }
    } catch (IOException e) {
	System.out.println("Internal error in ShellStoredProc");
	e.printStackTrace();
    }
  }

  public static byte[] get_reply() {
    initialize();
    return the_stored_proc.do_get_reply();
  }

  static void initialize() {
    if (the_stored_proc == null) {
      try {
        the_stored_proc = new ShellStoredProc();
      } catch (Exception e) { e.printStackTrace(); }
    }
  }

  public static void receive_command(byte[] bytes) {
    initialize();
    the_stored_proc.do_receive_command(bytes);
  } 

}

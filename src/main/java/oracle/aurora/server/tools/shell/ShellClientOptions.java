/*
 * Sets up the shell client's option tables: -help, -batch and -echo as flags, -command as an
 * option carrying a value, and -h and -c as short forms of -help and -command.
 */
package oracle.aurora.server.tools.shell;

import oracle.aurora.util.tools.Options;

public class ShellClientOptions extends Options {

  private static final String[] oneList = 
    { "-help", "-batch", "-echo",
      null };
  private static final String[] twoList = 
    { "-command",
      null };
 
  private static final String[] substList =
    { "-h", "-help",
      "-c", "-command",
      null };

  private static final Object[] expandList =
    { 

      null };

  ShellClientOptions () {
    this(null);
  }

  ShellClientOptions(Options defaultOpt) {
    super(oneList,
          twoList,
          substList,
          expandList,
          defaultOpt);
  }
}

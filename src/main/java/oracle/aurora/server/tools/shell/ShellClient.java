package oracle.aurora.server.tools.shell;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.Vector;

import oracle.aurora.util.tools.JdbcOptions;
import oracle.aurora.util.tools.ToolException;
import oracle.aurora.util.tools.ToolLog;
import oracle.aurora.util.tools.ToolLogOptions;

/**
 * Command-line shell that sends each parsed command line to a JDBCShellConnection; exactly one of
 * a script, a -command string or standard input drives it.
 */
public class ShellClient extends ToolImpl {
  boolean batch = false;    
  boolean echo = false;
  String script;
  String command;
  String[] commandArgs = null;

  JDBCShellConnection connection = null;

  ToolLog log = null;

  public static void main(String[] args) {
    try {
      (new ShellClient()).invoke(args);
    } catch (ToolException te) {
      String em = te.getMessage();
      // The chained cause's message is appended directly, with no separator.
      if (te.getChain() != (Exception)null) {
        em = em + te.getChain().getMessage();
      }
      System.out.println(em);
      // Any ToolException ends the process with status 1; a normal return exits with 0.
      System.exit(1);
    }
    System.exit(0);
  }

  public void invoke(String[] argv) throws ToolException {
    // Standard options such as -help are stripped first, so parseArgs never sees them.
    parseArgs(parseStdArgs(argv));
    invoke();
  }

  /**
   * For the client, -d is the short form of -database (see its help text), not of -describe, so
   * it is spelled out before the standard options are taken.
   */
  protected String[] parseStdArgs(String[] argv)
    throws ToolException
  {
    String[] args = new String[argv.length];
    for (int i = 0; i < argv.length; i++) {
      args[i] = argv[i].equals("-d") ? "-database" : argv[i];
    }
    return super.parseStdArgs(args);
  }

  public void invoke() throws ToolException {
    try {
      // A script takes precedence over -command; parseArgs rejects having both, so only one branch
      // applies.
      if (script != null) {
        batch(script, commandArgs);
      } else if (command != null) {
        invokeBatch(new BufferedReader(new StringReader(command)),
                    commandArgs);
      } else {
        // A read-ahead buffer of one character keeps interactive input from being held back
        // waiting for more text.
        invoke(new BufferedReader(new InputStreamReader(System.in), 1));
      }
    } finally {
      // The connection is closed on every path, and a failure while closing is ignored so it
      // cannot hide the original exception.
      try {
        if (connection != null) {
          connection.close();
        }
      } catch (Exception ex) {
      }
    }
  }

  public void invoke(BufferedReader in) throws ToolException {
    CommandLineParser input = 
	new CommandLineParser(in, System.out);

    if (!batch) {
      System.out.println(msg("WELCOME_MESSAGE"));
    }

    try {
      while(true) {
	if (!batch) {
	  System.out.print("$ ");
	}

	/* The following may throw an exception
         * due to, for example, illegal syntax.
         * The solution isn't to exit,
         * but rather to continue.  This
         * allows a user to fix an arbitrarily
         * long command line.
         */
	try {
	  // A true result means "exit" was read; the loop then stops without closing anything itself.
	  if (invoke_command(input.tokens(), input.fileRedirected())) {
	    return;
	  }
	}
	catch (IOException e) {
	  /* Terminate the script at this point. */
	  return;
	}
	catch (ToolException e) {
           /* Report the error and proceed */
           System.err.println(e.getMessage());
        }
      }
    }
    catch (Exception e) {
      // Only the exception's text survives the wrapping; the cause is not chained.
      throw new ToolException(e.toString());
    }
  }

  /*
   * Executes one command. The format of the command is that
   * it is broken down into tokens for parsing. Returns true
   * if the shell should exit, otherwise false.
   */
  protected boolean invoke_command(String[] argv)
    throws ToolException
  {
    if (argv.length == 0) {
      return false;
    }
    // A lone "@" token joins with the following token, so "@ file" and "@file" behave the same.
    if (argv[0].equals("@")) {
      String[] theArgs = new String[argv.length - 1];
      System.arraycopy(argv, 1, theArgs, 0, theArgs.length);
      argv = theArgs;
      
      // A bare "@" with nothing after it is ignored rather than treated as an error.
      if (argv.length <= 0) {
        return false;
      }
      
      argv[0] = "@" + argv[0];
    }
    if (argv[0].charAt(0) == '@') {
      // The whole token list, including "@name" itself, becomes the script's arguments; nested
      // scripts run inside this same shell.
      batch(argv[0].substring(1), argv);
      return false;
    } 

    if (echo) {
      for(int i = 0; i< argv.length; i++) {
        System.out.print(argv[i] + " ");
      }
      System.out.println();
    }

    // "exit" is handled locally, so it works even when no connection exists.
    if (argv[0].equals("exit")) {
      return true;
    }

    if (connection == null) {
      // fail0 is expected to throw, so execution should never reach the connection call with a
      // null connection.
      fail0("NOT_CONNECTED");
    }

    return connection.invoke_command(argv);
  }

  /*
   * Executes one command. The format of the command is that
   * it is broken down into tokens for parsing. Returns true
   * if the shell should exit, otherwise false.
   */
  protected boolean invoke_command(String[] argv, String outFile)
    throws ToolException
  {
    // Without redirection, output goes straight to the current System.out.
    if (outFile == null) return invoke_command(argv);

    try {
      // Create a PrintStream for the output file and redirect
      // System.out to that PrintStream.
      // Invoke the command.
      // Restore System.out.
      // Close the PrintStream.
      PrintStream out = new PrintStream(new FileOutputStream(outFile));
      PrintStream oldOut = System.out;
      try {
        System.setOut(out);
        return invoke_command(argv);
      } 
      finally {
        // System.out is restored before the file is closed, so later output never goes to a closed
        // stream, even when the command throws.
        System.setOut(oldOut);
        out.flush();
        out.close();
      }
    } catch (IOException io) {
      throw new ToolException(io.toString(), io);
    } catch (SecurityException se) {
      throw new ToolException(se.toString(), se);
    }
  }

  protected void batch(String filename, String[] args) 
    throws ToolException
  {
    FileInputStream file = null;
    try {
      // If the file is missing, the error reports its absolute path so a relative name can be
      // traced.
      file = new FileInputStream(filename);
    } catch (FileNotFoundException e) {
      fail1("NOT_FOUND", (new File(filename)).getAbsolutePath());
    }
    BufferedReader inputStream = 
      new BufferedReader(new InputStreamReader(file), 1);
    try {
      invokeBatch(inputStream, args);
    } finally {
      try {
        file.close();
      } catch (IOException e) {
      }
    }
  }

  public void invokeBatch(BufferedReader in, String[] args) 
    throws ToolException 
  {
    CommandLineParser input = 
      new CommandLineParser(in, null, args);

    try
    {
      while(true) {
        // Unlike interactive mode, the first ToolException ends the whole batch; only IOException,
        // taken as end of input, ends it quietly.
        if (invoke_command(input.tokens(), input.fileRedirected())) {
          return;
        }
      }
    }
    catch (IOException e) { }
    catch (Exception e) {
      ToolException te = new ToolException(e.getMessage(), e);
      throw te;
    }
  }
  
   
  protected void parseArgs(String[] argv)
    throws ToolException
  {
    int i;
    Vector shellArgs = new Vector();
    JdbcOptions jops = new JdbcOptions();
    ToolLogOptions tops = new ToolLogOptions();
    ShellClientOptions scops = new ShellClientOptions();
    String[] leftover = null;

    // Parse account information.
    jops = new JdbcOptions();
    // Each option parser consumes its own options and passes the rest on, so the order of parsing
    // decides which parser claims a shared flag.
    leftover = jops.parseArgs(argv);

    // Parser for ToolLog (unused for now).
    leftover = tops.parseArgs(leftover);

    // Parse shell client options.
    leftover = scops.parseArgs(leftover);

    // Always require a user.
    String user = jops.getString("-user");
    if (user == null || user.startsWith("-")) {
      error(usage());
    }
    // Always require a password.
    if (user.indexOf("/") < 0) {
      String pass = jops.getString("-password");
      if (pass == null || pass.startsWith("-")) {
        error(usage());
      }
    }
    // Always require a database string.
    if (user.indexOf("@") < 0) {
      if ((jops.getBoolean("-database")) != true) {
        error(usage());
      }
    }
    // Lowest priority processing of -echo option.
    if (scops.getBoolean("-echo")) {
      echo = true;
    }

   // -batch option suppresses the welcome message and prompt.
   if (scops.getBoolean("-batch")) {
      batch = true;
   }

    // -command option is second highest priority, next to the
    // positional "script" parameter, of course.
    if (scops.getBoolean("-command")) {
      command = scops.getString("-command");
      // A -command value that starts with "-" is taken as a missing value and rejected.
      if (command.startsWith("-")) {
        error(usage());
      }

      // The command string is placed first in commandArgs, ahead of any trailing arguments.
      shellArgs.insertElementAt(command, 0);
    }

    // The highest priority is processing the "script" positional
    // parameter.
    // Now handle any remaining parameters, which include command
    // arguments
    for (i = 0; i < leftover.length; i++) {
      // and the script positional parameter, which
      // resembles a scalar variable, prepended with "@".
      if (leftover[i].startsWith("@")) {
        // If a script has already been specified,
        // either by an earlier
        // "script" positional parameter, then it's an error.
        if (script != null) {
          error(usage());
        }

        if (leftover[i].equals("@")) {
          // Get the script name from the next argument.
          i++;
          // "@" as the last argument, or followed by an option, leaves no script name and is
          // rejected.
          if ((i >= leftover.length) || leftover[i].startsWith("-")) {
            error(usage());
          }
          script = leftover[i];
        }
        else {
          script = leftover[i].substring(1);
        }

        // The script name goes to the front, so commandArgs[0] is always the script or command
        // when one is given.
        shellArgs.insertElementAt(script, 0); 
      }

      // If we haven't seen "-command" or "@script", then any
      // remaining parameter is an error.
      // However, if -command or @script was specified, then we
      // treat everything as command arguments.
      else if ((command == null) && (script == null) &&
               leftover[i].startsWith("-")) {
        error(usage());
      }
      else if ((command == null) && (script == null)) {
        // Positional arguments are only allowed after -command or @script; before that, any of
        // them is a usage error.
        error(usage());
      }
      else {
        shellArgs.addElement(leftover[i]);
      }
    }

    // Arguments may appear in any order, so a -command and a script together are only caught after
    // the loop.
    if ((command != null) && (script != null)) {
      error(usage());
    }

    // Prepare the command and/or arguments.
    commandArgs = new String[shellArgs.size()];
    shellArgs.copyInto(commandArgs);

    // Prepare the JDBC connection.
    connection = new JDBCShellConnection(jops);
  }
}

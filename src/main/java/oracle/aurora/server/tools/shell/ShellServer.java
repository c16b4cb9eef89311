package oracle.aurora.server.tools.shell;

import java.util.Hashtable;

import oracle.aurora.rdbms.Schema;
import oracle.aurora.util.ClassForName;
import oracle.aurora.util.tools.ToolException;
import oracle.aurora.vm.OracleRuntime;

/*
 * Current subcommands:
 *   java
 */

public class ShellServer extends ToolImpl {

  private Hashtable tools;
  static Class javaToolClass;

  /*
   * Constructor for tool creation.
   */
  public ShellServer() {
    // Maps a command name to a Class or to a class name String; get_tool accepts either.
    tools = new Hashtable(10);
    initCommands();
  }

  /* 
   * Executes one command. The format of the command is that it is broken
   * down into tokens for parsing.
   */
  public void invoke_command(String[] args)
    throws ToolException
  {
    String[] args0;

    // An empty command ends the database session rather than being ignored.
    if (args.length == 0) {

      /* If there are no arguments, terminate the session. */
      OracleRuntime.exitSession(0);
    }
      /*
       * The tool name is the first argument.  Synthesize argument  
       * list for passing on to tool, which doesn't know about its 
       * command name.
       */
      String command = args[0];

      // Sub-tools receive their arguments without the command name.
      args0 = new String[args.length - 1];
      System.arraycopy(args, 1,
		       args0, 0, args.length - 1);

      try {
	/* 
	 * Following line is a safety net to make sure that
	 * we can still (force) exit the session in case of an
	 * error in processing the exit command.
	 */
	if (command.equals("exit")) {
	  OracleRuntime.exitSession(0);
	  return;
	}
	
	if (command.equals("help")) {
	  try { 
	    // A successful help prints its text and then falls through the checks that follow; only a
	    // failure returns early.
	    commandHelp(args0);
	  }
	  catch (ToolException te) {
	    System.out.println(te.getMessage());
	    return;
	  }
	}
	if (command.equals("version")) {
	  version(args0);
	  return;
	}

	if (command.equals("echo")) {
	  // Starts at 1 so the word "echo" itself is not printed; every word, including the last, is
	  // followed by a space.
	  for (int i = 1; i < args.length; i++) {
	    System.out.print(args[i]);
	    System.out.print(' ');
	  }
	  System.out.println();
	  return;
	}

	if (command.equals("whoami")) {
	  System.out.println(Schema.currentSchema().toString());
	  return;
	}

	/* Check for established sub-tool. */
	Tool tool = get_tool(command);
	if (tool != null) {
	  tool.invoke(args0);
	  return;
	}
      } catch(Exception e) {
        // Every failure, including an unknown tool's lookup error, is reported on standard output
        // and never thrown back.
        System.out.println(e.getMessage());
      }
  }

  protected void initCommands() { 
    // Put the names of class types to be used by the shell here:
    tools.put("java", (javaToolClass == null ?
     (javaToolClass = classForName("oracle.aurora.server.tools.shell.Java")) :
     javaToolClass));
  }

  /*
   * Instantiate a Tool given a name for the class.
   */
  protected Tool get_tool(String command) throws ToolException {
    try {
      Object tool = tools.get(command);
      if (tool == null) return null;
      Class toolClass;
      if (tool instanceof String) {
        toolClass = ClassForName.lookupClass(
          (String)tool);
      }
      else {
        toolClass = (Class)tool;
      }
      // A new tool instance is created on every call, so no state carries over between commands.
      return (Tool)toolClass.newInstance();
    }
    catch (InstantiationException e) {
      fail2("CANNOT_INSTANTIATE_TOOL", command, e.toString());
    }
    catch (ClassNotFoundException e) {
      // This cast works only when the table entry is a String, which is the only kind of entry
      // that can raise ClassNotFoundException.
      fail1("CLASS_NOT_FOUND", (String)tools.get(command));
    }
    catch (IllegalAccessException e) {
      fail2("CANNOT_INSTANTIATE_TOOL", command, e.toString());
    }
    return null;
  }

  public void invoke() {
  }

  protected void parseArgs(String[] argv) throws ToolException { 

  } 

  public void commandHelp(String[] args)
     throws ToolException
  {
    // Anything other than exactly one argument prints the general help.
    if (args.length == 0 || args.length > 1) {
      System.out.println(msg("SHELL_COMMAND_HELP"));
    }
    else {
      String subcommand = args[0];
      invoke_command(new String[] {subcommand, "-help"});
    }
  }

  public String description() throws ToolException {
    return msg("WELCOME_MESSAGE");
  }

  protected void description(String[] args)
    throws ToolException
  {
    if (args.length == 1) {
      System.out.println(this.description());
    }
    else {
      // This reads args[1], so args here still contains the word that selected it.
      String subcommand = args[1];
      invoke_command(new String[] {subcommand, "-description"});
    }
  }

  protected String getBundleName() {
    return "oracle.aurora.server.tools.shell.Message";
  }

  public String version() throws ToolException {
    return msg("oracle.aurora.server.tools.shell.ShellClient.version");
  }

  protected void version(String[] args)
    throws ToolException
  {
    if (args.length == 0) {
      System.out.println(this.version());
      return;
    }

    String subcommand = args[0];
    invoke_command(new String[] {subcommand, "-version"});
  }

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      // A missing built-in tool class becomes an Error, failing construction instead of a single
      // command.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}

/*
 * Supplies the default message texts for the shell tools as a fixed key/value table. MessageTool
 * builds keys of the form <fully qualified class>.version, .usage, .help and .description from a
 * tool's runtime class name, so the Java command reads
 * "oracle.aurora.server.tools.shell.Java.usage". The other keys are named directly by callers of
 * fail0 through fail3 and getMessage through getMessage3. MessageFormat fills placeholders {0} to
 * {2} in the order the arguments are given. MessageTool derives a bundle name from a class's
 * package plus "Message", so any tool class in this package resolves to this bundle.
 */
package oracle.aurora.server.tools.shell;

import java.util.ListResourceBundle;

/** 
 * a default set of common messages for shell tools.
 * Note, some tools may have special needs and will instead
 * implement a subclass that implements getContents()
 */
public class Message extends ListResourceBundle 
{
  /**
   * Every text goes through MessageFormat.format, even when no arguments are given, so a literal
   * single quote or brace in a new text needs MessageFormat's escaping. Keys must match the lookup
   * strings exactly, including case. For example, CONFLICTING_SCHEMA is the key Java.parseArgs
   * fails with, and CLASS_NOT_FOUND receives the "schema:class" name as {0}. Each row is one key
   * followed by its text.
   */
  static final Object[][] contents = {
    {"oracle.aurora.server.tools.shell.ShellClient.version", "1.0"},
    {"oracle.aurora.server.tools.shell.ShellClient.usage", 
       "Usage: ojvmjava -user username[/password@database] [options]"},
    {"oracle.aurora.server.tools.shell.ShellClient.help", 
       "ojvmjava [options]\n"+
       "Options:\n"+
       "    -debug                          print debug information\n"+
       "    -d, -database [conn string]     provide a connection string\n"+
       "    -fileout <filename>             redirect output to filename\n"+
       "    @<script> [args...]             execute the commands from the script file\n"+
       "    -c,-command command [args...]   execute one command and exit\n"+
       "    -batch                          excute silently\n"+
       "    -u,-user username               username\n"+
       "    -p,-password password           password\n"+
       "    -o, -oci, -oci8                 use the JDBC OCI8 driver\n"+
       "    -oschema                        use this schema for class lookup\n"+
       "    -t, -thin                       use JDBC THIN.  The database must be\n"+
       "                                    of the form <host>:<port>:<sid> or a\n"+
       "                                    Net8 Name-Value list.\n"+
       "    -verbose                        print some information about connection and execution \n"+
       "    -v, -version                    print the version number\n"
    },
    {"oracle.aurora.server.tools.shell.ShellClient.description", 
       "A utility for executing  the \"main\" static method on a java class in Aurora\n"
    },
    {"WELCOME_MESSAGE",
       "--OJVMJAVA--\n"+
       "--type \"help\" at the command line for help message"
    },
    {"SHELL_COMMAND_HELP",
       "Commands are of the format <command> [arg1, ar2...]\n"+
       "Intrinsic Commands:\n"+
       "    exit                      exit the shell\n"+
       "    help                      prints this message\n"+
       "    help  cmd                 prints help message for command\n"+
       "    version                   print version inforamtion\n"+
       "    version cmd               print version inforamtion of command\n"+
       "    whoami                    prints out the login user of the session\n"+
       "    echo [args...]            prints arguments \n"+
       "    java [args...]            execute the \"main\" method on a java class\n"+
       "    @< file> [args...]         execute the commands in a script file\n"
    },
    {"oracle.aurora.server.tools.shell.Java.version", 
       "1.0"
    },
    {"oracle.aurora.server.tools.shell.Java.usage", 
       "Usage: java [-schema schema] class [arg1 arg2 ...]"
    },
    {"oracle.aurora.server.tools.shell.Java.help", 
       "Run the \"main\" static method on a java class\n"+
       "Usage: java [-schema schema] class [arg1 arg2 ...]\n"+
       "Options:\n"+
       "    -schema schema           supply the schema in which the class is resolved\n"+
       "    -h, -help                print out this message\n"+
       "    -v, -version             print out version information\n"+
       "    -d, -describe            print out description\n"
    },
    {"oracle.aurora.server.tools.shell.Java.description", 
       "Execute the main(String[] args) static method of a java class in the session.\n"+
       "This command functions just like the \"java\" program of the jdk, executing\n"+
       "the static method main of a named class in the session.  The optional arguments\n"+
       "are passed as strings to the main method."

    },

    {"CANNOT_CREATE_OBJECT",  "Cannot create object: {0}"},
    {"CANNOT_INSTANTIATE_TOOL",  "Unable to create instance of tool: {0} due to {1}"},
    {"NO_PERMISSION_TO_CREATE_OBJECT",  "You do not have permission to create the object {0}"},
    {"DR_MEMORY",                "Direct readout. Dr. Memory"},
    {"EXECUTIONER_ERROR",        "error in invocation {0} : {1}"},
    {"EXECUTIONER_NOT_FOUND",    "remote java execution server not found : {0}"},
    {"CANNOT_CONNECT",  "Cannot connect to service: {0}"},
    {"NOT_CONNECTED",  "Not connected to any service!"},
    {"INVALID_NAME",  "Cannot resolve name: {0}"},
    {"NOT_AN_EXECUTABLE_OBJECT",  "object is not executable: {0}"},
    {"NOT_FOUND",  "not found: {0}"},
    {"MISSING_SCHEMA",  "Missing the schema"},
    {"NO_PERMISSION",  "No Permission : {0}"},
    {"LOADJAVA_NOT_FOUND",  "Cannot locate the LoadJava server: {0}"},
    {"INVALID_USERNAME_PASSWORD",  "Cannot login to session.  Invalid username/password."},
    {"CLASS_NOT_FOUND",  "Cannot find class: {0}"},
    {"CANNOT_REMOVE_ENTRY",  "Cannot remove property {2} from group {1} in {0}"},
    {"CANNOT_ADD_ENTRY",     "Cannot add property {2} to group {1} in {0}"},
    {"COMMAND_NOT_FOUND",  "Command {0} not found on path {1}"},
    {"INVALID_OBJECT",  "The obect {0} is null, which is an invalid state"},
    {"NO_SUCH_USER",  "No such database user: {0}. User names are case sensitive."},
    {"CONFLICTING_SCHEMA",  "Cannot supply both -schema flag and <schema>:<classname form"},
    {"SCHEMA_NOT_EXIST",  "The supplied schema {0} does not exist.  The schema name is case sensitive."},
    {"MISSING_RESOLVER", "Resolver value is missing"},
    {"INVALID_RESOLVER", "Invalid resolver specified"},
    {"MISSING_HOST",  "host is missing"},
    {"MISSING_PORT",  "port # is missing"},
    {"MISSING_LISTENER",  "Listener address is missing"},
    {"INVALID_ARGUMENTS",  "Invalid arguments passed"},
    {"MISSING_CLASS_NAME", "The class name is missing"},
    {"MISSING_FACTORY_NAME", "The factory class name is missing"},
    {"MISSING_FACTORY_URL", "The factory class location URL is missing"},
    {"MISSING_REFERENCE_TYPE", "The reference type name is missing"},
    {"MISSING_REFERENCE_CONTENT", "The reference content is missing"},
    {"INVALID_BINARY_REFADDR", "The binary reference content format is invalid.  Valid format is " +
       ": 0xAFDEF8FF... (Hex data bytes prefixed by \"0x\""},
    {"MUST_BE_HEX_BYTES", "The binary reference content format must contain hex bytes.  Hex bytes are two digits in length"}
  }; 

  /**
   * Hands ListResourceBundle the shared static table itself, from which the bundle builds its key
   * lookup. A missing key then surfaces as MissingResourceException in getString, which
   * MessageTool.msg turns into a descriptive text.
   */
  public Object[][] getContents() {
    return contents;
  }
}

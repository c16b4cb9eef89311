/*
 * Runs the static main(String[]) of a named class in the session. parseArgs fills schema,
 * className and args from the command words. invoke then finds the class through
 * ClassForName.lookupClass_default, using "schema:class" when a schema was given. It looks up main
 * by reflection and calls it, reporting lookup failures through error and fail1.
 */
package oracle.aurora.server.tools.shell;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import oracle.aurora.rdbms.ExecutePermissionException;
import oracle.aurora.util.ClassForName;
import oracle.aurora.util.tools.ToolException;
import oracle.aurora.vm.ClassNotResolvedException;

/**
 * Aurora JVM Java static method  tool.
 * <br>
 * This class is used to implement the client interface to the server side
 * execution of a java static method.
 */
public class Java extends ToolImpl {
  /** the class to run service against in the session */
  public String className;

  /** the schema specified on the command line.  
   *  Can also be provided by a <schema>:<classname> form of the className.
   */
  public String schema;

  /** arguments of this command */
  public String[] args = new String[0];

  /* package constants */
  final static String MAIN = "main";

  /**
   * do the work of this tool, which is to run static "main" on the 
   * class specified.
   */
  public void invoke() throws ToolException {
    // With schema "S" and class "Foo", the lookup name is "S:Foo". Without -schema, the class name
    // is used as typed and may itself carry a schema prefix.
    String classNameAndSchema = schema == null 
      ? className 
      : schema+":"+className;
    Class cls = null;
    try {
      cls = ClassForName.lookupClass_default(classNameAndSchema);
    } catch (IllegalArgumentException e) {
      error("Schema doesn't exist: "+schema);
    } catch (ExecutePermissionException ep) {
      fail1("NO_PERMISSION", ep.toString());
    } catch (ClassNotResolvedException ep) {
      error("Class cannot be resolved: "+ep.toString());
    } catch (ClassNotFoundException cnf) {
      fail1("CLASS_NOT_FOUND", classNameAndSchema);
    }
    
    Method method = null;
    try {
      // args.getClass() is String[].class, which is the parameter type main must declare.
      method = cls.getMethod( MAIN, args.getClass() );
    } 
    catch (NoSuchMethodException nsm) {
      fail1("NOT_FOUND", classNameAndSchema + "." + MAIN);
    } catch (IllegalArgumentException iar ) {
      iar.printStackTrace();
    }
    try {
      // The array is wrapped in an Object[] so that it is passed as the single argument rather
      // than spread into several.
      method.invoke( null, new Object[] { args } );
    } 
    catch (InvocationTargetException it) {
      // Exceptions thrown by main, and errors in static initializers, are printed rather than
      // rethrown, so invoke returns normally after them.
      Throwable t = it.getTargetException();
      t.printStackTrace();
    }
    catch (ExceptionInInitializerError e )
      {
	e.printStackTrace();
      }
    catch (IllegalAccessException iac) {
      error("Class is not public: "+classNameAndSchema);
    }
  }

  /**
   * Process the command's arguments, setting the optional schema,
   * the class name and the arguments passed to main.<br>
   * @param argv the arguments passed to the command
   */ 
  protected void parseArgs( String[] argv )  
    throws ToolException 
  {
    if (argv.length == 0) error(usage());
    // For example, "-schema S Foo a b" gives schema S, class Foo and args {"a","b"}. -schema is
    // recognised only as the first word.
    if (argv[0].equals("-schema")) {
      if (argv.length == 1) error(usage());
      schema = argv[1];
      String[] newArgs = new String[argv.length-2];
      System.arraycopy( argv, 2, newArgs, 0, argv.length-2 );
      argv = newArgs;
    }
    if (argv.length == 0) error(usage());
    className = argv[0];

    // Using -schema together with a "schema:class" name is refused.
    if (schema != null && className.indexOf(':') != -1) {
      fail0("CONFLICTING_SCHEMA");
    }

    // With only a class name, args stays the empty array from its initializer.
    if (argv.length == 1) return;
    args = new String[argv.length-1];
    System.arraycopy( argv, 1, args, 0, argv.length-1 );
  }
}

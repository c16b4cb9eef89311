/*
 * Builds the SchemaObject subclass that matches a numeric type code, picking the client or server
 * implementation from the state's version side and the -noserverside option. Each object gets this
 * factory, from which SchemaObject takes the shared LoadJavaState, and options that default to the
 * factory's own. An unknown code gives null, and so does an IOException thrown while building,
 * which is logged. The test harness runs one object through process1, resetBytes, process2 and
 * reportErrors in that order.
 */
package oracle.aurora.server.tools.loadjava;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import oracle.aurora.util.msg.Msg;
import oracle.aurora.util.tools.Options;

/*
 * SchemaObjectFactory
 *
 * Create using the mk() routine the appropriate subclass of SchemaObject
 *
 */


// maybe someone should create an interface for SchemaObject

class SchemaObjectFactory implements LoadJavaConstants {
  private Msg mkMsg  = MkMsg.mkMsg;

  LoadJavaOptions opt;
  LoadJavaState state;

  SchemaObjectFactory(LoadJavaState state, LoadJavaOptions opt) {
    this.state = state;
    this.opt = opt;
  }

  LoadJavaOptions getOpts() {
    return opt;
  }

  LoadJavaLog getLog() {
    return state.getLog();
  }

  LoadJavaState getState() { 
    return state; 
  }
  
  // Creates a schema object; returns null when it fails
  public SchemaObject mk(int type, String externalName, InputStream in) {
    return mk(type, externalName, in, null);
  }

  public SchemaObject mk(int type, String externalName, 
                         InputStream in, LoadJavaOptions opts) {
    // With no options of its own, the object gets the factory-wide options, which SchemaObject
    // later narrows by name through getOptionsFor.
    if (opts == null) {
      opts = getOpts();
    }

    SchemaObject object; 
    // Side 1 or -noserverside chooses the client classes; -noserverside is read from the factory
    // options, not from the opts argument.
    try {
      // side 1 is the client side
      if (getState().getVersion().side() ==  1 ||
              opt.getBoolean("-noserverside")) {
        object = mkClient(type, externalName, in, opts);
      } else {
        object = mkServer(type, externalName, in, opts);
      } 
    } catch (IOException ioex) {
      // A failed construction is logged under the external name and null is returned, so callers
      // must check for null, as main does.
      getLog().err(ioex, mkMsg.m("initializing for {0}", externalName));
      object = null;
    }
    return object;
  }
  
  /**
   * Wraps the message for externalName in an ErrorSchemaObject, always with the factory-wide
   * options.
   */
  public  SchemaObject mkError(String externalName, String msg) {
    return new ErrorSchemaObject(this, getOpts(), externalName, msg);
  }

  SchemaObject mkClient(int type, String externalName, 
                        InputStream in, LoadJavaOptions opts) throws IOException {
    SchemaObject result = null;
    // Codes 28, 29, 30 and 1001 are the ones SchemaObject.typeToString prints as source, class,
    // resource and deployment file; any other code leaves result null.
    switch(type) {

      case 28: 
        result = new ClientSourceObject(this, opts, externalName, in);
        break;

     case 29: 
       if (in != null) {
        result = new ClientClassObject(this, opts, externalName, in);
       }
       else {
        result = new ClientClassObject(this, opts, externalName);
       }
       break;

     case 30:
       result = new ClientResourceObject(this, opts, externalName, in);
       break;

     case 1001: 
       result = new ClientDeploy(this, opts, externalName, in);
       break;

     case 1002:
       getLog().err("Jars NYI");
       break;

     default:
       break;
    }

    return result;
  }

  SchemaObject mkServer(int type, String externalName, 
                        InputStream in, LoadJavaOptions opts) throws IOException {
    SchemaObject result = null;

    switch(type) {

        case 28: 
          result = new ServerSourceObject(this, opts, externalName, in);
          break;

        case 29: 
          // With a stream, the class name is later parsed from the class bytes; with none, the
          // server object takes externalName itself as its class name.
          if (in != null) {
            result = new ServerClassObject(this, opts, externalName, in);
          }
          else {
           result = new ServerClassObject(this, opts, externalName);
          }
        break;

        case 30:
          result = new ServerResourceObject(this, opts, externalName, in);
          break;
                
        case 1001: 
          result = new ServerDeploy(this, opts, externalName, in);
          break;

       case 1002:
         getLog().err("Jars NYI");
         break;

       default:
         break;
      }

      return result;
  }

  /**
   * Test harness
   *
   * Usage java SchemaObjectFactory options typeCode externalName fileName
   *
   */

  public static void main(String[] argv) 
        throws ToolsException, IOException {
      LoadJavaOptions opt = new LoadJavaOptions();
      Options.Args args   = new Options.Args(argv);

	// parseArgs takes the recognised options, and unused() leaves typeCode, externalName and
	// fileName in argv[0], argv[1] and argv[2].
	opt.parseArgs(args);
	argv = args.unused();

	LoadJavaState state = new LoadJavaState(opt);
	SchemaObjectFactory factory = new SchemaObjectFactory(state, opt);


      int type = Integer.parseInt(argv[0]);
      String name = argv[1];
      FileInputStream in = new FileInputStream(argv[2]);

      SchemaObject s = factory.mk(type, name, in);
      if (s == null) {
        return;
      }
      s.process1();
      // Drops the cached copy of the input after the load phase; process2 then does grants,
      // resolution, synonyms and invocation.
      s.resetBytes();
      s.process2();

      s.reportErrors();
  }

}

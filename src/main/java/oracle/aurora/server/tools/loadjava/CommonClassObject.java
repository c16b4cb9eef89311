/*
 * Helps class-file schema objects: it reads a compiled class to find its declared name, and hands
 * the class's stream to the run's shared missing-class generator and SQL publisher. It keeps the
 * owning SchemaObject and that object's state, so its messages and collectors belong to the
 * current load run.
 */
package oracle.aurora.server.tools.loadjava;

import java.io.IOException;
import java.io.InputStream;

import oracle.aurora.util.classfile.Dig;
import oracle.aurora.util.classfile.Raw;
import oracle.aurora.util.msg.Msg;
import oracle.aurora.util.tools.ToolException;

class CommonClassObject extends Base {

  private Msg mkMsg = MkMsg.mkMsg;

  SchemaObject classObject;

  CommonClassObject(SchemaObject classObject) {
    super(classObject.getState());

    this.classObject = classObject;
  }
  
  /**
   * Parses the class file bytes, closes the stream and returns the declared name with dots
   * replaced by slashes, e.g. a.b.C becomes a/b/C. A null stream, a class that cannot be read, or
   * a missing name all end in NameError. IO and tool errors are wrapped the same way.
   */
  String getClassName(InputStream in) {
    if (in == null) 
      throw new SchemaObject.NameError("could not determine name", 
                                       null, classObject);
    
    try {
      Raw.Class raw;
      try {
        raw = new Raw.Class(in);
      }
      finally {
        in.close();
      }

      Dig dig = new Dig(raw);

      Dig.Class clazz = dig.getClazz();

      if (clazz == null) 
	throw new SchemaObject.NameError("could not determine name", 
                                         null, classObject);
      
      String clName = clazz.getName();
      
      if (clName == null)
	throw new SchemaObject.NameError("could not determine name", 
                                         null, classObject);
      
      String name = dig.getClazz().getName().replace('.', '/');
      
      return name;
    }
    catch (IOException io) {
      getState().err(io, mkMsg.m("reading {0}", in.toString()));
      throw new SchemaObject.NameError("could not determine name of " + in, 
                                       io, classObject);
    }
    catch (ToolException t) {
      throw new SchemaObject.NameError("could not determine name of " + in, 
                                       t, classObject);
    }
  }


  boolean genMissing() {
    String name = classObject.getName();
    InputStream in = classObject.getRepeatableInputStream();
    // Registers the class's stream under its name with the run's GenMissing collector, and always
    // reports true.
    getState().getGenMissing().add(name, in);
    return true;
  }


  boolean addPublish() {
    boolean ok;
    
    try {
      InputStream in = classObject.getRepeatableInputStream();
      
      // The stream is closed in finally, so it is released even when the publisher throws. IO and
      // tool errors are reported and return false instead of propagating.
      try {
        getState().getPublish().add(in, classObject.getOpts());
      }
      finally {
        in.close();
      }
      
      ok = true;
    }
    catch (IOException ioex) {
      err(ioex, mkMsg.m("examining {0} for methods to be published to SQL",
                        classObject.toString()));
      ok = false;
    }
    catch (ToolException toolex) {
      err(toolex, mkMsg.m("examining {0} for methods to be published to SQL",
                          classObject.toString()));
      ok = false;
    }
    
    return ok;
  }

}

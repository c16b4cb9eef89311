/*
 * Helps Java source schema objects: it parses the source to find its primary name and every class
 * name declared in it. It then fans work such as synonyms and revokes out to class objects built
 * for those names. Parsing happens through the owner's getName, which calls getSourceName, so
 * getDependentNames triggers the owner's name before reading the list. For missing-class
 * generation the declared classes are only noted as existing, and publishing only issues a
 * warning.
 */
package oracle.aurora.server.tools.loadjava;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import oracle.aurora.sqljdecl.ParseException;
import oracle.aurora.util.msg.Msg;

class CommonSourceObject extends Base {

  private Msg mkMsg = MkMsg.mkMsg;

  SchemaObject sourceObject;
  
  /**
   * dependentNames holds the class names found by parsing. dependentClasses holds the
   * factory-built objects for those names, built once from dependentNames.
   */
  Vector dependentClasses, dependentNames;

  /**
   * Set after the first parse error tolerated under -compat817, so that only later errors are
   * reported.
   */
  boolean noNameReported;

  CommonSourceObject(SchemaObject sourceObject) {
    super(sourceObject.getState());

    this.sourceObject = sourceObject;
  }


  SchemaObjectFactory getFactory() {
    return sourceObject.getFactory();
  }


  /**
   * Falls back to the external name when the stream is null or the parse finds no first name. IO
   * errors always become NameError. Parse errors also become NameError unless -compat817 is set,
   * in which case the external name is kept.
   */
  String getSourceName(String externalName, InputStream in, 
                       String encoding) {
    String name = externalName;

    if (in != null) {
      try {
        SourceFileReader r = 
          new SourceFileReader(externalName, in, encoding);

        if (r.getFirstName() != null)
          name = r.getFirstName();
        
        dependentNames = new Vector();
        Enumeration dnames = r.getNames();

        while (dnames.hasMoreElements()) 
          dependentNames.addElement(dnames.nextElement());
      }
      catch (IOException ex) {
        String msg = mkMsg.m("parsing to determine name of {0}", externalName);
        throw new SchemaObject.NameError(msg, ex, sourceObject);
      }
      catch (ParseException ex) {
	if (!sourceObject.getOpts().getBoolean("-compat817")) {
	  String msg = 
	    mkMsg.m("parsing to determine name of {0}", externalName);
	  throw new SchemaObject.NameError(msg, ex, sourceObject);
	}
	
	// In compat mode the first parse failure stays silent, and each later one is reported as an
	// error.
	if (noNameReported) 
	  err("Exception " + ex);
	
	noNameReported = true;
      }
    }

    return name;
  }


  /**
   * Tries every dependent even after one fails, and returns false if any of them failed.
   */
  public boolean synonym() {
    Vector dependents = getDependentClasses();
    Enumeration classes = dependents.elements();
    boolean ok = true;

    while (classes.hasMoreElements()) {
     SchemaObject classObject = (SchemaObject) classes.nextElement();

      if (!classObject.synonym()) 
        ok = false;
    }

    return ok;
  }


  Vector getDependentNames() {
    // If no parse filled the list, because the stream was null or parsing failed in compat mode,
    // an empty list is used.
    sourceObject.getName(); // name is done first
    
    if (dependentNames == null)
      dependentNames = new Vector();

    return dependentNames;
  }


  // Builds a class object for each name found in the source.
  Vector getDependentClasses() {
    if (dependentClasses == null) {
      dependentClasses = new Vector();

      Enumeration classNames = getDependentNames().elements();
    
      while (classNames.hasMoreElements()) {
        String className = (String) classNames.nextElement();
        // Each name is wrapped by the factory with type code 29 and no stream.
        SchemaObject classObject = 
          getFactory().mk(29, className, null);
        dependentClasses.addElement(classObject);
      }
    }

    return dependentClasses;
  }


  boolean genMissing() {
    String msg = mkMsg.m("classes not generated for references from source");
    getState().warn(msg);
	
    GenMissing genMissing = getState().getGenMissing();

    Enumeration names = getDependentClasses().elements();

    while (names.hasMoreElements())  {
      String name = ((SchemaObject) names.nextElement()).getName();
      // Each declared class is reported to GenMissing by name as existing, instead of being added
      // for generation.
      genMissing.noteExists(name);
    }

    return true;
  }


  boolean addPublish() {
    String msg = 
      mkMsg.m("PL/SQL wrappers not generated for methods in source");
    getState().warn(msg);
    return true;
  }


  public boolean revoke(String grantee) {
    String classname = 
      sourceObject.getOpts().loadSchemaAsPrefix(
        sourceObject.getName());
       
    // As with grant, the result reflects only the revoke on the source. Revokes on the dependents
    // are attempted whatever that result is.
    boolean ok =
      getJdbc().executeDDL(
	"revoke execute on java source " + classname + 
	" from " + JdbcOperations.doubleQuote(grantee), 
        "revoking execute on " + sourceObject + " from " + grantee);
    
    Enumeration dependents = getDependentClasses().elements();
    while (dependents.hasMoreElements()) {
      SchemaObject dependent = (SchemaObject) dependents.nextElement();
      dependent.revoke(grantee);
    }
    
    return ok;
  }
}

/*
 * Loads a Java source file from the client into the database by issuing DDL. The schema name is
 * parsed from the stream's content on first use and then cached. Most per-object work, such as
 * revoking, synonyms, missing-class handling and publishing, is forwarded to one
 * CommonSourceObject helper, which also keeps the classes the source declares. Every DDL method
 * calls getName first. That parse both names the source and fills the helper's list of declared
 * class names.
 */
package oracle.aurora.server.tools.loadjava;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import oracle.aurora.util.msg.Msg;

class ClientSourceObject extends ClientSchemaObject {

  private Msg mkMsg = MkMsg.mkMsg;

  /**
   * Passes type code 28 and the stream to the superclass. The name is not resolved here; that
   * happens on the first getName call.
   */
  ClientSourceObject(SchemaObjectFactory factory, LoadJavaOptions opts,
      String externalName, InputStream in) throws IOException {
    super(factory, opts, 28, in, externalName);
  }

  String name;
  CommonSourceObject helper;

  /**
   * The helper is created on first use and reused, so the dependent class list it caches is built
   * only once per source.
   */
  CommonSourceObject getSourceHelper() {
    if (helper == null) 
      helper = new CommonSourceObject(this);
    
    return helper;
  }

  /**
   * Parses the repeatable stream once, using the encoding configured for this external name. Later
   * calls return the cached value. A parse failure comes out of the helper as a NameError.
   */
  String getName() {
    if (name == null) {
      String externalName = getExternalName();
      String encoding = 
        getOptsForName(externalName).getEncoding();
      name = 
        getSourceHelper().getSourceName(
          externalName, getRepeatableInputStream(), encoding);
    }
    return name;
  }

  public boolean grant(String grantee) {
    String name = getName();

    // The grant on the source is issued first, and only its result is returned. Grants to the
    // dependent classes below run whatever ok is, and their outcomes are not folded into the
    // result.
    boolean ok = 
      executeDDL(
        "grant execute on java source"
        + getOpts().schemaAsPrefix(getSchema())
        + doubleQuote(name)
        + " to " + grantee,
        "granting execute on " + name + " to " + grantee);
	
    Enumeration dependents = getSourceHelper().getDependentClasses().elements();
    while (dependents.hasMoreElements()) {
      SchemaObject dependent = (SchemaObject) dependents.nextElement();
      msg(mkMsg.m("granting : execute on {0} to {1}", 
                  dependent.toString(), grantee));
      dependent.grant(grantee);
    }
	
    return ok;
  }
  
  String getEncoding () {
    return getOpts().getEncoding ();
  }

  public boolean create() {

    String classname = getName();
    String what = "creating " + classname;
    boolean ok = load();
    
    msg(mkMsg.m("creating : {0}", classname));
    
    // The compiler encoding is set before the source is created, so the create statement compiles
    // with it. This step is skipped when no encoding option was given.
    if ( ok && getEncoding () != null)
      ok = executeDDL ("call dbms_java.set_compiler_option('"+
                       classname+"',"+
                       " 'encoding', "+
                       "'"+getEncoding ()+"')",
                       what);
                       
    if (ok) 
      ok = executeDDL (
        "create or replace " +
        getOpts().andresolveClause () +
	" java source named " +
	getOpts().loadSchemaAsPrefix(classname) +
	getOpts().definerClause() +
	getOpts().resolverClause() +
	usingClause(), 
        what);
 
    // The LOB is released whether or not the DDL steps above succeeded.
    finishedWithLob();
    return ok;
  }


  boolean resolve() {
    String classname = getName();

    // Compiling the source resolves it. The schema prefix comes from the load options, the same
    // way as in drop.
    return
      executeDDL(
	"alter java source " +
	getOpts().loadSchemaAsPrefix(classname) + " compile",
	"resolving " + classname);
  }


  boolean revoke(String grantee) {
    return getSourceHelper().revoke(grantee);
  }


  boolean drop() {
    String name = getName();

    return
      executeDDL(
        "DROP JAVA SOURCE " + 
        getOpts().loadSchemaAsPrefix(name),
        "dropping " + this);
  }


  boolean synonym() {
    return getSourceHelper().synonym();
  }


  boolean genMissing() {
    return getSourceHelper().genMissing();
  }


  boolean addPublish() {
    return getSourceHelper().addPublish();
  }


}

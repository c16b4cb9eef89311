/*
 * Source object with type code 28 whose schema name comes from parsing its source text, not from
 * the external name. A lazily created CommonSourceObject does the parsing and also handles
 * synonyms, revokes, the special actions and grants to the classes that depend on this source.
 */
package oracle.aurora.server.tools.loadjava;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import oracle.aurora.util.msg.Msg;

class ServerSourceObject extends ServerSchemaObject {
  private final Msg mkMsg = oracle.aurora.server.tools.loadjava.MkMsg.
    mkMsg; // External message file
  /**
   * Parsed name, null until getName first runs.
   */
  String name;

  CommonSourceObject helper;

  ServerSourceObject(SchemaObjectFactory aux, LoadJavaOptions opt, 
		     String externalName, InputStream in) 
    throws IOException {
    super(aux, opt, 28, in, externalName);
  }

  CommonSourceObject getSourceHelper() {
    if (helper == null)
      helper = new CommonSourceObject(this);
    return helper;
  }
  

  /**
   * The name is parsed once and cached. It uses the encoding configured for this external name and
   * reads the text through getRepeatableInputStream.
   */
  String getName() {
    if (name == null) {
      String externalName = getExternalName();
      String encoding = getOptsForName(externalName).getEncoding();
      this.name = getSourceHelper().getSourceName(externalName, getRepeatableInputStream(), encoding);
    }
    return name;
  }
  boolean synonym() { return getSourceHelper().synonym(); }

  /**
   * Grants the source itself, then each dependent class. The dependents' results are not folded
   * in, so the return value reflects only the source.
   */
  boolean grantOne(String user) {
    boolean ok = super.grantOne(user);
    
    Enumeration dependents = 
      getSourceHelper().getDependentClasses().elements();
    while (dependents.hasMoreElements()) {
      SchemaObject dependent = 
	(SchemaObject) dependents.nextElement();
      msg(mkMsg.m("granting : execute on {0} to {1}", 
		  dependent.toString(), user));
      dependent.grant(user);
    }
    return ok;
  }

  boolean genMissing() { return getSourceHelper().genMissing(); }
  boolean addPublish() { return getSourceHelper().addPublish(); }
  boolean revoke(String grantee) { return getSourceHelper().revoke(grantee); }
}

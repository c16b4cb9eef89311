/*
 * Base class for loadjava objects that are created inside the database server through the rdbms
 * handle API. It resolves the target Schema once and caches it. Each status, resolve, drop, grant,
 * revoke and MD5 call looks the object up again as a Handle by name, schema and type, and a null
 * handle means the object is absent. create dispatches on the type code to the source, class or
 * resource creator. MD5 rows, synonyms, grant listing and resolver changes go to the helper and
 * JDBC objects supplied by SchemaObject.
 */
package oracle.aurora.server.tools.loadjava;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Enumeration;

import oracle.aurora.rdbms.ClassHandle;
import oracle.aurora.rdbms.DbmsJava;
import oracle.aurora.rdbms.DbmsRealm;
import oracle.aurora.rdbms.Handle;
import oracle.aurora.rdbms.InvalidResolverPatternException;
import oracle.aurora.rdbms.KGEException;
import oracle.aurora.rdbms.ModifyPermissionException;
import oracle.aurora.rdbms.NameInUseException;
import oracle.aurora.rdbms.ObjectTypeChangedException;
import oracle.aurora.rdbms.Resolver;
import oracle.aurora.rdbms.ResourceHandle;
import oracle.aurora.rdbms.Schema;
import oracle.aurora.rdbms.SchemaNotFoundException;
import oracle.aurora.rdbms.SourceHandle;
import oracle.aurora.rdbms.WouldReplaceException;
import oracle.aurora.util.IOCopy;
import oracle.aurora.util.msg.Msg;

abstract class ServerSchemaObject extends SchemaObject {
  private final Msg mkMsg = oracle.aurora.server.tools.loadjava.MkMsg.
    mkMsg; // External message file
  Schema serverSchema;

  ServerSchemaObject(SchemaObjectFactory aux, LoadJavaOptions opt, 
		int type, InputStream in, String externalName) {
    super(aux, opt, type, in, externalName);
  }

  /**
   * A null schema option means the current schema. An unknown name is logged once and replaced by
   * DbmsRealm.theNoSchema, so the result is never null and the lookup is never retried.
   */
  Schema getServerSchema() {
    if (serverSchema == null) {
      String schemaName = getSchema();
      if (schemaName == null) {
	serverSchema = Schema.currentSchema();
      } else {
	serverSchema = Schema.lookup(schemaName);
      }
      if (serverSchema == null) {
	err(mkMsg.m("there is no schema named {0}", schemaName));
	serverSchema =  DbmsRealm.theNoSchema;
      }
    }
    return serverSchema;
  }

  
  /**
   * The handle is not cached, so each call sees drops and creates done since the last one.
   */
  Handle getHandle() {
    Handle h = Handle.
      lookup(getName(), getServerSchema(), getType());
    return h;
  }

  boolean deleteMD5() {
    boolean ok = true;
    String tableName = getOpts().md5Table(getSchema());
    // When the MD5 table is missing there is nothing to delete, and the result is true.
    if (getState().tableExists(tableName)) {
      ok = getHelper().deleteMD5(this);
    }
    return ok;
  }

  // null when the object does not exist on the server.
  byte[] getMD5() {
    byte[] md5Bytes = null;
    Handle h = getHandle();
    if (h != null) {
      try { 
	md5Bytes = h.getMD5(); 
      }catch(ObjectTypeChangedException ex) {
	err(ex, mkMsg.m("getting MD5 of {0}", toString()));      
      }
    }
    return md5Bytes; }
  
  // Stores the server MD5 only when asked to and the MD5 table exists.
  boolean updateMD5(boolean ok) {
    String tableName = getOpts().md5Table(getSchema());
    boolean result;
    // If ok is false or the table is missing, the table is left alone and the result is true.
    // Otherwise the old row is deleted before the new one is written. The result is false when the
    // server has no MD5 for the object.
    if (ok && getState().tableExists(tableName)) {
      deleteMD5();
      byte[] md5 = getMD5();
      if (md5 != null) 
	result = getHelper().updateMD5(this, md5);
      else 
	result = false;
    } else {
      result = true;
    }
    return result;
  }

  
  // Descendants of Schema Object
  boolean create() {
    String when = mkMsg.m("creating {0}", toString());
    try {
      // These things are calculated inside the Schema Object
      int type = getType();
      byte[] bytes = getBytes();
      String name = getName();
      Schema schema = getServerSchema();

      boolean definers = getOpts().getDefiners();
      boolean replaceOnlyIfChanged = ! getOpts().getForce();

      getOpts().getAndResolve();
      String resolverSpec = getOpts().getResolver();
      Resolver resolver = null;
      // A Resolver is built only from a non-null spec; otherwise null is passed, meaning no
      // resolver is given.
      if (resolverSpec != null)
	resolver = new Resolver(resolverSpec);

      // Codes 28, 29 and 30 map to source, class and resource handles. Any other code creates
      // nothing, yet create still returns true.
      switch (type) {
      case 28:
	// Handle encoding
	if (getOpts().getEncoding() != null){
	  try{
	    String encoding = getOpts().getEncoding();
	    
	    IOCopy encCopy = new IOCopy(encoding);
	    Reader r = encCopy.toReader(bytes, getName());
	
	    IOCopy utf8Copy = new IOCopy("UTF8");
	    bytes = utf8Copy.toEncoded(r);
	  
	  }catch(java.io.IOException ioex){
	    err(ioex, mkMsg.m("converting {0} to UTF8 ", toString()));  
	    return false;
	  }
	}
	
	
	SourceHandle.create(bytes,
			    name,
			    schema,
			    resolver,
			    definers, 
			    true);
	break;
      case 29:
	// Unlike the other two creators, ClassHandle.create takes no name argument.
	ClassHandle.create(bytes, schema,
			   resolver, definers,
			   true);
	break;
      case 30:
	ResourceHandle.create(bytes, name, schema, true);
	break;
      }
      
      return true;
    } catch (SchemaNotFoundException ex) {
      err(ex, when);
    } catch (InvalidResolverPatternException ex) {
      err(ex, when);
    } catch (ModifyPermissionException ex) {
      err(ex, when);
    } catch (WouldReplaceException ex) {
      err(ex, when);
    } catch (NameInUseException ex) {
      err(ex, when);
    }
    return false;
  }
  

  /**
   * 1 when the server reports status 1, 0 for any other server status, and 3 when the object does
   * not exist.
   */
  int status() {
    Handle h = getHandle();
    int serverStatus = 5;
    int result;
    if (h != null) {
      result = (h.status() == 1) ? 1 : 0;
      
    } else {
      result = 3;
    }
    return result;
  }

  /**
   * Succeeds only when the server reports status 1 after resolving. Any other status gives false
   * without a message, and a missing object also gives false silently.
   */
  boolean resolve() {
    Handle h = getHandle();
    boolean done = false;
    if (h != null) {
      try {
	int serverStatus = h.resolve();
	if (serverStatus == 1) {
	  done = true;
	} 
      }catch(ModifyPermissionException ex) {
	err(ex, mkMsg.m("resolving {0}", toString()));      
      }catch(ObjectTypeChangedException ex) {
	err(ex, mkMsg.m("resolving {0}", toString()));      
      }
    }
    return done;
  }

  /**
   * A missing object returns false without a message; a KGEException from the server is logged and
   * also gives false.
   */
  boolean drop() {
    Handle h = getHandle();
    boolean done = false;
    if (h != null) {
      try {
	h.drop();
	done = true;
      }catch(KGEException ignore) {
	err(ignore, mkMsg.m("dropping {0}", toString()));      
      }
    }
    return done;
  }


  /**
   * Each name in grantees is granted. Placing grantOne before && makes every target get tried:
   * with targets A and B, a failure on A still grants B, and the result is false.
   */
  boolean grant(String grantees) {
    String[] targets = getOpts().getGrantNamesAsStrings(grantees, getLog());
    boolean ok = true;
    for (int xTarget = 0; xTarget < targets.length; xTarget++) {
      ok = grantOne(targets[xTarget]) && ok;
    }
    return ok;
  }

  /**
   * A schema name is tried first, then a role. If neither exists, the error is logged and null is
   * returned.
   */
  Schema lookup(String userOrRole) {
    Schema userSchema = Schema.lookup(userOrRole);
    if (userSchema == null)
      userSchema = Schema.lookupRole(userOrRole);
    if (userSchema == null)
      err(mkMsg.m("user {0} does not exist ", userOrRole));
    return userSchema;
  }

  boolean grantOne(String user) {
    boolean ok = false;
    Schema s = lookup(user);
    Handle h = getHandle();
    // A missing user has already been logged by lookup, so only a missing object is reported here;
    // both must exist before the grant is tried.
    if (h == null)
      err(mkMsg.m("could not find {0}", toString()));
    if (h != null && s != null) {
      try {
	h.grantExecutePrivilege(s);
	ok = true;
      } catch(ModifyPermissionException ex) {
	err(ex, mkMsg.m(" granting execute on {0} to {1}", toString(), user));      
      } catch(ObjectTypeChangedException ex) {
	err(ex, mkMsg.m(" granting execute on {0} to {1}", toString(), user));      
      }
    }
    return ok;
  }

  boolean revoke(String grantee) {
    boolean ok = false;
    Schema s = lookup(grantee);
    Handle h = getHandle();
    if (h == null)
      err(mkMsg.m("could not find {0}", toString()));
    // Has the same structure as grantOne, but removes the execute privilege.
    if (h != null && s != null) {
      try {
	h.revokeExecutePrivilege(s);
	ok = true;
      } catch(ModifyPermissionException ex) {
	err(ex, mkMsg.m(" granting execute on {0} to {1}", toString(), grantee));      
      } catch(ObjectTypeChangedException ex) {
	err(ex, mkMsg.m(" granting execute on {0} to {1}", toString(), grantee));      
      }
    }
    return ok;
  }


  boolean synonym() { return getHelper().synonym(this); }
  boolean dropSynonym() { return getJdbc().dropSynonym(this); }
  Enumeration allGrants() { return getJdbc().allGrantees(this); }
  String getShortname() { return DbmsJava.shortName(getName()); }

  /**
   * The old MD5 is the one currently stored on the server, or null if the object is absent.
   */
  byte[] getOldMD5() { return getMD5();}
  
   // Java Only
  boolean invoke() { return getJdbc().invokeClass(this); }
  

  // Definer's Rights
  boolean definer(boolean value) { 
    // Returns true when the object does not exist. A KGEException gives false without being
    // logged.
    boolean result;
    try {
      Handle h = getHandle();
      if (h != null) {
	h.setDefiners(value);
      }
      result = true;
    } catch (KGEException kge) {
      result = false;
    }
    return result;
  }
  
  // Resolver Spec
  boolean resolver(String resolver) { 
    return getJdbc().alterResolver(this, resolver);
  }
}

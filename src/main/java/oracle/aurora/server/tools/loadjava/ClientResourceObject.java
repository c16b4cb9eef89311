/*
 * Represents a resource file loaded over JDBC as type 30, named by its external name unchanged.
 * create loads the bytes, and only if that succeeds runs create or replace java resource. grant,
 * revoke and drop issue single DDL statements on the schema-prefixed name, while resolve and the
 * option hooks simply return true.
 */
package oracle.aurora.server.tools.loadjava;

import java.io.InputStream;

/**
 * This subclass of SchemaObject is responsible for accessing resource files
 * in client side (as opposed to server side) fashion:
 * <UL>
 * <LI> vias DDL over JDBC (eg, vs. using extproc)
 * <LI> locally accessible file (eg, vs. where the server is located)
 * </UL>
 */

class ClientResourceObject extends ClientSchemaObject
{
  ClientResourceObject (SchemaObjectFactory aux, LoadJavaOptions opt,
                        String externalName, InputStream in)
  {
    super(aux, opt, 30, in, externalName);
  }

  String getName ()
  {
    return getExternalName();
  }

  boolean create ()
  {
    String resourceName = getName();
    boolean ok;
    getConnection();

    ok = load();
    if (ok)
    {
      ok = executeDDL
        ("create or replace java resource named " + 
          getOpts().loadSchemaAsPrefix(resourceName) + 
          usingClause(),
	 "creating resource " + resourceName);
    }
    // finishedWithLob runs on both the success and the failure path, whatever load or the DDL
    // returned.
    finishedWithLob();
    return ok;
  }

  public boolean synonym ()
  {
    // A synonym for a resource is handled as an execute grant to PUBLIC, not as a synonym
    // statement.
    return grant("PUBLIC");
  }

  public boolean grant (String grantee)
  {
    String resourceName = getName();
    boolean ok = executeDDL 
      ( "grant execute on java resource " + 
	getOpts().loadSchemaAsPrefix(resourceName) + " to " + grantee,
        "granting execute on " + resourceName + " to " + grantee);
    return ok;
  }

  boolean drop ()
  {
    String name = getName();
    return executeDDL
      ("DROP JAVA RESOURCE " + 
       getOpts().loadSchemaAsPrefix(name),
       "dropping " + this);
  }

  boolean resolve ()
  { return true; }
  
  boolean revoke (String grantee)
  {
    String name = getOpts().loadSchemaAsPrefix(getName());
    boolean ok = getJdbc().executeDDL
      ("revoke execute on java resource " + name + " from " + doubleQuote(grantee),
       "revoking execute on " + this  + " from " + grantee);
    return ok;
  }
  
  boolean genMissing ()
  { return true; }
  
  boolean addPublish ()
  { return true; }
  
  boolean definer (boolean flag)
  { return true; }

  boolean resolver (String spec)
  { return true; }
}

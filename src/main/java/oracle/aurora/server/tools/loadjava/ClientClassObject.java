/*
 * Represents one Java class loaded over JDBC, with type code 29. Its name is either given, or read
 * once from the class bytes through a lazily created CommonClassObject and then cached. create
 * streams the bytes with load and issues a create or replace java class statement built from the
 * option clauses and usingClause, then commits. grant, resolve, revoke and drop each issue a
 * single DDL statement on the schema-prefixed name.
 */
package oracle.aurora.server.tools.loadjava;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.aurora.util.msg.Msg;

/**
 * This subclass of SchemaObject is responsible for accessing class files
 * in client side (as opposed to server side) fashion:
 * <UL>
 * <LI> vias DDL over JDBC (eg, vs. using extproc)
 * <LI> locally accessible file (eg, vs. where the server is located)
 * </UL>
 */

class ClientClassObject extends ClientSchemaObject
{
  private Msg mkMsg = MkMsg.mkMsg;

  ClientClassObject (SchemaObjectFactory aux, LoadJavaOptions opt,
                     String externalName, InputStream in)
       throws IOException
  {
    // No name is stored here, so getName later reads it from the class file.
    super(aux, opt, 29, in, externalName);
  }

  ClientClassObject (SchemaObjectFactory aux, LoadJavaOptions opt, String name)
  {
    // This form has no input stream, so the name must be supplied; there are no bytes to read it
    // from.
    super(aux, opt, 29, null, name);
    this.name = name;
  }
  
  //**********************methods

  // The class helper!
  CommonClassObject helper;

  CommonClassObject getClassHelper ()
  {
    if (helper == null)
      helper = new CommonClassObject(this);
    return helper;
  }
  
  // The name of the class, read from the class file when not given.
  String name;

  String getName ()
  {
    if (name == null)
      name = getClassHelper().getClassName(getRepeatableInputStream());
    return name;
  }

  public boolean create ()
  {
	String classname = getName();
	boolean result;
	Connection conn = getConnection();
	Statement stmt = null;
	
	// The return value of load is not checked here.
	load();
	try
	{
	  stmt = conn.createStatement();
          String statement =
            "create or replace " + getOpts().andresolveClause() +
            " java class " + getOpts().schemaClause() + 
            getOpts().definerClause() +
            getOpts().resolverClause() + usingClause();
	  stmt.execute(statement);
          // The commit follows the DDL. On SQLException the error is reported with the class name
          // and false is returned, and the statement is closed on either path.
          conn.commit();
	  result = true;
	}
	catch (SQLException sqlEx)
	{
	  err(sqlEx, mkMsg.m("creating class {0}", classname));
	  result = false;
	}
	finally
	{
          closeStatement(stmt, mkMsg.m("creating class {0}", classname));
	}
	return result;
  }

  public boolean grant (String grantee)
  {
    String name = getName();
    boolean ok = executeDDL 
	( "grant execute on " + getOpts().loadSchemaAsPrefix(name) +
	  " to " + grantee,
	  "granting execute on " + name + " to " + grantee );
    return ok;
  }

  public boolean resolve ()
  {
	String classname = getName();
	boolean result = executeDDL
	    ( "alter java class " +
	      getOpts().loadSchemaAsPrefix(classname) +
	      " compile",
	      "resolving " + classname);
	return result;
  }

  boolean revoke (String grantee)
  {
    String classname = getOpts().loadSchemaAsPrefix(getName());
    // Unlike grant, this calls JdbcOperations.executeDDL directly, and its message names the
    // object through toString.
    boolean ok = getJdbc().executeDDL
	("revoke execute on " + classname + " from " + doubleQuote(grantee),
	 "revoking execute on " + this  + " from " + grantee);
    return ok;
  }

  public boolean synonym ()
  {
    return getHelper().synonym(this);
  }
 
  public boolean drop ()
  {
    String className = getName();
    return executeDDL("DROP JAVA CLASS " + 
		      getOpts().loadSchemaAsPrefix(className),
		      "dropping " + this);
  }

  public boolean genMissing ()
  { return getClassHelper().genMissing(); }
  
  public boolean addPublish ()
  { return getClassHelper().addPublish(); }
}

/*
 * Serves a java.security.Policy from a database table of permission rules. Each row grants or
 * restricts one permission type, name and action to a schema, and is marked active or inactive. A
 * lookup goes from getPermissions to a per-schema SchemaPermissions, then to a
 * per-permission-class TypePermissions, which loads the matching active rows from a RowCache built
 * from every table row and creates each row's permission by reflection. Reads run through
 * JdbcQuery subclasses whose iterators wrap a JDBC result set, while an Updater checks the
 * caller's PolicyTablePermission before it inserts, enables, disables or deletes rows. Caches live
 * on the table object under its lock and are dropped by refresh, which Updater.commit calls after
 * committing; an optional shared versioned object lets a newly computed RowCache be published and
 * reused.
 */
package oracle.aurora.rdbms.security;

import java.lang.reflect.Constructor;
import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.Policy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Vector;

import oracle.aurora.rdbms.Schema;
import oracle.aurora.vm.Id;
import oracle.aurora.vm.IdManager;
import oracle.aurora.vm.IdNotFoundException;

/** A representation of our Java security permissions Table.
 *  The "permissions table" is a table of Java permissions.
 *  Each entry grants or restricts a permission to a schema,
 *  and is either active or inactive.
 *
 *  You'll find schemas identified by their Schema id number,
 *  as a long integer. Classes identified by name and schema Id.
 *
 * @see PolicyTableManager
 * @see oracle.aurora.rdbms.security.PolicyTablePermission
 */
public
class PolicyTable
  extends Policy
{
  /**
   * Reads the level from PolicyTableManager on every call, so implies() picks up a changed level
   * without a refresh.
   */
  private static int debugLevel() {
    return PolicyTableManager.getDebugLevel();
  } 

  /**
   * Both names are stored qualified with the schema given to the constructor, so every SQL string
   * built here uses the schema.name form.
   */
  private String          tableName;
  private String          sequenceName;

  /**
   * Maps a schema Id to its SchemaPermissions. Each refresh replaces it with an empty map, so
   * permissions are rebuilt on the next lookup.
   */
  private Map             schemaCache;

  /**
   * One connection serves all queries, inserts, updates and the commit.
   */
  private Connection      connection;
  private IdManager       manager;

  /**
   * Resolved lazily and kept across refresh.
   */
  private Id              publicSchema_;
  private Id              systemSchema_;

  /** This is all entries in the policy table. It is only defined
   *  if the allRows() method has been called (but not refreshed).
   */
  private Collection      all;
  /**
   * Built lazily by getRowCache and dropped by refresh and by nothing else.
   */
  private RowCache	    rowCache;

  /**
   * Null unless the constructor was given a shared name. When set, getRowCache tries its stored
   * RowCache before querying the table, and Updater.commit replaces it.
   */
  private MyVersionedObject    sharedRowCache;
  
  /**
   * The most recent SQLException recorded by noteError; methods that fail report here instead of
   * throwing.
   */
  private SQLException    error;
  /**
   * A one-slot statement cache: get() hands the statement out only when its SQL text matches, and
   * put() closes whatever it replaces.
   */
  private String          lastStatementString;
  private PreparedStatement   lastStatement;

  /**
   * Becomes true once any TypePermissions has been built; until then getTimeStamp advances the
   * stamp on every call.
   */
  private boolean	    usingRowCache;

  /**
   * Bumped by tick() and by refresh(); a refresh calls both, so it moves the stamp by two.
   */
  private long	          timeStamp;
  
  /**
   * Map from schema Id to PolicyTableProxy, created on the first refresh and never cleared
   * afterwards.
   */
  private HashMap         proxies;

  public
  PolicyTable(IdManager manager, String connection, String schema,
              String tableName, String sequenceName, String sharedName)
                    throws SQLException
  {
    // The connection argument is a JDBC URL handed to DriverManager; a failure to connect
    // propagates as SQLException. With schema S and table T the stored name becomes S.T.
    this.manager = manager;
    this.tableName = schema + "." + tableName;
    this.sequenceName = schema + "." + sequenceName;
    this.connection = DriverManager.getConnection(connection);

    if (sharedName != null)
      sharedRowCache = new MyVersionedObject(Schema.lookup(schema), sharedName);

    // refresh() creates schemaCache and proxies, so it has to run before any lookup or getProxy
    // call.
    refresh();
  }

  /**
   * Returns null instead of throwing when the manager does not know the name.
   */
  private Id getId(String name) {
    Id id = null;
    try {
      id = manager.getId(name);
    }
    catch (IdNotFoundException ex) {
    }
    return id;
  }
  
  /**
   * Falls back to the manager's invalid Id when no schema named PUBLIC exists; the answer is
   * cached for the object's lifetime.
   */
  Id publicSchema()
  {
    if (publicSchema_ == null)
    {
      try {
        publicSchema_ = manager.getId("PUBLIC");
      }
      catch (IdNotFoundException ex) {
        publicSchema_ = manager.invalidId();
      }
    }
    return publicSchema_;
  }

  /**
   * The system schema is the owner of the PolicyTablePermission class; Updater.bedrock compares
   * rule types against a descriptor built from it. An unknown owner yields the manager's invalid
   * Id.
   */
  Id systemSchema()
  {
    if (systemSchema_ == null)
    {
      try {
        systemSchema_ = manager.owner(getPolicyTablePermissionClass());
      }
      catch (IdNotFoundException ex) {
        systemSchema_ = manager.invalidId();
      }
    }
    return systemSchema_;
  }

  /** get the explicit name of the underlying table.
   * @return the fully resolved name of the underlying table.
   */
  public String
  getTableName() {
    return tableName;
  }

  /** get the idmanager in use.
   */
  public IdManager
  getManager() {
    return manager;
  }

  /** get the name of the associated sequence (for generating keys).
   */
  public String
  getSequenceName() {
    return sequenceName;
  }

  /** get a convenient proxy.
   */
  public PolicyTableProxy
  getProxy(Id schema) {

    PolicyTableProxy proxy;
    
    synchronized (this) {
      // Proxies are cached per schema and kept across refresh. The map is used under the table's lock.
      proxy = (PolicyTableProxy) proxies.get(schema);  
                               
      // Each proxy reaches the table through a TableGetter that returns this object. Because
      // lookup and insertion happen under the table lock, two callers for the same schema get the
      // same proxy.
      if (proxy == null)
      {
        final PolicyTable self = this;

        PolicyTableProxy.TableGetter getter
          = new PolicyTableProxy.TableGetter()
          {
            public PolicyTable table() {
              return self;
            }
          };
        proxy = new PolicyTableProxy(schema, getter);
        proxies.put(schema, proxy);
      }
    }
    return proxy;
  }

  /**
   * Returns the SchemaPermissions for the schema, created on first request.
   */
  public PermissionCollection getPermissionsFor(Id schema) {
    return getSchemaPermissionsFor(schema);
  }
  
  /**
   * Calls check() first so a reported table change would flush the caches before the lookup; the
   * per-schema object then stays in schemaCache until the next refresh.
   */
  synchronized
  SchemaPermissions getSchemaPermissionsFor(Id schema) {
    SchemaPermissions permissions;
    
    check();

    permissions = (SchemaPermissions) schemaCache.get(schema);
    if (permissions == null) {
      permissions = new SchemaPermissions(this, schema);
      schemaCache.put(schema, permissions);
    }
    return permissions;
  }

  /**
   * Narrows to the TypePermissions for the implicand's runtime class, so only rows of that class
   * are loaded.
   */
  public
  PermissionCollection getPermissions(Id schema, Permission implicand) {
    return getSchemaPermissionsFor(schema).getTypePermissionsFor(implicand);
  }

  public
  PermissionCollection getPermissions(SchemaCodeSource codeSource) {
    return getPermissionsFor(codeSource.getUser());
  }

  /**
   * Schema code sources resolve to their user schema; any other CodeSource, null included, gets
   * PUBLIC's permissions.
   */
  public
  PermissionCollection getPermissions(CodeSource codeSource) {
    PermissionCollection collection;

    if ( codeSource instanceof SchemaCodeSource )
      collection = getPermissions((SchemaCodeSource)codeSource);
    else
      collection = getPermissionsFor(publicSchema());

    return collection;
  }

  /**
   * Closes the cached statement through put(null, null), drops the row list, the row cache and all
   * per-schema objects, and refreshes the shared object so the next getRowCache reads its current
   * version. SchemaPermissions objects handed out earlier keep their loaded rows; only new lookups
   * see fresh data.
   */
  public
  synchronized void refresh() {
    tick();

    put((String) null, (PreparedStatement) null);
    all = null;
    rowCache = null;

    if (sharedRowCache != null)
      sharedRowCache.refresh();

    schemaCache = new HashMap();
    if (proxies == null) {
      proxies = new HashMap();
    }

    ++timeStamp;
  }

  public synchronized
  SQLException getLastError() {
    return error;
  }

  /**
   * Reads and clears in one locked step, so a concurrent noteError cannot slip in between the read
   * and the clear.
   */
  public synchronized
  SQLException getLastErrorAndClear() {
    SQLException result;

    result = error;
    error = null;
    return result;
  }

  public synchronized
  void clearLastError() {
    error = null;
  }

  /**
   * Prints the stack trace and keeps only the latest error, overwriting any earlier one.
   */
  synchronized
  void noteError(SQLException error) {
    error.printStackTrace();
    this.error = error;
  }
  
  /**
   * Loads every row once with the where clause 1 = 1 into a list and then hands out iterators over
   * that list. The list stays until refresh or computeRowCache clears it. The query iterator
   * closes its own statement when it runs out of rows.
   */
  synchronized
  Iterator allRows() {
    
    if (all == null) {
      Query allQuery;
      QueryIterator allQueryIterator;
      
      allQuery = new JdbcQuery() {
        public String whereClause() {
          return "1 = 1";
        }
      };

      allQueryIterator = allQuery.rows();
      all = new LinkedList();

      while (allQueryIterator.hasNext()) {
        Row r;
        
        r = allQueryIterator.nextRow();
        all.add(r);
      }
    }
    return all.iterator();
  }

  /**
   * Advances the time stamp whenever a new cache is obtained. It then prefers the shared object's
   * current value and queries the table only when the shared object is absent or holds null.
   */
  synchronized
  RowCache getRowCache() {
    
    if (rowCache == null) {
      tick();
      
      if (sharedRowCache != null) {
	rowCache = (RowCache) sharedRowCache.get();
      }
      if (rowCache == null) {
	rowCache = computeRowCache();
      }
    }
    return rowCache;
  }
  
  /**
   * Clears the row list first so the new RowCache reflects the table as it is now, not an earlier
   * allRows snapshot; getRowCache and Updater.commit both use it.
   */
  RowCache computeRowCache() {
    all = null;
    return new RowCache(allRows());
  }
  
  /**
   * Refreshes only when tableHasChanged reports a change.
   */
  void check() {
    if (tableHasChanged()) {
      refresh();
    }      
  }

  /**
   * Removes the statement from the slot when handing it out, so the caller then owns it. A null or
   * non-matching string returns null and leaves the slot as it was.
   */
  synchronized
  PreparedStatement get(String s) {
    PreparedStatement result;

    result = null;
    if (lastStatementString != null
	&& lastStatementString.equals(s)) {
      result = lastStatement;
      lastStatementString = null;
      lastStatement = null;
    }
    return result;
  }

  /**
   * Closes the previously cached statement before storing the new one and notes any close error;
   * put(null, null) simply empties the slot.
   */
  synchronized
  void put(String s, PreparedStatement stmt) {
    if (lastStatement != null) {
      try {
	lastStatement.close();
      }
      catch (SQLException ex) {
	noteError(ex);
      }
    }
    lastStatementString = s;
    lastStatement = stmt;
  }

  /**
   * Reports no change, so check() leaves the caches in place and only explicit refresh calls flush
   * them.
   */
  boolean tableHasChanged() {
    return false;
  }

  /**
   * Before any TypePermissions exists, each call returns a larger value. Afterwards the value
   * moves only on refresh or when getRowCache obtains a new cache.
   */
  public long getTimeStamp() {
    if (usingRowCache == false)
      tick();
    return timeStamp;
  }

  void tick() {
    ++timeStamp;
  }

  /**
   * Flushes right away so debug lines appear in order with stack traces.
   */
  static
  void output(String msg) {
    System.out.println(msg);
    System.out.flush();
  }

  /**
   * Turns a missing class into NoClassDefFoundError, an unchecked error, so callers need no catch
   * clause.
   */
  static
  Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
  
  static Class policyTablePermissionClass;

  /**
   * Loaded by name on first use and kept in a static field shared by every PolicyTable.
   */
  static
  Class getPolicyTablePermissionClass() {

    if (policyTablePermissionClass == null)
    {
      policyTablePermissionClass
        = loadClass("oracle.aurora.rdbms.security.PolicyTablePermission");
    }
    return policyTablePermissionClass;
  }
  
  /**
   * A thin wrapper that delegates each call to one VersionedObject created for the given schema
   * and name.
   */
  static class MyVersionedObject {
    
    VersionedObject vo;
    
    MyVersionedObject(Schema schema, String name) {
      vo = new VersionedObject(schema, name);
    }
    
    void refresh() {
      vo.refresh();
    }

    Object get() {
      return vo.get();
    }

    void prepareForReplace() {
      vo.prepareForReplace();
    }

    void replace(Object obj) {
      vo.replace(obj);
    }
  } 

  /** encapsulate a <schema, Type> identifier.
   */
  public class TypeDescriptor {

    /**
     * Identity is the pair of schema Id and class name. As an inner class, each descriptor
     * resolves names through the enclosing table's manager.
     */
    private Id		schema;
    private String	className;
    
    /**
     * The schema is the manager's owner of the class, so a class with no known owner throws
     * IdNotFoundException.
     */
    public
    TypeDescriptor(Class clazz) throws IdNotFoundException {
      className = clazz.getName();
      schema = manager.owner(clazz);
    }

    /**
     * Accepts the three textual forms that parse() documents.
     */
    public
    TypeDescriptor(String className) throws IdNotFoundException,
                                            ClassNotFoundException {
      parse(className);
    }

    public
    TypeDescriptor(String schemaName, String className)
      throws IdNotFoundException {
      init(schemaName, className);
    }

    void init(String schemaName, String className) throws IdNotFoundException {
      schema = manager.getId(schemaName);
      this.className = className;
    }

    public
    TypeDescriptor(Id schema, String className) {
      init(schema, className);
    }

    /**
     * The schema number is resolved through the manager; an unknown number throws
     * IdNotFoundException.
     */
    public TypeDescriptor(long schemaNumber, String className)
      throws IdNotFoundException {
      init(manager.getId(schemaNumber), className);
    }
    
    void init(Id schema, String className) {
      this.schema = schema;
      this.className = className;
    }

    public String getName() {
      return className;
    }

    public long getSchemaNumber() {
      return schema.getNumber();
    }

    public Id getSchema() {
      return schema;
    }

    /**
     * @return the Class, for the given schema.
     */
    public Class classForName() throws ClassNotFoundException {
      // The class is looked up in the descriptor's schema, not through the calling class's loader.
      return getSchema().lookupClass(className);
    }

    /**
     * Examples: "42:java.io.FilePermission" takes the numeric branch with schema 42;
     * "PUBLIC:java.io.FilePermission" looks up the schema name; plain "java.io.FilePermission" is
     * loaded with Class.forName and its owner is used. Every branch ends by resolving the schema
     * number again through the manager.
     */
    void parse(String t) throws IdNotFoundException, ClassNotFoundException {
      /* There are three basic formats for distinguishing
       * this type within the schema, with colon separators:
       * - SCHEMA_NAME:CLASS_NAME
       * - SCHEMA_NUMBER:CLASS_NAME
       * - CLASS_NAME
       *
       */
      int	    xColon;
      String	    cName;
      long	    sNumber;
      
      xColon = t.indexOf(":");

      // Only a string that starts with a digit and has a colon after it counts as a schema number.
      // A non-numeric prefix makes Integer.parseInt throw NumberFormatException, and a colon at
      // position 0 falls to the next branch with an empty schema name.
      if (xColon > 0 && Character.isDigit(t.charAt(0))) {
        // schema number prefix
	cName = t.substring(xColon + 1);
	sNumber = Integer.parseInt(t.substring(0, xColon));
      }
      else if (xColon >= 0) {
	cName = t.substring(xColon + 1);
	String ownerName = t.substring(0, xColon);
	Id owner = manager.getId(ownerName);
        sNumber = owner.getNumber();
      }
      else {
        // try for a class name
	Class typeClass = Class.forName(t);
        Id owner = manager.owner(typeClass);
	cName = t;
	sNumber = owner.getNumber();
      }
      className = cName;
      schema = manager.getId(sNumber);
    }

    /**
     * toString uses the schema Id's own text. unparse uses its number, which is the form parse
     * reads back in its numeric branch and the form Updater.insert puts into PolicyTablePermission
     * names.
     */
    public String toString() {
      return schema + ":" + className;
    }

    public String unparse() {
      return schema.getNumber() + ":" + className;
    }

    /**
     * Agrees with equals, since both combine the schema and the class name.
     */
    public int hashCode() {
      return schema.hashCode() + className.hashCode();
    }

    public boolean equals(Object rhs) {
      boolean result;

      result = false;
      if (rhs instanceof TypeDescriptor) {
        TypeDescriptor rhsT;
        
        rhsT = (TypeDescriptor) rhs;
        result = schema.equals(rhsT.schema)
          && className.equals(rhsT.className);
      }
      return result;
    }
  }
  
  /** provide simple ways to perform selects.
   */ 
  public
  class Selecter
    implements JdbcStrings
  {
    /**
     * The where text goes into the SQL as given, after the select list and table name that
     * JdbcQuery supplies; callers that stop before the end should close the iterator.
     */
    public
    QueryIterator select(final String where) {
      Query q;
      QueryIterator it;
      
      q = new JdbcQuery() {
        protected
        String whereClause() {
          return where;
        }
      };
      it = q.rows();
      return it;
    }

    /**
     * Reads at most the first matching row and then closes the query.
     */
    public
    boolean exists(final String what) {
      Query q = new JdbcQuery() {
        protected
        String whereClause() {
          return what;
        }
      };
      return q.exists();
    }

    /**
     * The where clause comes from matchQ and is built when the statement text is first requested.
     */
    QueryIterator match(final Row row, final int flags) {
      Query q = new JdbcQuery() {
        protected
        String whereClause() {
          return matchQ(row, flags);
        }
      };
      return q.rows();
    }

    public 
    boolean exists(final Row row, final int flags) {
      Query q = new JdbcQuery() {
        protected
        String whereClause() {
          return matchQ(row, flags);
        }
      };
      return q.exists();
    }

    /** build a where clause over the columns whose bit is set in flags.
     */
    String matchQ(Row row, int flags) {
      StringBuffer where;

      where = new StringBuffer();
      // Bit x of flags selects column x; only bits 1 to 8 are read, bit 0 is ignored. Example:
      // flags (1<<2)|(1<<5) with row schema 42 and name a'b gives "grantee# = 42 and name =
      // 'a''b'", and a null name would give "name is null" instead.
      for (int x = 1; x <= LAST_COLUMN; ++x) {
        if ((flags & (1 << x)) != 0) {
          if (where.length() != 0)
            where.append(" and ");
          where.append(columnNames[x]);

          // isInt decides whether the value is read as a number through getLong or as text through
          // getString.
          if (isInt[x])
            where.append(" = " + row.getLong(x));
          else {
            if (row.getString(x) == null)
              where.append(" is null ");
            else {
              where.append(" = '");
              // double embedded quotes so the value stays a literal
              where.append(row.getString(x).replace("'", "''"));
              where.append("'");
            }
          }
        }
      }
      return where.toString();
    }
  }

  /** privileged update support.
   */
  public
  class Updater
    implements JdbcStrings
  {
    /**
     * The schema on whose behalf changes are made; its permissions decide each insert.
     */
    Id			    updater;
    PermissionCollection    updatePermissions;
    
    /** construct an updater appropriate for use by "updater".
     */
    public
    Updater(Id updater) {
      this.updater = updater;
      // The SchemaPermissions object is fetched once here and reused for every later insert check
      // by this Updater.
      updatePermissions = getSchemaPermissionsFor(updater);

      // prepareForReplace runs before any replace that commit may later do on the shared object.
      if (sharedRowCache != null) {
	sharedRowCache.prepareForReplace();
      }
    }

    /** add a row into the table.
     *  @return the generated primary key 
     */
    public long insert(int kind, Id schema,
                       TypeDescriptor type, String name, String action)  {
      // Returns the new key, or -1 when any SQL step fails and the error is noted; a failed
      // permission check throws SecurityException instead.
      long key;
      PreparedStatement statement;
      
      statement = null;
      try {
        String insertCommand;

        /*---------------------------------------- check update permission */
        {
          Permission required;
          
          // The required permission names the type in unparse form plus the rule name, for example
          // 42:java.io.FilePermission#/tmp/x. The insert also goes ahead when bedrock accepts the
          // type and name.
          required = new PolicyTablePermission(type.unparse() + "#" + name);
            
          if (!updatePermissions.implies(required)
              && !bedrock(type, name))
            throw new SecurityException("policy table update "
                                        + type + ", " + name);
                  
        }

        // the key comes from the sequence, read back below via currval
        insertCommand = "insert into " + tableName + "( "
          + "kind#, grantee#, type_schema#, type_name, name, action, status#, key"
          + ") "
          + "values (?, ?, ?, ?, ?, ?, ?, "
          + sequenceName
          + ".nextval ) ";

        // Parameters 1 to 7 follow the column numbers of JdbcStrings, and the eighth column takes
        // the sequence's nextval; every inserted row starts ACTIVE.
        statement = connection.prepareStatement(insertCommand);
        statement.setInt(KIND_COLUMN, kind);
        statement.setLong(SCHEMA_COLUMN, schema.getNumber());
        statement.setLong(TYPE_SCHEMA_COLUMN, type.getSchemaNumber());
        statement.setString(TYPE_NAME_COLUMN, type.getName());
        statement.setString(NAME_COLUMN, name);
        statement.setString(ACTION_COLUMN, action);
        statement.setInt(STATUS_COLUMN, RowConstants.ACTIVE);
        statement.executeUpdate();
        statement.close();

        // currval yields the value this session's nextval just produced, so the key read back
        // belongs to the row inserted above.
        String seq = ( "select " 
                + sequenceName +
                ".currval from dual");
        statement = connection.prepareStatement(seq);
        ResultSet r = statement.executeQuery();
        r.next();
        key = r.getLong(1);
        // The finally block closes the statement again; under JDBC, closing a statement that is
        // already closed has no effect, and any close error there is ignored.
        statement.close();
      }
      catch (SQLException ex) {
        key = -1;
        noteError(ex);
      }
      finally {
        if (statement != null) {
          try {
            statement.close();
          }
          catch (SQLException ex) {
          }
        }
      }

      return key;
    }

    /** add a row into the table.
     *  @return the generated primary key 
     */
    public long insert(int kind, Id schema,
                       Id  typeSchema, String typeName,
                       String name, String action)  {
      return insert(kind,
                    schema,
                    new TypeDescriptor(typeSchema, typeName),
                    name, action);
    }

    /**
     * Lets a schema add rules about its own types without holding the PolicyTablePermission
     * itself. The rule's type has to be PolicyTablePermission owned by the system schema, and the
     * part of its name before '#' has to parse as a TypeDescriptor whose schema equals the
     * updater. Example: the name 42:com.example.Foo#read is accepted for updater schema 42. Names
     * that cannot be parsed leave the result false.
     */
    boolean
    bedrock(TypeDescriptor type, String name) {
      boolean ok = false;

      TypeDescriptor bedrockType = new TypeDescriptor(systemSchema(),
                        "oracle.aurora.rdbms.security.PolicyTablePermission");

      if (type.equals (bedrockType)) {
        try {
          int  xHash;

          xHash = name.indexOf('#');
          if (xHash >= 0) {
            TypeDescriptor onType = new TypeDescriptor(name.substring(0, xHash));
            Id owner = onType.getSchema();

            ok = updater.equals(owner);
          }
        }
        catch (IdNotFoundException ex) {
        }
        catch (ClassNotFoundException ex) {
        }
      }

      return ok;
    } 

    /** disable a rule.
     * @return true if all went well
     */
    public boolean
    disable(long key) {
      // Sets status# to INACTIVE for the row with this key, so addRow will skip it. On SQL failure
      // it returns false and records the error; a key that matches no row still returns true.
      boolean ok = true;
      
      try {
        String update;
        Statement statement ;

        update = "update " + tableName
          + " set status# = " + RowConstants.INACTIVE
          + " where " + KEY + " = " + key;

        // A new Statement is created for each call and closed once the update has run.
        statement = connection.createStatement();
        try {
          statement.executeUpdate(update);
        }
        finally {
          statement.close();
        }
      }
      catch (SQLException ex) {
        noteError(ex);
        ok = false;
      }
      return ok;
    }

    /** enable a rule.
     * @return true if all went well
     */
    public boolean
    enable(long key) {
      // Mirrors disable and sets status# back to ACTIVE. Cached permissions see the change only
      // after commit refreshes the table.
      boolean ok = true;
      
      try {
        String update;

        update = "update " + tableName
          + " set status# = " + RowConstants.ACTIVE
          + " where " + KEY + " = " + key;

        Statement statement ;

        statement = connection.createStatement();
        try {
          statement.executeUpdate(update);
        }
        finally {
          statement.close();
        }
      }
      catch (SQLException ex) {
        noteError(ex);
        ok = false;
      }
      return ok;
    }

    /** delete a rule.
     * @return true if all went well
     */
    public boolean
    delete(long key) {
      // Removes the row by key; a key that matches no row is not reported as an error.
      boolean ok = true;
      
      try {
        String del;

        del = "delete from " + tableName
          + " where " + KEY + " = " + key;

        Statement statement ;
        statement = connection.createStatement();

        try {
          statement.execute(del);
        }
        finally {
          statement.close();
        }
      }
      catch (SQLException ex) {
        noteError(ex);
        ok = false;
      }
      return ok;
    }

    /** commit changes.
     */
    public void
    commit() {
      // When a shared object exists, a new RowCache is computed through this connection, which
      // sees this transaction's own changes, and it is published before the commit. refresh then
      // drops the local caches. A failing commit is only noted, and refresh is skipped in that
      // case.
      try {
        if (sharedRowCache != null) {
	  RowCache  r;

	  r = computeRowCache();
	  sharedRowCache.replace(r);
	}
        connection.commit();
        refresh();
      }
      catch (SQLException ex) {
        noteError(ex);
      }
    }
  }

  /** provide iteration.
   *  contains code to bootstrap an iterator from a select result set.
   */
  public
  class JdbcQueryIterator
    implements QueryIterator
  {
    /**
     * The iterator owns the statement and closes it together with the result set once rows run out
     * or close() is called.
     */
    PreparedStatement statement;
    String statementString;
    ResultSet resultSet;
    boolean atRow;
    
    JdbcQueryIterator(PreparedStatement statement, String statementString) {
      this.statement = statement;
      this.statementString = statementString;
      
      // If execution fails, the statement is closed and resultSet stays null, so hasNext reports
      // false from the start.
      try {
        resultSet = statement.executeQuery();
      }
      catch (SQLException ex) {
        noteError(ex);
        try {
          statement.close();
        }
        catch (SQLException ex1) {
        }
      }
      atRow = false;
    }
    
    /**
     * Advances the cursor only when no row is pending, so repeated hasNext calls do not skip rows.
     * After the last row it closes everything and returns false.
     */
    public boolean hasNext() {

      try {
	if (atRow == false
           && resultSet != null) {
	  if (resultSet.next()) {		// move to next Row and report success
	    atRow = true;
	  } else finalize();
	}
      } catch (SQLException ex) {
        finalize();
	noteError(ex);
      }
      return resultSet != null;
    }
    
    /**
     * Requires a prior hasNext that returned true. The Row copies the current cursor values, and
     * clearing atRow makes the next hasNext advance.
     */
    public Row nextRow()
      throws
        NoSuchElementException
    {
      if (!atRow)
        throw new NoSuchElementException();

      atRow = false;
      Row r = new Row(resultSet);
      return r;
    }
    
    public Object next() {
      return nextRow();
    }

    public void remove() {
      throw new UnsupportedOperationException();
    }
    
    public void close() {
      finalize();
    }

    /**
     * A second call finds resultSet null and only resets atRow.
     */
    public void finalize() {
      if (resultSet != null) {
        try {
          resultSet.close();
          statement.close();
        }
        catch (SQLException ex) {
        }
        resultSet = null;
      }
      atRow = false;
    }
  }

  /** provide iteration, with filtering
   */
  public abstract
  class FilterQueryIterator
    implements QueryIterator
  {
    /**
     * Holds at most one look-ahead row that has passed check; hasNext fills it, and nextRow hands
     * it out and clears it.
     */
    private Row      next;
    private Iterator it;
    
    abstract
    boolean check(Row r);

    public abstract void close();

    public FilterQueryIterator(Iterator it) {
      this.it = it;
    }

    private void setNext() {
      // Skips rows that fail check until one passes or the source is exhausted.
      while (next == null && it.hasNext()) {
        Row r;

        r = (Row) it.next();
        if (check(r))
          next = r;
      }
    }

    public Object next() {
      return nextRow();
    }

    public boolean hasNext() {
      setNext();
      return next != null;
    }

    public Row nextRow() {
      Row result;

      setNext();
      if (next != null) {
        result = next;
        next = null;
      } else throw new NoSuchElementException();
      return result;
    }

    public void remove() {
      throw new UnsupportedOperationException();
    }
  }

  /** iterate over rows
   */
  public
  interface QueryIterator
    extends java.util.Iterator
  {
    /**
     * nextRow is the typed form of next; close lets a caller that stops early release the query,
     * as Query.exists does.
     */
    Row nextRow();
    void close();
  }

  /** the kind and status values of a row.
   *  The kind tells whether the row grants or restricts,
   *  the status whether it is active or inactive.
   */
  public
  interface RowConstants
  {
    /**
     * kind# holds GRANT or RESTRICT and status# holds ACTIVE or INACTIVE. The four values are
     * distinct, which lets RowData.enumConstant name either field with one switch.
     */
    int GRANT = 0;
    int RESTRICT = 1;
    int ACTIVE = 2;
    int INACTIVE = 3;
  }

  /** column names and numbers of the policy table.
   */
  public
  interface JdbcStrings
  {
    String columns = ""
      + "kind#, grantee#, type_schema#, type_name, name, action, status#, key";

    /**
     * Column numbers are 1-based positions in both the select list and the insert's parameter
     * list; LAST_COLUMN bounds matchQ's loop.
     */
    int KIND_COLUMN = 1;
    int SCHEMA_COLUMN = 2;
    int TYPE_SCHEMA_COLUMN = 3;
    int TYPE_NAME_COLUMN = 4;
    int NAME_COLUMN = 5;
    int ACTION_COLUMN = 6;
    int STATUS_COLUMN = 7;
    int KEY_COLUMN = 8;
    int LAST_COLUMN = 8;

    String KIND = "kind#";
    String SCHEMA = "grantee#";
    String TYPE_SCHEMA = "type_schema#";
    String TYPE_NAME = "type_name";
    String NAME = "name";
    String ACTION = "action";
    String STATUS = "status#";
    String KEY = "key";
    
    /**
     * Indexed by column number, so entry 0 is an unused placeholder. isInt shares this indexing
     * and marks kind#, grantee#, type_schema#, status# and key as numeric.
     */
    String [] columnNames = {
      "", KIND, SCHEMA, TYPE_SCHEMA, TYPE_NAME, NAME, ACTION, STATUS, KEY };

    boolean [] isInt = {
      false, true, true, true, false, false, false, true, true
    };
  }
  
  /** a generic query-by-where.
   */
  public
  abstract class JdbcQuery
    extends Query
  {
    /**
     * Built once per query object, so whereClause is evaluated only on first use.
     */
    String stmtString;
    
    public JdbcQuery() {
    }
    
    public QueryIterator rows() {
      String s;
      PreparedStatement s2;
      
      s2 = statement();
      s = statementString();
      return new JdbcQueryIterator(s2, s);
    }

    /**
     * Prepares a new statement on each call under the table's lock. If preparation fails, the
     * error is noted and a statement that selects no rows is returned, so the caller sees an empty
     * result rather than an exception; only when that also fails does it throw Error.
     */
    public PreparedStatement statement() {
      String   s;

      s = statementString();
      synchronized(PolicyTable.this) {
	PreparedStatement stmt;

	stmt = null;
	if (stmt == null) {
	  try {
	    stmt = connection.prepareStatement(s);
	  }
	  catch (SQLException ex) {
	    noteError(ex);
	    try {
	      stmt = connection.prepareStatement("select * from dual where 1 = 0 ");
	    }
	    catch (SQLException ex1) {
	      throw new Error("could not create any PreparedStatement");
	    }
	  }
	}
	return stmt;
      } 
    }

    String statementString() {
      if (stmtString == null) {
        // Example: a where clause of 1 = 1 on table S.T gives "select kind#, grantee#, ..., key
        // from S.T where 1 = 1".
        stmtString =   "select " + JdbcStrings.columns 
                     + " from " + tableName 
                     + " where " + whereClause();
      }

      return stmtString;
    }

    protected abstract String whereClause();
  }

  public
  abstract class FilterQuery
    extends Query
  {
    public FilterQuery() {
    }

    /**
     * Filters the cached allRows list in memory instead of querying the database; close has
     * nothing to release.
     */
    public QueryIterator rows() {
      return new FilterQueryIterator(allRows()) {
        public boolean check(Row r) {
          return FilterQuery.this.check(r);
        }
        public void close() {
        }
      };
    }

    protected abstract boolean check(Row r);
  }

  public
  abstract class Query {

    abstract QueryIterator rows();

    /**
     * Calls hasNext once and then closes, which for a JDBC iterator releases its statement even
     * when a row exists.
     */
    boolean exists() {
      QueryIterator it = null;
      boolean hasOne = false;

      it = rows();
      hasOne = it.hasNext();
      it.close();
      return hasOne;
    }
  }

  /** select all rows which apply to a schema and type
   */
  class QuerySchemaAndType
    extends FilterQuery
  {
    /**
     * type_schema and type_name come from the permission class's TypeDescriptor; when its owner is
     * unknown they become -1 and <InvalidName>.
     */
    Id schema;
    HashSet relevant;
    Class permissionClass;
    long type_schema;
    String type_name;

    QuerySchemaAndType(Id schema, Class permissionClass) {
      this.schema = schema;
      this.permissionClass = permissionClass;
      
      try {
        TypeDescriptor td = new TypeDescriptor(permissionClass);
        type_schema = td.getSchemaNumber();
        type_name = td.getName();
      }
      catch (IdNotFoundException ex) {
        type_schema = -1;
        type_name = "<InvalidName>";
      }
    }

    /**
     * A row matches when its type schema and type name equal this class's and its grantee is one
     * of the relevant schemas. A grantee number the manager cannot resolve rejects the row.
     */
    protected
    boolean check(Row r) {
      boolean type_ok, schema_ok;

      type_ok =  type_schema == r.type_schema && type_name.equals(r.type_name);
      schema_ok = false;
      if (type_ok)
        try {
          Id rowSchema;

          rowSchema = manager.getId(r.schema);
          schema_ok = getRelevant().contains(rowSchema);
        }
        catch (IdNotFoundException ex) {}
      return type_ok && schema_ok;
    }

    /**
     * Example: schema 42, PUBLIC numbered 1 and type java.io.FilePermission owned by schema 7 give
     * "grantee# in (42, 1) and type_name = 'java.io.FilePermission' and type_schema = 7"; the
     * order inside the list follows the HashSet.
     */
    protected
    String whereClause() {
      HashSet relevant;
      StringBuffer schemaTest;
      boolean first;

      relevant = getRelevant();
      schemaTest = new StringBuffer("grantee# in (");
      Iterator it = relevant.iterator();
      first = true;
      while (it.hasNext()) {
        Id nextId;

        if (first)
          first = false;
        else schemaTest.append(", ");
        nextId = (Id) it.next();
        schemaTest.append(Long.toString(nextId.getNumber()));
      }
      schemaTest.append(")");
      String w = schemaTest + " and " 
                  + JdbcStrings.TYPE_NAME + " = '" + type_name + "' and " 
                  + JdbcStrings.TYPE_SCHEMA + " = " + type_schema;
      return w;
    }

    /**
     * Computed once per query: the schema itself, PUBLIC and every group that getGroups returns,
     * with duplicates collapsed by the set.
     */
    HashSet getRelevant() {
      if (relevant == null) {
	Id roles[];

	relevant = new HashSet();
	relevant.add(schema);

	// Everyone is a user of PUBLIC
	relevant.add(publicSchema());

	roles = schema.getGroups();
	for (int xRole = 0; xRole < roles.length; ++xRole) {
	  relevant.add(roles[xRole]);
	}
      }
      return relevant;
    }
  }
  
  static class TypePermissions
    extends PermissionCollection
  {
    Id						    schema;
    Class					permissionClass;

    /**
     * grantAccum gathers active grants in the permission type's own collection; grantList and
     * restrictList are array snapshots of the two vectors, taken by initLists.
     */
    PermissionCollection	grantAccum;
        
    Vector			    grantVector;
    Permission[]      grantList;
    Vector			    restrictVector;
    Permission[]      restrictList;

    private final PolicyTable table;
        
    TypePermissions(PolicyTable table,
                    Id schema, Class permissionClass,
		    PermissionCollection collector) {
      this.table = table;
      this.schema = schema;
      this.permissionClass = permissionClass;
      grantAccum = collector;
  
      grantVector = new Vector();
      restrictVector = new Vector();

      // Marks the table as served from the row cache, which stops getTimeStamp from ticking on
      // every call.
      table.usingRowCache = true;

      // Rows are loaded during construction, so grantList and restrictList are filled before
      // implies can run.
      initFromRowCache();
    }

    public void add(Permission permission) {
    }

    public Enumeration elements() {
      throw new Error("Not yet Implemented");
    }

    public String toString() {
      return table.tableName + "[" + schema + "," + permissionClass + "]";
    }

    public String toMultiLineString(String pfx) {
      StringBuffer  buf;

      buf = new StringBuffer();
      buf.append(pfx).append(toString()).append("\n");
      pfx += "  ";
      buf.append(pfx).append("grantAccum = " + grantAccum).append("\n");
      for (int x = 0; x < grantList.length; ++x) {
        buf.append(pfx).append("grantList[" + x + "] " + grantList[x]).append("\n");
      }
      for (int x = 0; x < restrictList.length; ++x) {
        buf.append(pfx).append("restrictList[" + x + "] " + restrictList[x]).append("\n");
      }
      return buf.toString();
    }

    /**
     * Example: grant FilePermission /tmp/x read and restriction /tmp/- read. A request for /tmp/x
     * read is implied by the grant; the restriction covers it, but the grant is inside the
     * restriction and covers the request, so the answer is true. A request for /tmp/y read fails
     * at grantAccum already.
     */
    public boolean implies(Permission implicand) {
      boolean result;
      
      result = grantAccum.implies(implicand);
      
      // The loop ends as soon as result is false. Each restriction that covers the request has to
      // be matched by one grant that the restriction covers and that covers the request.
      for (int xRestrict = 0; xRestrict < restrictList.length && result; ++xRestrict) {
	Permission  restriction;

	restriction = restrictList[xRestrict];

	if (restriction.implies(implicand)) {
	  boolean  satisfied;
	  
	  satisfied = false;
	  for (int xGrant = 0; xGrant < grantList.length && !satisfied; ++xGrant) {
	    Permission	grant;

	    grant = grantList[xGrant];
	    satisfied = restriction.implies(grant)
                    		&& grant.implies(implicand);
	  }
	  if (!satisfied) {
	    result = false;
	  }
	}
      }
      
      {
        // Denials print the message at level 1, a stack trace at level 2, and the grants plus a
        // trace at higher levels; successful checks print only at levels above 3.
        final int dLevel = debugLevel();

        if (dLevel > 0) {
          if (result) {
            if (dLevel > 3) {
              output(this + " implies " + implicand);
            }
            else if (dLevel > 4) {
              output(this + "(" + grantAccum + ") implies " + implicand);
            }
          }
          else {
            String msg;

            msg = this + " does not imply " + implicand;
            switch (dLevel) {
              case 1: output(msg); break;
              case 2: new Exception(msg).printStackTrace();
                      break;
              default: {
                output("failed: grants " + grantAccum);
                new Exception(msg).printStackTrace();
              }
            }
          }
        }
      }

      return result;
    }

    /**
     * Builds from QuerySchemaAndType, which filters the cached allRows list and includes PUBLIC's
     * rows.
     */
    void initFromQuery() {
      Query query;
      
      query = table.new QuerySchemaAndType(schema, permissionClass);
      
      QueryIterator rows = query.rows();
      while (rows.hasNext()) {
        Row nextRow = rows.nextRow();
        addRow(nextRow);
      }
      
      initLists();
    }

    /**
     * Collects this permission class's rows for the schema's own number and for each group's
     * number.
     */
    void initFromRowCache() {
      RowCache cache = table.getRowCache();
      
      addRowsInCache(cache.rows(schema.getNumber(), permissionClass));
      
      {
	Id  ids[];
	
	ids = schema.getGroups();
	for (int xId = 0; xId < ids.length; ++xId) {
	  addRowsInCache(cache.rows(ids[xId].getNumber(), permissionClass));
	}
      }

      initLists();
    }

    void addRowsInCache(Iterator rows) {
      while (rows.hasNext()) {
	RowCache.RowInCache nextRow;
	
	nextRow = (RowCache.RowInCache) rows.next();
	addRow(nextRow);
      }
    }

    /**
     * Inactive rows are skipped. Active GRANT rows go into both grantAccum and grantVector, and
     * active rows of any other kind count as restrictions.
     */
    void addRow(RowData row, Permission permission) {
      if (row.status == RowConstants.ACTIVE) {
	if (row.kind == RowConstants.GRANT) {
	  grantAccum.add(permission);
	  grantVector.add(permission);
	}
	else restrictVector.add(permission);
      }
    }

    /**
     * Rows whose permission cannot be built are dropped without error, so a bad row neither grants
     * nor restricts.
     */
    void addRow(Row row) {
      try {
        addRow(row, row.instantiate());
      }
      catch (InstantiationException ex) {}
    }
    
    void addRow(RowCache.RowInCache row) {
      try {
        addRow(row, row.instantiate());
      }
      catch (InstantiationException ex) {}
    }

    /**
     * Copies both vectors into the arrays that implies and toMultiLineString walk.
     */
    void initLists() {
      int     gLen;
      int     rLen;
      
      gLen = grantVector.size();
      grantList = new Permission[gLen];
      grantVector.toArray(grantList);
      
      rLen = restrictVector.size();
      restrictList = new Permission[rLen];
      restrictVector.toArray(restrictList);
    }
  }

  static class SchemaPermissions
    extends PermissionCollection
  {
    /**
     * A read-only collection that hands each implies to a TypePermissions keyed by the request's
     * runtime class and built once per class.
     */
    Map       typeCache;
    Id              schema;
    private final PolicyTable table;
      
    SchemaPermissions(PolicyTable table, Id schema) {
      this.table = table;
      this.schema = schema;
      typeCache = new HashMap();
      // setReadOnly makes isReadOnly report true to code that inspects this collection.
      setReadOnly();
    }
      
    public void add(Permission permission) {
    }
      
    public Enumeration elements() {
      throw new Error("Not yet Implemented");
    }

    public boolean implies(Permission implicand) {
      boolean result;

      result = getTypePermissionsFor(implicand).implies(implicand);
      return result;
    }

    /**
     * Synchronized so each permission class gets exactly one TypePermissions per schema object.
     */
    synchronized
    TypePermissions getTypePermissionsFor( Permission implicand ) 
    {
      Class pClass ;

      pClass = implicand.getClass() ;

      TypePermissions typePermissions;

      typePermissions = (TypePermissions) typeCache.get(pClass);
      if (typePermissions == null) {
	PermissionCollection  collection;

  	// Permission.newPermissionCollection returns null unless the class overrides it, hence the
  	// Permissions fallback.
  	collection = implicand.newPermissionCollection();
        if (collection == null)
          /* The Permissions doesn't know how to make a collection,
           * so we use ours
           */
          collection = new Permissions();
	typePermissions = new TypePermissions(table, schema, pClass, collection);
	typeCache.put(pClass, typePermissions);
      }
      return typePermissions;
    }
	
    public String toString() {
      return "SchemaPermissions:" + schema;
    }
  }

  /** represent a Row fetched from the repository.
   */
  public
  class Row
    extends RowData
  {
    /**
     * The permission built from this row, created on first instantiate call and then reused.
     */
    private Permission instantiation;

    /**
     * Reads the current cursor row by column number. On failure the error is noted and status is
     * set to INACTIVE, so addRow ignores the partly filled row.
     */
    public Row(final ResultSet resultSet) {
      super(null);

      try {
        kind = resultSet.getInt(KIND_COLUMN);
        schema = resultSet.getLong(SCHEMA_COLUMN);
        type_schema = resultSet.getLong(TYPE_SCHEMA_COLUMN);
        type_name = resultSet.getString(TYPE_NAME_COLUMN);
        name = resultSet.getString(NAME_COLUMN);

        action = resultSet.getString(ACTION_COLUMN);
        status = resultSet.getInt(STATUS_COLUMN);

        key = resultSet.getLong(KEY_COLUMN);
  	}
      catch (SQLException ex) {
        noteError(ex);
        status = INACTIVE;
      }
    }

    public Row(int kind, long schema,
                long type_schema, String type_name,
                String name, String action, int status, long key) {
      super(kind, schema, type_schema, type_name,
            name, action, status, key);
    }

    public Row(RowData rhs) {
      super(rhs);
    }

    public TypeDescriptor getTypeDescriptor()
      throws
        IdNotFoundException
    {
      // Resolves type_schema as a schema number; an unknown number throws IdNotFoundException.
      return new TypeDescriptor(type_schema, type_name);
    }

    /**
     * Lookup failures for the schema or the class become InstantiationException, the only
     * exception TypePermissions.addRow catches.
     */
    public
    Permission instantiate() throws InstantiationException {

      if (instantiation == null) {
	try {
	  instantiation = instantiate(permissionClass());
	}
	catch (IdNotFoundException ex) {
	  throw new InstantiationException(ex.toString());
	}
	catch (ClassNotFoundException ex) {
	  throw new InstantiationException(ex.toString());
	}
      }
      return instantiation;
    }
    
    public
    Class permissionClass()
      throws
        IdNotFoundException,
        ClassNotFoundException
    {
      TypeDescriptor typeDescriptor;

      typeDescriptor = getTypeDescriptor();
      
      // The class is resolved in the row's type schema.
      return typeDescriptor.classForName();
    }
  }

  public static
  class RowData
    implements JdbcStrings, RowConstants
  {
    /**
     * Public fields holding one table row's eight columns, read directly by RowCache and the
     * permission code.
     */
    public    int    	        kind;
    public    long		schema;
    public    long		type_schema;
    public    String		type_name;
    public    String		name;
    public    String		action;
    public    int 		status;
    public    long		key;

    public RowData(int kind, long schema,
                    long type_schema, String type_name,
                    String name, String action, int status, long key) {
      this.kind = kind;
      this.schema = schema;
      this.type_schema = type_schema;
      this.type_name = type_name;
      this.name = name;
      this.action = action;
      this.status = status;
      this.key = key;
    }

    protected RowData() {
    }

    /**
     * A null source leaves every field at its default value; Row(ResultSet) uses this and fills
     * the fields afterwards.
     */
    public RowData(RowData rhs) {
      if (rhs != null) {
        kind = rhs.kind;
        schema = rhs.schema;
        type_schema = rhs.type_schema;
        type_name = rhs.type_name;
        name = rhs.name;
        action = rhs.action;
        status = rhs.status;
        key = rhs.key;
      }
    }

    /**
     * Values outside the four constants are printed as plain numbers.
     */
    String enumConstant(final int x) {
      String result;
      
      switch (x) {
        case GRANT: result = "GRANT"; break;
        case RESTRICT: result = "RESTRICT"; break;
        case ACTIVE: result = "ACTIVE"; break;
        case INACTIVE: result = "INACTIVE"; break;
        default: result = Integer.toString(x); break;
      }
      return result;
    }
    
    public String toString() {
      return "<" + enumConstant(kind) + ", "
        + schema + ", "
        + type_schema + ", " + type_name + ", "
        + name + ", " + action
        + ", " + enumConstant(status)
        + ", " + key + ">";
    }

    /**
     * Only kind and status are ints; any other column yields 0.
     */
    public int getInt(int column) {
      int result;
    
      result = 0;
      switch (column) {
        case KIND_COLUMN: result = kind; break;
        case STATUS_COLUMN: result = status; break;
      }
      return result;
    }

    /**
     * Covers every numeric column, widening kind and status; text columns yield 0. matchQ relies
     * on this for columns that isInt marks.
     */
    public long getLong(int column) {
      long result;

      result = 0;
      switch (column) {
        case KEY_COLUMN: result = key; break;
        case KIND_COLUMN: result = kind; break;
        case SCHEMA_COLUMN: result = schema; break;
        case TYPE_SCHEMA_COLUMN: result = type_schema; break;
        case STATUS_COLUMN: result = status; break;
      }
      return result;
    }

    /**
     * Only the three text columns have values here; numeric columns yield null.
     */
    public String getString(int column) {
      String result;

      result = null;
      switch (column) {
        case TYPE_NAME_COLUMN: result = type_name; break;
        case NAME_COLUMN: result = name; break;
        case ACTION_COLUMN: result = action; break;
      }
      return result;
    }

    /**
     * The String class, cached after the first lookup and shared by all rows.
     */
    private static Class stringClass;

    /**
     * Tries a (String name) constructor only when action is null, then a (String name, String
     * action) constructor; any reflective failure is swallowed and the next form is tried.
     * Example: with action null and a class that has only the two-argument constructor, it ends up
     * calling that with name and null. If neither works, the InstantiationException names the
     * class, name and action.
     */
    protected
    Permission instantiate(Class permissionClass) throws InstantiationException
    {
      Object  permission;
    
      permission = null;
      if (permission == null && action == null) try {	// try just using name
       	Class           oneArgParams[] = {
       	  stringClass == null
            ? (stringClass = loadClass("java.lang.String"))
            : stringClass
	};
	Object          args[] = { name };
	Constructor     ctor;

	ctor = permissionClass.getConstructor(oneArgParams);
	permission = ctor.newInstance(args);
      }
      catch (Exception ex) {}

      if (permission == null) try {	// try using name and action
	Class           twoArgParams[] = {
          stringClass == null
            ? (stringClass = loadClass("java.lang.String"))
            : stringClass
          ,
          stringClass == null
            ? (stringClass = loadClass("java.lang.String"))
            : stringClass
        };
	Object          args[] = { name, action };
	Constructor     ctor;

	ctor = permissionClass.getConstructor(twoArgParams);
	permission = ctor.newInstance(args);
      }
      catch (Exception ex) {}

      if (permission == null)
	throw new InstantiationException("could not create specified Permission: "
	  + permissionClass + ", name " + name + ", action " + action);
      return (Permission) permission;
    }

    /**
     * Same conversion as the outer loadClass: a missing class becomes an unchecked
     * NoClassDefFoundError.
     */
    static
    Class loadClass(String className) {
      try {
        return Class.forName(className);
      }
      catch (ClassNotFoundException ex) {
        throw new NoClassDefFoundError(ex.getMessage());
      }
    }
  }

} /* PolicyTable */

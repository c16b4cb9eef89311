/*
 * Stand-in database driver (not the vendor's): the server's own DDL, done on the tables that
 * Session keeps in SYS. Each statement commits, as DDL does on the server.
 *   CREATE [OR REPLACE] [AND {RESOLVE|COMPILE}] [NOFORCE] JAVA
 *     {CLASS [SCHEMA s] | {SOURCE|RESOURCE} NAMED [s.]name}
 *     [AUTHID {DEFINER|CURRENT_USER}] [RESOLVER ((pattern schema|-) ...)]
 *     USING BLOB [(][select] column from table where ...[)]
 *   ALTER JAVA {CLASS|SOURCE|RESOURCE} [s.]name
 *     {RESOLVER (...) | AUTHID ... | COMPILE | RESOLVE | CHECK} ...
 *   DROP JAVA {CLASS|SOURCE|RESOURCE} [s.]name
 *   GRANT priv[, ...] ON [JAVA {CLASS|SOURCE|RESOURCE}] [s.]name TO user[, ...]   (REVOKE ... FROM)
 *   CREATE [OR REPLACE] PUBLIC SYNONYM name FOR [s.]name ; DROP PUBLIC SYNONYM name
 *   CREATE [OR REPLACE] PACKAGE [s.]name ... ; DROP PACKAGE [s.]name
 *   CREATE [OR REPLACE] {PROCEDURE|FUNCTION} [s.]name [(...)] [RETURN type] {IS|AS}
 *     LANGUAGE JAVA NAME 'class.method(java types) [return java type]'
 * A class takes its name from its class file. Resolving a class looks up every class its
 * constant pool names: in the JDK (the server's system classes), else through its resolver, by
 * default ((* owner) (* PUBLIC)); a class found nowhere is an ORA-29521 error. Compiling a
 * source runs the JDK's compiler on it, in the encoding that dbms_java.set_compiler_option set,
 * against the classes of its owner and those of public synonyms, and stores the classes it gives
 * with the source as their origin. Errors go to SYS.JAVA$ERRORS (USER_ERRORS), and the status to
 * VALID or INVALID. A package (of call specs) is kept with its text, VALID.
 */
package oracle.jdbc.driver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

class JavaDDL
{
  static final String CLASS = "JAVA CLASS";
  static final String SOURCE = "JAVA SOURCE";
  static final String RESOURCE = "JAVA RESOURCE";
  static final String PACKAGE = "PACKAGE";

  static final Pattern serverDDL = Pattern.compile("(?is)\\s*(create(\\s+or\\s+replace)?"
      + "(\\s+and\\s+\\w+)?(\\s+noforce)?\\s+(java|public\\s+synonym|package|procedure|function)"
      + "|alter\\s+java|drop\\s+(java|public\\s+synonym|package)|grant|revoke)\\b.*");

  Session session;
  Connection h2;

  JavaDDL(Session session)
  {
    this.session = session;
    h2 = session.h2;
  }

  static boolean isServerDDL(Tokens t)
  {
    return serverDDL.matcher(t.text()).matches();
  }

  void run(Tokens t) throws SQLException
  {
    String verb = t.word();
    if (verb.equals("GRANT") || verb.equals("REVOKE")) {
      grant(t, verb.equals("GRANT"));
    } else if (verb.equals("CREATE")) {
      create(t);
    } else if (verb.equals("ALTER")) {
      t.expect("JAVA");
      alter(t);
    } else if (t.take("PUBLIC")) {
      t.expect("SYNONYM");
      String name = t.name();
      if (update("DELETE FROM SYS.JAVA$SYNONYMS WHERE OWNER = 'PUBLIC' AND NAME = ?",
                 new Object[] { name }) == 0)
        throw Session.error(1432, "public synonym to be dropped does not exist");
    } else if (t.take("PACKAGE")) {
      String[] q = t.qualifiedName();
      if (!exists(owner(q), q[1], PACKAGE))
        throw Session.error(4043, "object " + q[1] + " does not exist");
      remove(owner(q), q[1], PACKAGE);
    } else {
      t.expect("JAVA");
      drop(t);
    }
    // DDL commits here only after the statement succeeds. The Oracle server also commits before it
    // runs DDL, so there earlier work is committed even when the DDL then fails. Here a failing
    // statement leaves that work pending.
    if (!h2.getAutoCommit())
      h2.commit();
  }

  void create(Tokens t) throws SQLException
  {
    boolean replace = false;
    if (t.take("OR")) {
      t.expect("REPLACE");
      replace = true;
    }
    // Any word after AND leads to a compile in this stub. The Oracle server accepts only RESOLVE
    // or COMPILE in that place.
    String and = t.take("AND") ? t.word() : null;
    // NOFORCE is read and then ignored in this stub, so an object whose resolve or compile fails
    // stays, INVALID. The Oracle server rolls the create back in that case when NOFORCE is given.
    t.take("NOFORCE");
    if (t.take("PUBLIC")) {
      t.expect("SYNONYM");
      String name = t.name();
      t.expect("FOR");
      String[] target = t.qualifiedName();
      Object[] key = new Object[] { name };
      if (!rows("SELECT 1 FROM SYS.JAVA$SYNONYMS WHERE OWNER = 'PUBLIC' AND NAME = ?", key).isEmpty()) {
        if (!replace)
          throw Session.error(955, "name is already used by an existing object");
        update("DELETE FROM SYS.JAVA$SYNONYMS WHERE OWNER = 'PUBLIC' AND NAME = ?", key);
      }
      update("INSERT INTO SYS.JAVA$SYNONYMS VALUES ('PUBLIC', ?, ?, ?)",
             new Object[] { name, owner(target), target[1] });
      return;
    }
    if (t.take("PACKAGE")) {
      String[] q = t.qualifiedName();
      if (!replace && exists(owner(q), q[1], PACKAGE))
        throw Session.error(955, "name is already used by an existing object");
      // The package text is stored as it is and is always VALID. The Oracle server compiles the
      // package and marks it INVALID when it has errors.
      store(owner(q), q[1], PACKAGE, t.text().getBytes(), null, null, null);
      return;
    }
    if (t.take("PROCEDURE") || t.take("FUNCTION")) {
      callSpec(t, replace);
      return;
    }
    t.expect("JAVA");
    String type = type(t);
    String owner = session.user;
    String name = null;
    if (type != CLASS) {
      t.expect("NAMED");
      String[] q = t.qualifiedName();
      // Nothing checks privileges here, so the session user may create objects in any schema. The
      // Oracle server needs a system privilege such as CREATE ANY PROCEDURE to create in a schema
      // other than the user's own.
      owner = owner(q);
      name = q[1];
    }
    String resolver = null;
    String authid = null;
    byte[] bytes = null;
    // Only USING BLOB supplies the contents in this stub. The Oracle server also accepts source
    // given AS text, or USING CLOB or BFILE, which give ORA-00900 here.
    while (bytes == null) {
      String w = t.word();
      if (w.equals("SCHEMA"))
        owner = t.name();
      else if (w.equals("AUTHID"))
        authid = t.word();
      else if (w.equals("RESOLVER"))
        resolver = t.balanced();
      else if (w.equals("USING") && t.take("BLOB"))
        bytes = select(t.rest());
      else
        throw Session.error(900, "invalid SQL statement at " + w + ": " + t.text());
    }
    if (type == CLASS) {
      try {
        name = (String) classNames(bytes).elementAt(0);
      } catch (IOException e) {
        throw Session.error(29545, "badly formed class: " + e.getMessage());
      }
    }
    if (!replace && exists(owner, name, type))
      throw Session.error(955, "name is already used by an existing object");
    store(owner, name, type, bytes, null, resolver, authid);
    if (type == SOURCE)
      removeDerived(owner, name);
    if (and != null)
      compile(owner, name, type);
  }

  void alter(Tokens t) throws SQLException
  {
    String type = type(t);
    String[] q = t.qualifiedName();
    String owner = owner(q);
    if (!exists(owner, q[1], type))
      throw Session.error(4043, "object " + q[1] + " does not exist");
    boolean compile = false;
    while (t.more() && !t.take(";")) {
      String w = t.word();
      if (w.equals("RESOLVER"))
        update("UPDATE SYS.JAVA$OBJECTS SET RESOLVER = ? WHERE OWNER = ? AND NAME = ? AND TYPE = ?",
               new Object[] { t.balanced(), owner, q[1], type });
      else if (w.equals("AUTHID"))
        update("UPDATE SYS.JAVA$OBJECTS SET AUTHID = ? WHERE OWNER = ? AND NAME = ? AND TYPE = ?",
               new Object[] { t.word(), owner, q[1], type });
      else if (w.equals("COMPILE") || w.equals("RESOLVE") || w.equals("CHECK"))
        compile = true;
      else
        throw Session.error(922, "missing or invalid option: " + w);
    }
    if (compile)
      compile(owner, q[1], type);
  }

  void drop(Tokens t) throws SQLException
  {
    String type = type(t);
    String[] q = t.qualifiedName();
    String owner = owner(q);
    if (!exists(owner, q[1], type))
      throw Session.error(4043, "object " + q[1] + " does not exist");
    if (type == SOURCE) {
      Vector derived = rows("SELECT NAME FROM SYS.JAVA$OBJECTS WHERE OWNER = ? AND SOURCE = ?",
                            new Object[] { owner, q[1] });
      for (int i = 0; i < derived.size(); i++) {
        String name = (String) ((Object[]) derived.elementAt(i))[0];
        remove(owner, name, CLASS);
        update("DELETE FROM SYS.JAVA$GRANTS WHERE OWNER = ? AND NAME = ?",
               new Object[] { owner, name });
      }
    }
    remove(owner, q[1], type);
    update("DELETE FROM SYS.JAVA$GRANTS WHERE OWNER = ? AND NAME = ?", new Object[] { owner, q[1] });
  }

  void grant(Tokens t, boolean grant) throws SQLException
  {
    Vector privileges = new Vector();
    do {
      // Privilege names are not checked, so any word is stored or revoked. The Oracle server
      // rejects an unknown privilege with ORA-00990.
      privileges.addElement(t.word());
    } while (t.take(","));
    t.expect("ON");
    String type = t.take("JAVA") ? type(t) : null;
    String[] q = t.qualifiedName();
    String owner = owner(q);
    // Without JAVA, only Java objects are searched, so a grant on a table, package or call spec
    // gives ORA-04042 in this stub, though the Oracle server allows grants on those. Nothing
    // checks that the session user owns the object or holds the privilege with grant option, which
    // the Oracle server requires of a grantor.
    if (type == null
        ? rows("SELECT 1 FROM SYS.JAVA$OBJECTS WHERE OWNER = ? AND NAME = ?",
               new Object[] { owner, q[1] }).isEmpty()
        : !exists(owner, q[1], type))
      throw Session.error(4042, "procedure, function, package, or package body does not exist");
    t.expect(grant ? "TO" : "FROM");
    do {
      String grantee = t.name();
      if (!grantee.equals("PUBLIC")
          && rows("SELECT 1 FROM SYS.ALL_USERS WHERE USERNAME = ?",
                  new Object[] { grantee }).isEmpty())
        throw Session.error(1917, "user or role '" + grantee + "' does not exist");
      for (int i = 0; i < privileges.size(); i++) {
        Object[] row = new Object[] { owner, q[1], grantee, privileges.elementAt(i) };
        int gone = update("DELETE FROM SYS.JAVA$GRANTS WHERE OWNER = ? AND NAME = ? "
                          + "AND GRANTEE = ? AND PRIVILEGE = ?", row);
        if (grant)
          update("INSERT INTO SYS.JAVA$GRANTS (OWNER, NAME, GRANTEE, PRIVILEGE, GRANTOR) "
                 + "VALUES (?, ?, ?, ?, ?)",
                 new Object[] { owner, q[1], grantee, privileges.elementAt(i), session.user });
        else if (gone == 0)
          throw Session.error(1927, "cannot REVOKE privileges you did not grant");
      }
    } while (t.take(","));
  }

  /** Resolves a class, compiles a source; a resource has nothing to do. */
  void compile(String owner, String name, String type) throws SQLException
  {
    if (type == CLASS)
      resolve(owner, name);
    else if (type == SOURCE)
      compileSource(owner, name);
  }

  void resolve(String owner, String name) throws SQLException
  {
    Object[] row = (Object[]) rows("SELECT BYTES, RESOLVER FROM SYS.JAVA$OBJECTS "
                                   + "WHERE OWNER = ? AND NAME = ? AND TYPE = 'JAVA CLASS'",
                                   new Object[] { owner, name }).elementAt(0);
    Vector errors = new Vector();
    Vector terms = terms(row[1] == null ? defaultResolver(owner) : (String) row[1]);
    try {
      Vector names = classNames((byte[]) row[0]);
      for (int i = 1; i < names.size(); i++) {
        String ref = (String) names.elementAt(i);
        if (!found(ref, terms))
          errors.addElement("ORA-29521: referenced name " + ref + " could not be found");
      }
    } catch (IOException e) {
      errors.addElement("ORA-29545: badly formed class: " + e.getMessage());
    }
    setStatus(owner, name, CLASS, errors);
  }

  /** A system class, or one that a term of the resolver matches and its schema holds. */
  boolean found(String ref, Vector terms) throws SQLException
  {
    if (ClassLoader.getPlatformClassLoader().getResource(ref + ".class") != null)
      return true;
    return lookup(ref, CLASS, terms) != null;
  }

  /**
   * What the first term of a resolver that matches ref and finds it gives: { owner, bytes,
   * resolver } of the object of that schema (for PUBLIC, of the public synonym's), or for a "-"
   * term { null, null, null }; null when no term does.
   */
  Object[] lookup(String ref, String type, Vector terms) throws SQLException
  {
    for (int i = 0; i < terms.size(); i++) {
      String[] term = (String[]) terms.elementAt(i);
      String pattern = term[0].replace('.', '/');
      if (pattern.endsWith("*")
          ? ref.startsWith(pattern.substring(0, pattern.length() - 1))
          : ref.equals(pattern)) {
        if (term[1].equals("-"))
          return new Object[3];
        Vector found = term[1].equals("PUBLIC")
          ? rows("SELECT O.OWNER, O.BYTES, O.RESOLVER FROM SYS.JAVA$SYNONYMS S, SYS.JAVA$OBJECTS O "
                 + "WHERE S.OWNER = 'PUBLIC' AND S.NAME = ? AND O.OWNER = S.TABLE_OWNER "
                 + "AND O.NAME = S.TABLE_NAME AND O.TYPE = ?", new Object[] { ref, type })
          : rows("SELECT OWNER, BYTES, RESOLVER FROM SYS.JAVA$OBJECTS "
                 + "WHERE OWNER = ? AND NAME = ? AND TYPE = ?", new Object[] { term[1], ref, type });
        if (!found.isEmpty())
          return (Object[]) found.elementAt(0);
      }
    }
    return null;
  }

  /** The resolver of an object created without one. */
  static String defaultResolver(String owner)
  {
    return "((* \"" + owner + "\") (* PUBLIC))";
  }

  /** The terms (pattern schema) of a resolver spec, as String[] { pattern, schema }. */
  static Vector terms(String spec) throws SQLException
  {
    Vector terms = new Vector();
    Tokens t = new Tokens(spec);
    t.expect("(");
    while (t.take("(")) {
      StringBuffer pattern = new StringBuffer();
      String last = t.next();
      while (!t.take(")")) {
        if (!last.equals(","))
          pattern.append(Tokens.isQuoted(last) ? last.substring(1) : last);
        last = t.next();
      }
      String schema = last.charAt(0) == '"' ? last.substring(1)
        : last.equals("-") ? last : last.toUpperCase();
      terms.addElement(new String[] { pattern.toString(), schema });
    }
    t.expect(")");
    return terms;
  }

  void compileSource(String owner, String name) throws SQLException
  {
    Object[] row = (Object[]) rows("SELECT BYTES, RESOLVER, AUTHID FROM SYS.JAVA$OBJECTS "
                                   + "WHERE OWNER = ? AND NAME = ? AND TYPE = 'JAVA SOURCE'",
                                   new Object[] { owner, name }).elementAt(0);
    removeDerived(owner, name);
    Vector errors = new Vector();
    File dir = null;
    try {
      dir = Files.createTempDirectory("javasource").toFile();
      File src = new File(dir, "src/" + name + ".java");
      write(src, (byte[]) row[0]);
      File classes = new File(dir, "classes");
      Vector visible = rows("SELECT NAME, BYTES FROM SYS.JAVA$OBJECTS O WHERE TYPE = 'JAVA CLASS' "
                            + "AND (OWNER = ? OR EXISTS (SELECT 1 FROM SYS.JAVA$SYNONYMS S "
                            + "WHERE S.OWNER = 'PUBLIC' AND S.TABLE_OWNER = O.OWNER "
                            + "AND S.TABLE_NAME = O.NAME))", new Object[] { owner });
      for (int i = 0; i < visible.size(); i++) {
        Object[] c = (Object[]) visible.elementAt(i);
        write(new File(classes, c[0] + ".class"), (byte[]) c[1]);
      }
      File out = new File(dir, "out");
      out.mkdirs();
      JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
      ByteArrayOutputStream messages = new ByteArrayOutputStream();
      if (javac == null) {
        errors.addElement("ORA-29548: no Java compiler in this server");
      } else if (javac.run(null, messages, messages, "-encoding", encoding(owner, name),
                           "-d", out.getPath(), "-classpath", classes.getPath(),
                           src.getPath()) != 0) {
        errors.addElement("ORA-29535: source requires recompilation");
        StringTokenizer lines = new StringTokenizer(messages.toString(), "\n");
        while (lines.hasMoreTokens()) {
          String line = lines.nextToken();
          if (line.startsWith(src.getPath()))
            errors.addElement(name + line.substring(src.getPath().length()));
        }
      } else {
        Vector made = new Vector();
        classFiles(out, made);
        for (int i = 0; i < made.size(); i++) {
          byte[] bytes = Files.readAllBytes(((File) made.elementAt(i)).toPath());
          String cname = (String) classNames(bytes).elementAt(0);
          store(owner, cname, CLASS, bytes, name, (String) row[1], (String) row[2]);
          made.setElementAt(cname, i);
        }
        // resolved once all are stored, as they may name each other
        for (int i = 0; i < made.size(); i++)
          resolve(owner, (String) made.elementAt(i));
      }
    } catch (IOException e) {
      errors.addElement("ORA-29532: Java call terminated by uncaught Java exception: " + e);
    } finally {
      delete(dir);
    }
    setStatus(owner, name, SOURCE, errors);
  }

  /** The "encoding" compiler option of the longest name that starts this one, else UTF-8. */
  String encoding(String owner, String name) throws SQLException
  {
    try {
      Vector v = rows("SELECT VALUE FROM " + Session.quote(owner) + ".JAVA$OPTIONS "
                      + "WHERE OPT = 'encoding' AND (WHAT IS NULL OR LEFT(?, LENGTH(WHAT)) = WHAT) "
                      + "ORDER BY LENGTH(WHAT) DESC NULLS LAST", new Object[] { name });
      if (!v.isEmpty())
        return (String) ((Object[]) v.elementAt(0))[0];
    } catch (SQLException e) {
      if (Session.oracleError(e).getErrorCode() != 942)
        throw e;
    }
    return "UTF-8";
  }

  /**
   * The class names in a class file's constant pool, named as classes or in the descriptors of
   * the members it uses: its own first, then the others.
   */
  static Vector classNames(byte[] bytes) throws IOException
  {
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
    if (in.readInt() != 0xCAFEBABE)
      throw new IOException("not a class file");
    in.readInt();
    int n = in.readUnsignedShort();
    String[] utf = new String[n];
    int[] classes = new int[n];
    int[] descriptors = new int[n];
    for (int i = 1; i < n; i++) {
      int tag = in.readUnsignedByte();
      switch (tag) {
      case 1: utf[i] = in.readUTF(); break;
      case 7: classes[i] = in.readUnsignedShort(); break;
      case 16: descriptors[i] = in.readUnsignedShort(); break;
      case 12: in.readUnsignedShort(); descriptors[i] = in.readUnsignedShort(); break;
      case 8: case 19: case 20: in.readUnsignedShort(); break;
      case 15: in.skipBytes(3); break;
      case 3: case 4: case 9: case 10: case 11: case 17: case 18: in.readInt(); break;
      case 5: case 6: in.readLong(); i++; break;
      default: throw new IOException("bad constant pool tag " + tag);
      }
    }
    in.readUnsignedShort();
    int self = in.readUnsignedShort();
    Vector names = new Vector();
    names.addElement(utf[classes[self]]);
    for (int i = 1; i < n; i++) {
      String c = classes[i] == 0 ? null : utf[classes[i]];
      if (c != null && c.startsWith("["))
        c = c.endsWith(";") ? c.substring(c.indexOf('L') + 1, c.length() - 1) : null;
      if (c != null && !names.contains(c))
        names.addElement(c);
    }
    // the classes that the descriptors of the members used name
    for (int i = 1; i < n; i++) {
      String d = descriptors[i] == 0 ? "" : utf[descriptors[i]];
      for (int l = d.indexOf('L'); l >= 0; l = d.indexOf('L', l)) {
        String c = d.substring(l + 1, d.indexOf(';', l));
        if (!names.contains(c))
          names.addElement(c);
        l = d.indexOf(';', l);
      }
    }
    return names;
  }

  void store(String owner, String name, String type, byte[] bytes, String source,
             String resolver, String authid) throws SQLException
  {
    remove(owner, name, type);
    update("INSERT INTO SYS.JAVA$OBJECTS VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
           new Object[] { owner, name, type, type == CLASS || type == SOURCE ? "INVALID" : "VALID",
                          bytes, source, resolver, authid });
  }

  /** Removes the classes compiled from a source; they come back when it is compiled. */
  void removeDerived(String owner, String source) throws SQLException
  {
    update("DELETE FROM SYS.JAVA$ERRORS E WHERE EXISTS (SELECT 1 FROM SYS.JAVA$OBJECTS O "
           + "WHERE O.OWNER = ? AND O.SOURCE = ? AND E.OWNER = O.OWNER AND E.NAME = O.NAME "
           + "AND E.TYPE = O.TYPE)", new Object[] { owner, source });
    update("DELETE FROM SYS.JAVA$OBJECTS WHERE OWNER = ? AND SOURCE = ?",
           new Object[] { owner, source });
  }

  void remove(String owner, String name, String type) throws SQLException
  {
    Object[] key = new Object[] { owner, name, type };
    update("DELETE FROM SYS.JAVA$ERRORS WHERE OWNER = ? AND NAME = ? AND TYPE = ?", key);
    update("DELETE FROM SYS.JAVA$OBJECTS WHERE OWNER = ? AND NAME = ? AND TYPE = ?", key);
  }

  void setStatus(String owner, String name, String type, Vector errors) throws SQLException
  {
    update("DELETE FROM SYS.JAVA$ERRORS WHERE OWNER = ? AND NAME = ? AND TYPE = ?",
           new Object[] { owner, name, type });
    for (int i = 0; i < errors.size(); i++)
      update("INSERT INTO SYS.JAVA$ERRORS VALUES (?, ?, ?, ?, ?)",
             new Object[] { owner, name, type, Integer.valueOf(i + 1), errors.elementAt(i) });
    update("UPDATE SYS.JAVA$OBJECTS SET STATUS = ? WHERE OWNER = ? AND NAME = ? AND TYPE = ?",
           new Object[] { errors.isEmpty() ? "VALID" : "INVALID", owner, name, type });
  }

  boolean exists(String owner, String name, String type) throws SQLException
  {
    return !rows("SELECT 1 FROM SYS.JAVA$OBJECTS WHERE OWNER = ? AND NAME = ? AND TYPE = ?",
                 new Object[] { owner, name, type }).isEmpty();
  }

  /**
   * A call spec, kept in SYS.JAVA$CALLSPECS: a call of its name runs the Java method (see
   * Procedures.javaCall). Its PL/SQL parameters and return type are passed over.
   */
  void callSpec(Tokens t, boolean replace) throws SQLException
  {
    String[] q = t.qualifiedName();
    Object[] key = new Object[] { owner(q), q[1] };
    // The parameter list and RETURN type are skipped without checks and are not kept. The Oracle
    // server parses them and keeps them as the subprogram's signature.
    while (!t.take("IS") && !t.take("AS")) {
      if ("(".equals(t.peek()))
        t.balanced();
      else
        t.next();
    }
    t.expect("LANGUAGE");
    t.expect("JAVA");
    t.expect("NAME");
    String spec = t.next();
    if (spec.charAt(0) != '\'')
      throw Session.error(900, "invalid SQL statement, Java name expected: " + t.text());
    if (!rows("SELECT 1 FROM SYS.JAVA$CALLSPECS WHERE OWNER = ? AND NAME = ?", key).isEmpty()) {
      if (!replace)
        throw Session.error(955, "name is already used by an existing object");
      update("DELETE FROM SYS.JAVA$CALLSPECS WHERE OWNER = ? AND NAME = ?", key);
    }
    update("INSERT INTO SYS.JAVA$CALLSPECS VALUES (?, ?, ?)",
           new Object[] { key[0], key[1], spec.substring(1) });
  }

  String owner(String[] qualifiedName)
  {
    return qualifiedName[0] == null ? session.user : qualifiedName[0];
  }

  static String type(Tokens t) throws SQLException
  {
    String w = t.word();
    if (w.equals("CLASS"))
      return CLASS;
    if (w.equals("SOURCE"))
      return SOURCE;
    if (w.equals("RESOURCE"))
      return RESOURCE;
    throw Session.error(900, "invalid SQL statement: JAVA " + w);
  }

  /** The bytes the subquery of USING BLOB selects. */
  byte[] select(String query) throws SQLException
  {
    String q = query.trim();
    if (q.startsWith("(") && q.endsWith(")"))
      q = q.substring(1, q.length() - 1).trim();
    if (!q.regionMatches(true, 0, "select", 0, 6))
      q = "SELECT " + q;
    Vector v = rows(q, new Object[0]);
    if (v.isEmpty())
      throw Session.error(1403, "no data found");
    byte[] bytes = (byte[]) ((Object[]) v.elementAt(0))[0];
    return bytes == null ? new byte[0] : bytes;
  }

  /** All rows of a query, BLOBs as bytes. */
  Vector rows(String sql, Object[] args) throws SQLException
  {
    PreparedStatement s = h2.prepareStatement(sql);
    try {
      for (int i = 0; i < args.length; i++)
        s.setObject(i + 1, args[i]);
      ResultSet r = s.executeQuery();
      Vector rows = new Vector();
      int n = r.getMetaData().getColumnCount();
      while (r.next()) {
        Object[] row = new Object[n];
        for (int i = 0; i < n; i++) {
          row[i] = r.getObject(i + 1);
          if (row[i] instanceof Blob)
            row[i] = r.getBytes(i + 1);
        }
        rows.addElement(row);
      }
      return rows;
    } finally {
      s.close();
    }
  }

  int update(String sql, Object[] args) throws SQLException
  {
    PreparedStatement s = h2.prepareStatement(sql);
    try {
      for (int i = 0; i < args.length; i++)
        s.setObject(i + 1, args[i]);
      return s.executeUpdate();
    } finally {
      s.close();
    }
  }

  static void write(File file, byte[] bytes) throws IOException
  {
    file.getParentFile().mkdirs();
    FileOutputStream out = new FileOutputStream(file);
    try {
      out.write(bytes);
    } finally {
      out.close();
    }
  }

  static void classFiles(File dir, Vector found)
  {
    File[] files = dir.listFiles();
    for (int i = 0; files != null && i < files.length; i++) {
      if (files[i].isDirectory())
        classFiles(files[i], found);
      else if (files[i].getName().endsWith(".class"))
        found.addElement(files[i]);
    }
  }

  static void delete(File file)
  {
    File[] files = file == null ? null : file.listFiles();
    for (int i = 0; files != null && i < files.length; i++)
      delete(files[i]);
    if (file != null)
      file.delete();
  }
}

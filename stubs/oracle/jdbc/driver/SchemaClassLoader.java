/*
 * Stand-in database driver (not the vendor's): the class loaders of a session's server calls,
 * doing on the stand-in's tables what the server's own loaders (one per schema and resolver, see
 * rdbms.OracleClassLoader) do in its VM. A loader defines the classes of one schema that have one
 * resolver. It looks a name up in the JDK first; then the first term of its resolver ((pattern
 * schema) ..., by default ((* owner) (* PUBLIC))) that matches the name and finds it gives the
 * class stored in that schema (for PUBLIC, the class that the public synonym of the name stands
 * for), which the loader of that schema and the class's resolver defines; a "-" term stops there.
 * A name that no term finds comes from the tool's own class path. There the project's classes
 * (oracle.aurora.*) are defined again by the session's loader, as the server runs them from a
 * schema of its own: their Class.forName, which asks the loader of the calling class, then
 * reaches the schema too. The rest of the class path (the stand-in itself, H2) stays the tool's,
 * so that the server code sees this driver and its sessions. Resources (java resource) are found
 * the same way. Procedures.serverCall runs each call through the loader of the session.
 */
package oracle.jdbc.driver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

class SchemaClassLoader extends ClassLoader
{
  static final String project = "oracle.aurora.";

  Session session;
  String owner;
  Vector terms;
  /** The loaders of the session by schema and resolver; the first is the session's own. */
  Hashtable loaders;
  SchemaClassLoader top;
  ClassLoader tool = SchemaClassLoader.class.getClassLoader();

  /** The loader of the session: its user's classes, with the default resolver. */
  SchemaClassLoader(Session session) throws SQLException
  {
    this(session, session.user, JavaDDL.defaultResolver(session.user), new Hashtable(), null);
  }

  SchemaClassLoader(Session session, String owner, String resolver, Hashtable loaders,
                    SchemaClassLoader top) throws SQLException
  {
    super(ClassLoader.getPlatformClassLoader());
    this.session = session;
    this.owner = owner;
    this.loaders = loaders;
    this.top = top == null ? this : top;
    terms = JavaDDL.terms(resolver);
    loaders.put(owner + " " + resolver, this);
  }

  SchemaClassLoader loader(String owner, String resolver) throws SQLException
  {
    if (resolver == null)
      resolver = JavaDDL.defaultResolver(owner);
    SchemaClassLoader l = (SchemaClassLoader) loaders.get(owner + " " + resolver);
    return l != null ? l : new SchemaClassLoader(session, owner, resolver, loaders, top);
  }

  /** { owner, bytes, resolver } of what the resolver finds under name, or null. */
  Object[] lookup(String name, String type) throws SQLException
  {
    Object[] found = new JavaDDL(session).lookup(name, type, terms);
    return found == null || found[0] == null ? null : found;
  }

  protected Class findClass(String name) throws ClassNotFoundException
  {
    try {
      Object[] found = lookup(name.replace('.', '/'), JavaDDL.CLASS);
      if (found != null)
        return loader((String) found[0], (String) found[2]).define(name, (byte[]) found[1]);
    } catch (SQLException e) {
      throw new ClassNotFoundException(name, e);
    }
    if (!name.startsWith(project))
      return tool.loadClass(name);
    InputStream in = tool.getResourceAsStream(name.replace('.', '/') + ".class");
    if (in == null)
      throw new ClassNotFoundException(name);
    try {
      try {
        return top.define(name, in.readAllBytes());
      } finally {
        in.close();
      }
    } catch (IOException e) {
      throw new ClassNotFoundException(name, e);
    }
  }

  /** The class this loader defines from bytes, defined on first use. */
  synchronized Class define(String name, byte[] bytes)
  {
    Class c = findLoadedClass(name);
    return c != null ? c : defineClass(name, bytes, 0, bytes.length);
  }

  protected URL findResource(String name)
  {
    try {
      Object[] found = lookup(name, JavaDDL.RESOURCE);
      if (found != null)
        return url((String) found[0], name, (byte[]) found[1]);
    } catch (SQLException e) {
      return null;
    } catch (MalformedURLException e) {
      return null;
    }
    return tool.getResource(name);
  }

  /** A URL schema:/OWNER/name that reads the bytes of the resource. */
  static URL url(String owner, String name, final byte[] bytes) throws MalformedURLException
  {
    return new URL("schema", null, -1, "/" + owner + "/" + name, new URLStreamHandler() {
        protected URLConnection openConnection(URL u)
        {
          return new URLConnection(u) {
              public void connect()
              {
              }

              public InputStream getInputStream()
              {
                return new ByteArrayInputStream(bytes);
              }
            };
        }
      });
  }
}

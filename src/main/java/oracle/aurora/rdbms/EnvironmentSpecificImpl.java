/*
 * Supplies the database-server side of the VM hooks defined by EnvironmentSpecific: file encoding,
 * handle lookup for the compiler, security checks, locale, class loading by schema, protection
 * domains and storage of cached locale data. Most methods delegate to ClassHandle, Handle,
 * SharedDataHandle, Schema and DbmsJava. Locale is kept in two places, the database session and
 * the user.language and user.region system properties, and both locale methods update the
 * properties through setLocaleProperties. Cached locale data is stored as shared data named by a
 * key in the schema that Schema.lookup finds for an owner number.
 */
package oracle.aurora.rdbms;

import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.Permission;
import java.security.PrivilegedAction;
import java.security.ProtectionDomain;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;

import oracle.aurora.classverifier.ClassLoaderVerifierCommon;
import oracle.aurora.compiler.ClassFinder;
import oracle.aurora.compiler.CompilerInterface;
import oracle.aurora.compiler.ExternalEntity;
import oracle.aurora.compiler.QName;
import oracle.aurora.rdbms.security.SchemaProtectionDomain;
import oracle.aurora.security.JServerPermission;
import oracle.aurora.vm.CachedLocaleData;
import oracle.aurora.vm.CachedLocales;
import oracle.aurora.vm.ClassNotResolvedException;
import oracle.aurora.vm.EnvironmentSpecific;
import oracle.aurora.vm.HotLoader;
import oracle.aurora.vm.IUHandle;
import oracle.gss.util.NLSLocale;
import oracle.jdbc.driver.OracleDriver;

/**
    An EnvironmentSpecificImpl extends EnvironmentSpecific and
    implements the parts of the VM which manage
    environment-specific details.
 */
public class EnvironmentSpecificImpl extends EnvironmentSpecific {
  /**
   * Native source of the encoding used when the locale library gives no Java charset for the
   * requested name.
   */
  private static native String getDefaultFileEncoding();

  protected String normalizeFileEncodingImpl(String unnormalized) {
    // Maps the requested name to a Java charset through the locale library, and falls back to the
    // native default when that yields nothing.
    String enc = NLSLocale.getInstance().getJavaCharset(unnormalized);
    if (enc == null || enc == "") {
      enc = getDefaultFileEncoding();
    }
    return enc;
  }

  protected IUHandle lookupIUHandleImpl(String name, int type,
                                        Class forClass) {
    int ourType = 0;
    // Map the compiler's handle type onto the schema object type.
    switch (type) {
      case 1:
        ourType = 28; break;
      case 2:
        ourType = 29; break;
      case 3:
        ourType = 30; break;
      // Any other type has no matching schema object type, so no handle is returned.
      default:
        return null;
    }
    // With a requesting class, the schema that class was loaded from is searched first; if the
    // class has no handle or the name is not there, the general lookup by name and type is used.
    if (forClass != null) {
      ClassHandle h = ClassHandle.lookup(forClass);
      if (h != null) {
        Handle rh = Handle.lookup(name, h.schema(), ourType);
        if (rh != null) return rh;
      }
    }
    return Handle.lookup(name, ourType);
  }

  protected int lookupIUHandleForCompilerImpl(String fullName,
                                              boolean derivedp,
                                              boolean sourcep,
                                              IUHandle refFromHandle,
                                              IUHandle[] foundHandle) {
    // The referring handle is cast to Handle, so it must be a Handle or null.
    return Handle.lookupHandleForCompiler(fullName, derivedp, sourcep,
                                          (Handle) refFromHandle, foundHandle);
  }

  protected SecurityManager securityManagerImpl() {
    // A new security manager object is created on each call.
    return new SecurityManagerImpl();
  }

  protected void checkClassDefinitionImpl(String className) {
    SecurityManager sm = System.getSecurityManager();
    if (sm != null) {
      // The permission name is the prefix followed by the class name, for example a.b.C gives
      // LoadClassInPackage.a.b.C, and it is checked only when a security manager is installed.
      JServerPermission p =
        new JServerPermission("LoadClassInPackage." + className);
      sm.checkPermission(p);
    }
  }

  private void setLocaleProperties(Locale locale) {
      // The properties are read under doPrivileged so the caller needs no property permission;
      // System.getProperties returns the live set, so the two puts change the values seen by the
      // whole VM.
      Properties p = (Properties) AccessController.doPrivileged(new PrivilegedAction() {
        public Object run() {
          return System.getProperties();
        }
      });
      p.put("user.language", locale.getLanguage());
      p.put("user.region", locale.getCountry());
  }

  protected void checkCanDebugImpl() {
    SecurityManager sm = System.getSecurityManager();
    // Only a SecurityManagerImpl has checkCanDebug; with no manager or another kind, no check is
    // made.
    if (sm != null && sm instanceof SecurityManagerImpl)
      ((SecurityManagerImpl)sm).checkCanDebug();
  }

  protected java.io.InputStream sourceInputStreamImpl(Class cl)
       throws IOException {

     InputStream input = null;

     // A null class, a class without a handle, a handle with no source, or an
     // ObjectTypeChangedException all give null rather than an error.
     if (cl == null) return null;

     ClassHandle classHandle = ClassHandle.lookup(cl);

     if (classHandle != null)
     {
	try {
	    SourceHandle sourceHandle = classHandle.derivedFrom();

	if (sourceHandle != null)
	  input = sourceHandle.inputStream();
      } catch (ObjectTypeChangedException e)
      {
      }
     }

     return input;
  }

  protected Locale getDefaultLocaleImpl() {
    String[] LangAndTerr = new String[2];
    // The native call fills both slots of the array, which getJavaLocale turns into a Locale that
    // is then copied into the system properties.
    DbmsJava.getLangAndTerr(LangAndTerr);
    Locale defaultLocale = NLSLocale.getInstance().
                               getJavaLocale(LangAndTerr[0], LangAndTerr[1]);
    setLocaleProperties(defaultLocale);
    return defaultLocale;
  }

  protected void setDefaultLocaleImpl(Locale locale) {
    NLSLocale nlslocale = NLSLocale.getInstance();
    Connection connection = null;
    Statement stmt = null;
    try {
       try {
           // The default connection belongs to the running session, so the ALTER SESSION
           // statements change the caller's own session, and each is sent only when the locale
           // maps to a database value.
           connection = (new OracleDriver()).defaultConnection();
           stmt = connection.createStatement();
           String lang = nlslocale.getNLSLanguage(locale);
           if (lang != null) {
               lang = "ALTER SESSION SET NLS_LANGUAGE = '" + lang + "'";
               stmt.execute(lang);
           }
           String terr = nlslocale.getNLSTerritory(locale);
           if (terr != null) {
               terr = "ALTER SESSION SET NLS_TERRITORY = '" + terr + "'";
               stmt.execute(terr);
           }
       } finally {
          // Only the statement is closed here; the connection is left as it was obtained.
          if (stmt != null)
              stmt.close();
       }
   } catch (SQLException ex) {
       // SQL failures are printed and swallowed, so the system properties below are updated even
       // when the session was not changed.
       ex.printStackTrace();
   }
   setLocaleProperties(locale);
  }

  protected ProtectionDomain defaultProtectionDomainImpl() {
    // Code without another domain runs with the permissions granted to the public schema.
    return new SchemaProtectionDomain(Schema.publicSchema);
  }

  protected String bootstrapResourceClassPathImpl() {
      // Two resource path entries joined by a '|' separator.
      return "jserver:/resource/dynamic/|jserver:/resource/schema/SYS/";
  }

  protected ClassLoader assignClassLoaderImpl(Class c) {
  	return OracleClassLoader.assignClassLoader(c);
  }

  protected ClassLoader getSystemClassLoaderImpl() {
    return OracleClassLoader.getSystemClassLoader();
  }

  protected Class fabricateAccessContextImpl() {
      // SchemaProtectionDomain is loaded by name on first use and cached in the static field
      // shared with fabricateProtectionDomainImpl; a load failure surfaces as NoClassDefFoundError
      // through classForName.
      return (schemaProtectionDomainClass == null ?
                   (schemaProtectionDomainClass =
                        classForName("oracle.aurora.rdbms.security.SchemaProtectionDomain")) :
                       schemaProtectionDomainClass);
  }

  protected Class fabricateProtectionDomainImpl() {
    return (schemaProtectionDomainClass == null ?
                 (schemaProtectionDomainClass =
                     classForName("oracle.aurora.rdbms.security.SchemaProtectionDomain")) :
                       schemaProtectionDomainClass);
  }

/**
 * Null until the first of the two fabricate methods runs, then holds the loaded class for both.
 */
static
Class schemaProtectionDomainClass;

    protected ClassLoaderVerifierCommon classLoaderVerifierCommonImpl() {
      // The compiler interface writes its output to System.out and is final so the callback can
      // reach its finder factory.
      final CompilerInterface face =
        new DbmsCompilerInterface(System.out);
      ClassLoaderVerifierCommon.Callback callback =
      new ClassLoaderVerifierCommon.Callback() {
        public ClassFinder finderFor(ExternalEntity e) {
          return face.getFinderFactory().finder(e);
        }
        public ExternalEntity externalEntityFor(Class clazz) {
          ExternalEntity result = null;
          QName handleName = new QName(clazz.getName());
          // Only classes with a ClassHandle get an external entity; any other class yields null.
          ClassHandle handle = ClassHandle.lookup(clazz);
          if (handle != null) {
            result = new ExternalEntityClassHandle(handle, handleName);
          }
          return result;
        }
      };
      return new ClassLoaderVerifierCommon(callback);
    }

  // Builds the PL/SQL call that would grant the missing permission.
  protected String instructionsForImpl(ProtectionDomain pd, Permission perm) {
      // Any protection domain other than SchemaProtectionDomain gives null. For a schema domain,
      // the arguments are the domain's schema, the permission class as schema:classname, the
      // target and the actions, each quoted. A null target or action is written as a bare null, so
      // a target t with no actions ends in 't', null ).
      String addendum = null;
      if (pd instanceof SchemaProtectionDomain) {
        SchemaProtectionDomain d = (SchemaProtectionDomain) pd;
        StringBuffer gMessage = new StringBuffer();
        gMessage.append("The PL/SQL to grant this is dbms_java.grant_permission( ");
        gMessage.append("\'").append(d.getSchema()).append("\', ");
        Class pClass = perm.getClass();
        Schema pSchema = ClassHandle.lookup(perm.getClass()).schema();
        gMessage.append("\'").append(pSchema).append(":");
        gMessage.append(pClass.getName()).append("\', ");
        String target = perm.getName();
        if (target == null)
          gMessage.append("null, ");
        else
          gMessage.append("\'").append(target).append("\', ");
        String action = perm.getActions();
        if (action == null)
          gMessage.append("null ");
        else
          gMessage.append("\'").append(action).append("\' ");
        gMessage.append(")");
        addendum = gMessage.toString();
      }
      return addendum;
  }

  protected Class classForNameAndSchemaImpl(String className,
                                                String schemaName)
          throws ClassNotFoundException {
        // Lookup by schema name is handed straight to DbmsJava.
        return DbmsJava.classForNameAndSchema(className, schemaName);
  }

  protected Class classForNameAndSchemaImpl(String className,
                                                int schemaIndicator)
        throws ClassNotFoundException {
        // The numeric indicator is turned into a Schema through Schema.lookup before the same
        // DbmsJava lookup.
        return DbmsJava.classForNameAndSchema(className,
                                              Schema.lookup(schemaIndicator));
  }

  // Falls back to the alternate schema when the class is not found
  protected Class classForNameAndSchemaImpl(String className,
                                                int schemaIndicator,
                                                int alternateSchemaIndicator)
        throws ClassNotFoundException {
    Class cl = null;
    try {
      cl = this.classForNameAndSchemaImpl(className, schemaIndicator);
    }
    catch (ExecutePermissionException e) {  // Execute Permission error is rethrown
        // ExecutePermissionException is a ClassNotFoundException, so it is caught ahead of the
        // general clause and rethrown to skip the fallback; fillInStackTrace records this method
        // as the throw point.
        throw (ExecutePermissionException)(e.fillInStackTrace());
    }
    catch (ClassNotResolvedException e1) {  // Class Resolved Error is rethrown
        // A class that was found but could not be resolved is likewise rethrown instead of being
        // retried under the alternate schema.
        throw (ClassNotResolvedException)(e1.fillInStackTrace());
    }
    catch (ClassNotFoundException e) {      // If only cnfe tries out the alternate
        // Only a plain not-found result tries the alternate schema, and a failure there goes to
        // the caller.
        cl = this.classForNameAndSchemaImpl(className, alternateSchemaIndicator);
    }
    return cl;
  }

  protected int ownerIDImpl(Class cl) {
        return DbmsJava.ownerID(cl);
  }

  protected Hashtable CLDKeyGetRootImpl(String name, int ownerID) {
    Hashtable hash = null;
    Schema schema = Schema.lookup(ownerID);

    // Returns the Hashtable stored under the name in the owner's schema, or null when none exists
    // or its class cannot be loaded.
    SharedDataHandle sdh =
      Handle.lookupSharedData(name, schema);
    if (sdh != null ) {
      try {
        hash = (Hashtable)sdh.access(); // the hashtable
      } catch(ClassNotFoundException e) {
      }
    }
    return hash;
  }

  protected boolean CLDKeySaveImpl(String name, int ownerID,
                                   java.util.Hashtable hash) {
    boolean success = false;
    Schema schema = Schema.lookup(ownerID);
    try {
      // HotLoader.isIniting() and true are passed through to create, and any exception is printed
      // and reported as false.
      SharedDataHandle.create(name, schema, hash,
                              HotLoader.isIniting(), true);
       success = true;
    } catch(Exception e) {
      System.out.println(e +
                         " occurred during CachedLocaleData.save()");
    }

    return success;

  }

  protected boolean CLDKeyRemoveImpl(String name, int ownerID) {
    boolean success = false;
    Schema schema = Schema.lookup(ownerID);

    // False is returned when no shared data exists under the name or when dropping it throws.
    SharedDataHandle sdh =
      Handle.lookupSharedData(name, schema);
    if (sdh != null ) {
      try {
        sdh.drop();
        success = true;
      } catch(Exception e) {
      }
    }
    return success;
  }

  public CachedLocales cachedLocalesData() {
      // Each call builds a new CachedLocaleData; no instance is kept.
      return new CachedLocaleData();
  }

  public CachedLocales cachedLocalesData(String name) {
  return new CachedLocaleData(name);
  }

  // Convert a ClassNotFound exception into a NoClassDefFound exception, while
  // retaining the message.
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      // The message is kept, but the checked exception becomes an error, so callers such as the
      // fabricate methods need no throws clause.
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

}

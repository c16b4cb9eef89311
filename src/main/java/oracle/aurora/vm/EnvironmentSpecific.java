/*
 * Routes VM-specific hooks to one implementation object, loaded reflectively on first use from a
 * class named by the oracle.aurora.vm.environment.name system property. Each public static hook
 * calls impl() and forwards to the matching protected Impl method. When no implementation can be
 * loaded, the hook falls back to a fixed answer such as null, -1, true or its own argument.
 * Subclasses override the Impl methods and must supply the abstract ones. The security manager and
 * the bootstrap resource class path are computed once and kept in static fields.
 */
package oracle.aurora.vm;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.CodeSource;
import java.security.Permission;
import java.security.Permissions;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.Hashtable;
import java.util.Locale;

import oracle.aurora.classverifier.ClassLoaderVerifierCommon;

/** General hooks for JServer VM specific behavior.
 * The convention for supporting new hooks is:
 * <pre>
 *    public    static returnType   hookName  (parameter list) {
 *	return (impl() == null) ? null : impl.hookNameImpl(doImplCall);
 *    }
 *    protected returnType hookNameImpl(parameter list);
 * </pre>
 *
 */
public abstract class EnvironmentSpecific {

    /**
     * Stays null while the implementation class cannot be found or instantiated, so every later
     * hook call retries the lookup.
     */
    private static EnvironmentSpecific impl;  // JServer specific implementation object.

    /**
     * The environment name is read before the lookup because safeForName builds the class name
     * from it. With the property set to x, the class tried is
     * oracle.aurora.x.EnvironmentSpecificImpl.
     */
    private static EnvironmentSpecific impl() {
	if (impl == null) {
	    // Re-read on each call while impl is null; if the property is unset, the default text
	    // becomes the package segment of the class name.
	    environmentName = System.getProperty("oracle.aurora.vm.environment.name", "oracle.aurora.vm.environment.name_PROPERTY_NOT_SET");
	    if (impl == null) {
		impl = (EnvironmentSpecific) safeNewInstance("EnvironmentSpecificImpl");
	    }
	}
	return impl;
    }

    /**
     * A missing class yields null instead of an exception, so callers treat it as having no
     * implementation.
     */
    private static Class safeForName(String name) {
	try {
	    return Class.forName("oracle.aurora." + environmentName + "." + name);
	} catch (ClassNotFoundException e) {
	    return null;
	}
    }

    /**
     * Access and instantiation failures also yield null, which leaves impl unset.
     */
    private static Object safeNewInstance(String name) {
	Class c = safeForName(name);
	if (c != null) {
	    try {
		return c.newInstance();
	    } catch (IllegalAccessException e) {
	    } catch (InstantiationException e) {
	    }
	}
	return null;
    }

    /////////////////////////////////////////////////
    // Other unassociated JServer-specific details //
    /////////////////////////////////////////////////

    /** Normalizes a string representing a Java character set or
     * property file encoding.
     */
    protected String normalizeFileEncodingImpl(String unnormalized) {
	return unnormalized;
    }
    public   static  String normalizeFileEncoding(String unnormalized) {
	String result = unnormalized;
	if (impl() != null) {
	    result = impl.normalizeFileEncodingImpl(unnormalized);
	}
	return result;
    }


    //////////////////////////
    // Loading Java classes //
    //////////////////////////

    protected abstract IUHandle lookupIUHandleImpl(String name, int type, Class forClass);

    public    static        IUHandle lookupIUHandle(String name, int type, Class forClass) {
	return (impl() == null) ? null : impl.lookupIUHandleImpl(name, type, forClass);
    }

    protected abstract int lookupIUHandleForCompilerImpl(String fullName, boolean derivedp, boolean sourcep, IUHandle refFromHandle, IUHandle[] foundHandle);

    /**
     * -1 is the result without an implementation; foundHandle is passed to the implementation
     * unchanged.
     */
    public    static  int lookupIUHandleForCompiler(String fullName, boolean derivedp, boolean sourcep, IUHandle refFromHandle, IUHandle[] foundHandle) {
	return (impl() == null) ? -1 : impl.lookupIUHandleForCompilerImpl(fullName, derivedp, sourcep, refFromHandle, foundHandle);
    }

    ///////////////////////
    // security controls //
    ///////////////////////

    /**
     * Return the security manager to use, or null if none.  The result
     * is computed once and remembered by securityManager().
     */
    protected abstract SecurityManager securityManagerImpl();
    /**
     * A String sentinel means not yet computed. After the first call the field holds a
     * SecurityManager or null and is never recomputed, even when the answer was null.
     */
    private static Object theSecurityManager = "uninitialized";
    public    static SecurityManager securityManager() {
	if (theSecurityManager != null && theSecurityManager instanceof String) {
	    // With no implementation the stored answer becomes null, so an implementation loaded later
	    // does not change it.
	    theSecurityManager = (impl() == null) ? null : impl.securityManagerImpl();
	}
	return (SecurityManager)theSecurityManager;
    }

    protected        void checkClassDefinitionImpl(String className) {
	// Do nothing
    }
    public    static void checkClassDefinition(String className) {
	if (impl() != null) {
	    impl.checkClassDefinitionImpl(className);
	}
    }

    protected        void checkCanDebugImpl() {
	// Do nothing
    }
    public    static void checkCanDebug() {
	if (impl() != null) {
	    impl.checkCanDebugImpl();
	}
    }

    /////////////////////////////////////////////////
    // Utility methods
    /////////////////////////////////////////////////


    protected InputStream sourceInputStreamImpl(Class cl)
    throws IOException {
	throw new IOException("sourceInputStream not implemented");
    }
    /**
     * Without an implementation this returns null; with one that does not override the Impl
     * method, it throws IOException instead.
     */
    public static InputStream sourceInputStream(Class cl)
    throws IOException {
	return (impl() == null) ? null : impl.sourceInputStreamImpl(cl);
    }

    protected Locale getDefaultLocaleImpl() {
	return null;
    }
    public    static Locale getDefaultLocale() {
	return (impl() == null) ? null : impl.getDefaultLocaleImpl();
    }

    protected void setDefaultLocaleImpl(Locale locale) {
	// Do nothing
    }
    public    static void setDefaultLocale(Locale locale) {
	if (impl() != null) {
	    impl.setDefaultLocaleImpl(locale);
	}
    }

    /**
     * default implementation of protection domain is no codeSource, no specific permissions
     */
    protected ProtectionDomain defaultProtectionDomainImpl() {
	return  new ProtectionDomain(new CodeSource((URL) null, (Certificate[]) null), new Permissions());
    }
    public    static ProtectionDomain defaultProtectionDomain() {
	// Reads the field rather than calling impl(), so this call never triggers loading the
	// implementation. Before loading, it returns a domain with a null-location CodeSource and no
	// permissions.
	if (impl == null) { // Special case: no implementation object has been created yet.
	    return  new ProtectionDomain(new CodeSource((URL) null, (Certificate[]) null), new Permissions());
	} else {
	    return impl.defaultProtectionDomainImpl();
	}
    }

    protected        abstract String bootstrapResourceClassPathImpl();
    /**
     * The empty string marks the value as not yet computed. A null result is kept, but an empty
     * result would be recomputed on every call.
     */
    private                   static String thebootstrapResourceClassPath = ""; // "" means not yet computed
    public    static String bootstrapResourceClassPath() {
	if ("".equals(thebootstrapResourceClassPath)) {
	    thebootstrapResourceClassPath = (impl() == null) ? null : impl.bootstrapResourceClassPathImpl();
	}
	return thebootstrapResourceClassPath;
    }

    protected        ClassLoader assignClassLoaderImpl(Class c) {
	return null;
    }
    private static                         ClassLoader assignClassLoader(Class c) {
	return (impl() == null) ? null : impl.assignClassLoaderImpl(c);
    }

    protected        ClassLoader getSystemClassLoaderImpl() {
	return null;
    }
    public    static ClassLoader getSystemClassLoader() {
	return (impl() == null) ? null : impl.getSystemClassLoaderImpl();
    }

    /**
     * Delegates straight to the loader without consulting the implementation; a null loader throws
     * NullPointerException.
     */
    public static IUHandle findClassHandle(String name, IUClassLoader loader) {
	return loader.findClassHandle(name);
    }

    protected Class fabricateAccessContextImpl() {
	return null;
    }
    public    static Class fabricateAccessContext() {
	return (impl() == null) ? null : impl.fabricateAccessContextImpl();
    }

    protected Class fabricateProtectionDomainImpl() {
	return null;
    }
    public    static Class fabricateProtectionDomain() {
	return (impl() == null) ? null : impl.fabricateProtectionDomainImpl();
    }

    protected        ClassLoaderVerifierCommon classLoaderVerifierCommonImpl() { return null; }
    public    static ClassLoaderVerifierCommon classLoaderVerifierCommon() {
	return (impl() == null) ? null : impl.classLoaderVerifierCommonImpl();
    }

    protected        String instructionsForImpl(ProtectionDomain d, Permission p) { 
	return null;
    }
    public    static String instructionsFor(ProtectionDomain d, Permission p) {
	return (impl() == null) ? null : impl.instructionsForImpl(d, p);
    }

    /**
     * The default ignores schemaName and resolves through Class.forName, which uses the class
     * loader of EnvironmentSpecific.
     */
    protected        Class classForNameAndSchemaImpl(String className, String schemaName) throws ClassNotFoundException {
	return Class.forName(className);
    }
    /**
     * Without an implementation this returns null instead of throwing ClassNotFoundException.
     */
    public    static Class classForNameAndSchema(String className, String schemaName) throws ClassNotFoundException {
	return (impl() == null) ? null : impl.classForNameAndSchemaImpl(className, schemaName);
    }

    protected        Class classForNameAndSchemaImpl(String className, int schemaIndicator) throws ClassNotFoundException {
	return Class.forName(className);
    }
    public    static Class classForNameAndSchema(String className, int schemaIndicator) throws ClassNotFoundException {
	return (impl() == null) ? null : impl.classForNameAndSchemaImpl(className, schemaIndicator);
    }

    protected        Class classForNameAndSchemaImpl(String className, int schemaIndicator, int alternateSchemaIndicator) throws ClassNotFoundException {
	return Class.forName(className);
    }
    public    static Class classForNameAndSchema(String className, int schemaIndicator, int alternateSchemaIndicator) throws ClassNotFoundException {
	return (impl() == null) ? null : impl.classForNameAndSchemaImpl(className, schemaIndicator, alternateSchemaIndicator);
    }

    protected        int ownerIDImpl(Class cl) {
	return -1;
    }
    /**
     * -1 is the owner ID without an implementation. CachedLocaleData builds its shared-ID keys
     * from this value, so all its callers with the same prefix share one key.
     */
    public    static int ownerID(Class cl) {
	return (impl() == null) ? -1 : impl.ownerIDImpl(cl);
    }
    
    protected        Hashtable CLDKeyGetRootImpl(String name, int ownerID) {
	return null;
    }
    /**
     * A null result makes CachedLocaleData create an empty table when asked to create one, so
     * without an implementation nothing is loaded from storage.
     */
    public    static Hashtable CLDKeyGetRoot(String name, int ownerID) {
	return (impl() == null) ? null : impl.CLDKeyGetRootImpl(name, ownerID);
    }

    protected        boolean CLDKeySaveImpl(String name, int ownerID, Hashtable hash) {
	return true;
    }
    /**
     * Reports success without an implementation, which lets CachedLocaleData.saveAll drop its
     * cached tables as if they had been saved.
     */
    public    static boolean CLDKeySave(String name, int ownerID, Hashtable hash) {
	return (impl() == null) ? true : impl.CLDKeySaveImpl(name, ownerID, hash);
    }

    protected        boolean CLDKeyRemoveImpl(String name, int ownerID) {
	return true;
    }
    public    static boolean CLDKeyRemove(String name, int ownerID) {
	return (impl() == null) ? true : impl.CLDKeyRemoveImpl(name, ownerID);
    }


    //
    // The primary interface to the Cached locales, and all
    // it requires from EnvironmentSpecific
    //
    abstract public CachedLocales cachedLocalesData();
    abstract public CachedLocales cachedLocalesData(String name);

/**
 * Returns the CachedLocales cache supplied by the implementation object.
 */
    public static CachedLocales getCachedLocales() {
	// Loads the implementation through impl(); this throws NullPointerException if no
	// implementation is available.
	return impl().cachedLocalesData();
    }


/**
 * Returns the CachedLocales cache supplied by the implementation object
 * for the given name.
 */
    public static CachedLocales getCachedLocales(String name) {
	// A missing implementation fails here just as in the no-argument form.
	return impl().cachedLocalesData(name);
    }


    //
    // End of CachedLocale support
    //

    public static String environmentName;

    /* SchemaIndicator in JServer Virtual Machine */
    public static final int LoginSchema = -3;
    public static final int CurrentSchema = -2;
    public static final int PublicSchema = 1;

}

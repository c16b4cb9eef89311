/*
 * Supplies JavaBeans metadata for the LoadJava class, which is loaded by name rather than
 * referenced directly. Each descriptor method looks up accessor or operation methods on that class
 * by exact signature, falls back to a search by name and parameter count, then builds a
 * PropertyDescriptor or MethodDescriptor and attaches display names, descriptions and sometimes a
 * property editor. getPropertyDescriptors and getMethodDescriptors gather these into the arrays a
 * bean Introspector reads. The Class objects used in signatures are loaded lazily into shared
 * static fields through classForName. Every failure goes to handleException, whose body is empty,
 * and the method moves on to its next fallback, ending with a null descriptor when none succeeds.
 */
package oracle.aurora.server.tools.loadjava;

import java.beans.EventSetDescriptor;
import java.beans.IndexedPropertyDescriptor;
import java.beans.MethodDescriptor;
import java.beans.ParameterDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.lang.reflect.Method;

/**
 * The java.beans Introspector finds a BeanInfo by appending "BeanInfo" to the bean class name in
 * the same package, so this name pairs it with LoadJava. Methods of SimpleBeanInfo not overridden
 * here, such as getBeanDescriptor, keep their null defaults, which leave those parts to
 * reflection.
 */
class LoadJavaBeanInfo extends SimpleBeanInfo {

  /**
   * Builds the descriptor in three stages, which later property methods repeat with other names
   * and types. It finds the getter and setter by exact signature, or by name and parameter count
   * when that fails. If the three-argument PropertyDescriptor constructor rejects them, it falls
   * back to the naming-convention constructor. Only after a descriptor exists does it set flags
   * and text. When every stage fails, it returns null.
   */
  public PropertyDescriptor boundPropertyDescriptor() {
    // Stays null unless one of the two constructors below succeeds; callers such as
    // getPropertyDescriptors must allow for a null element.
    PropertyDescriptor result = null;

    // Catches failures of the fallback constructor and of the configuration calls, so this method
    // never throws to its caller.
    try {
      try {
        Method read = null;
        try {
          Class[] params =  new Class[0];
          // getMethod searches only public methods, including inherited ones, and needs an exact
          // parameter match; an empty array selects the no-argument getter.
          read = getBeanClass().getMethod("getBound", params);
        }
        catch (Throwable th) {
          handleException(th);
          // May still yield null when no public zero-argument getBound exists, in which case the
          // constructor below receives a null read method.
          read = findMethod(getBeanClass(), "getBound", 0);
        }

        Method write = null;
        try {
          // boolean.class is the primitive type, so setBound(boolean) matches exactly, while a
          // setBound(Boolean) would not; the by-count fallback below would still pick up that
          // wrapper form, since it only checks that there is one parameter.
          Class[] params =  { boolean.class };
          write = getBeanClass().getMethod("setBound", params);
        }
        catch (Throwable th) {
          handleException(th);
          write = findMethod(getBeanClass(), "setBound", 1);
        }

        // The read and write methods reaching this point may be null; if the constructor refuses
        // them, the catch below tries again from naming conventions alone.
        result = new PropertyDescriptor("bound", read, write);

      }
      catch (Throwable th) {
        handleException(th);
        // This constructor derives the accessors itself: isBound or getBound for reading and
        // setBound for writing on the bean class. If it cannot find them it throws, control skips
        // to the outer catch, and result remains null.
        result = new PropertyDescriptor ("bound", getBeanClass());
      }
      // This is PropertyDescriptor.setBound, unrelated to the property that happens to be named
      // "bound"; it marks the property as one whose changes are reported with PropertyChangeEvent.
      // Every property built in this class gets the same flag.
      result.setBound(true);
      result.setDisplayName("Bound");
      result.setShortDescription("Determines whether class is created with invokers (unbound) or definers rights (bound)");
    }
    catch (Throwable th) {
      // Reached when both constructors fail, or when a configuration call throws after the
      // descriptor exists; in the second case result is already non-null and is returned with only
      // part of its settings.
      handleException(th);
    }
    return result;
  }

  /**
   * Same three-stage lookup as the bound property, for the boolean property "compile" with
   * accessors getCompile and setCompile.
   */
  public PropertyDescriptor compilePropertyDescriptor() {
    PropertyDescriptor result = null;

    try {
      try {
        Method read = null;
        try {
          Class[] params =  new Class[0];
          read = getBeanClass().getMethod("getCompile", params);
        }
        catch (Throwable th) {
          handleException(th);
          read = findMethod(getBeanClass(), "getCompile", 0);
        }

        Method write = null;
        try {
          // Exact match needs a primitive boolean parameter; any other one-argument setCompile is
          // found only through findMethod below.
          Class[] params =  { boolean.class };
          write = getBeanClass().getMethod("setCompile", params);
        }
        catch (Throwable th) {
          handleException(th);
          write = findMethod(getBeanClass(), "setCompile", 1);
        }

        result = new PropertyDescriptor("compile", read, write);

      }
      catch (Throwable th) {
        handleException(th);
        // Convention lookup for "compile": isCompile or getCompile, plus setCompile.
        result = new PropertyDescriptor ("compile", getBeanClass());
      }
      // Bound flag, display name and description are set only after a descriptor was built; a null
      // result skips straight to return.
      result.setBound(true);
      result.setDisplayName("Compile Source");
      result.setShortDescription("Compile source upon create");
    }
    catch (Throwable th) {
      handleException(th);
    }
    return result;
  }

  /**
   * Describes the public compileSource operation that takes one String. Method descriptors share
   * one pattern: exact lookup, then a by-count lookup, then a descriptor with parameter metadata,
   * then a plain descriptor if that fails, and finally display text.
   */
  public MethodDescriptor compileSource_javalangStringMethodDescriptor() {
    MethodDescriptor result = null;

    try {
      java.lang.reflect.Method method = null;
      try {
          // Lazy cache: the first call loads java.lang.String through classForName and stores it
          // in the shared static field; later calls reuse the stored Class. A load failure throws
          // NoClassDefFoundError, which the catch below handles like a missing method.
          Class[] params =  { (stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass };
          method = getBeanClass().getMethod("compileSource", params);
      }
      catch (Throwable th) {
        handleException(th);
        // The fallback accepts any public one-argument method named compileSource, the first in
        // getMethods order, whatever its parameter type.
        method = findMethod(getBeanClass(), "compileSource", 1);
      }

      try {
        // ParameterDescriptor carries only names for tools: "arg1" is the programmatic name and
        // the display name is what a builder shows.
        ParameterDescriptor p1 = new ParameterDescriptor();
        p1.setName("arg1");
        p1.setDisplayName("className");
        ParameterDescriptor [] r =  { p1 };
        // The descriptor array has one entry to match the single parameter of the looked-up
        // method.
        result = new MethodDescriptor(method, r);
      }
      catch (Throwable th) {
        handleException(th);
        // Fallback descriptor without parameter names; if this constructor fails too, the outer
        // catch leaves result null.
        result = new MethodDescriptor(method);
      }
      result.setDisplayName("Compiile Source");
      result.setShortDescription("Compile the class from the source bits previously loaded into the lobs table under the class name");
    }
    catch (Throwable th) {
      // Any failure, including a failing fallback constructor, ends here with result unchanged.
      handleException(th);
    }
    return result;
  }

  /**
   * Property "connection" with a java.sql.Connection setter; built with the same three-stage
   * lookup as the boolean properties.
   */
  public PropertyDescriptor connectionPropertyDescriptor() {
    PropertyDescriptor result = null;

    try {
      try {
        Method read = null;
        try {
          Class[] params =  new Class[0];
          read = getBeanClass().getMethod("getConnection", params);
        }
        catch (Throwable th) {
          handleException(th);
          read = findMethod(getBeanClass(), "getConnection", 0);
        }

        Method write = null;
        try {
          // The Connection type is resolved by name and cached in connectionClass, which only this
          // descriptor uses; if java.sql cannot be loaded, the NoClassDefFoundError sends the
          // lookup to findMethod.
          Class[] params =  { (connectionClass == null) ? (connectionClass = classForName("java.sql.Connection")) : connectionClass };
          write = getBeanClass().getMethod("setConnection", params);
        }
        catch (Throwable th) {
          handleException(th);
          write = findMethod(getBeanClass(), "setConnection", 1);
        }

        result = new PropertyDescriptor("connection", read, write);

      }
      catch (Throwable th) {
        handleException(th);
        // Convention fallback expects getConnection or isConnection with setConnection; failure
        // leaves the method returning null.
        result = new PropertyDescriptor ("connection", getBeanClass());
      }
      result.setBound(true);
      result.setDisplayName("JDBC Connection");
      result.setShortDescription("The jdbc connection to use");
    }
    catch (Throwable th) {
      handleException(th);
    }
    return result;
  }

  /**
   * Describes createClass taking a String, with the same lookup and fallback steps as
   * compileSource.
   */
  public MethodDescriptor createClass_javalangStringMethodDescriptor() {
    MethodDescriptor result = null;

    try {
      java.lang.reflect.Method method = null;
      try {
          // Reuses the String class cached by whichever String-based descriptor ran first.
          Class[] params =  { (stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass };
          method = getBeanClass().getMethod("createClass", params);
      }
      catch (Throwable th) {
        handleException(th);
        // By-count fallback: any public one-parameter createClass qualifies.
        method = findMethod(getBeanClass(), "createClass", 1);
      }

      try {
        ParameterDescriptor p1 = new ParameterDescriptor();
        p1.setName("arg1");
        p1.setDisplayName("classname");
        ParameterDescriptor [] r =  { p1 };
        result = new MethodDescriptor(method, r);
      }
      catch (Throwable th) {
        handleException(th);
        result = new MethodDescriptor(method);
      }
      result.setDisplayName("Create Class");
      result.setShortDescription("Create the class from the bytes previously loaded into the lobs table of the name given");
    }
    catch (Throwable th) {
      handleException(th);
    }
    return result;
  }

  /**
   * Describes createClassSynonym taking a String class name.
   */
  public MethodDescriptor createClassSynonym_javalangStringMethodDescriptor() {
    MethodDescriptor result = null;

    try {
      java.lang.reflect.Method method = null;
      try {
          Class[] params =  { (stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass };
          // Exact lookup with the cached String type; on failure the by-count search below
          // decides.
          method = getBeanClass().getMethod("createClassSynonym", params);
      }
      catch (Throwable th) {
        handleException(th);
        method = findMethod(getBeanClass(), "createClassSynonym", 1);
      }

      try {
        ParameterDescriptor p1 = new ParameterDescriptor();
        p1.setName("arg1");
        p1.setDisplayName("classname");
        ParameterDescriptor [] r =  { p1 };
        result = new MethodDescriptor(method, r);
      }
      catch (Throwable th) {
        handleException(th);
        result = new MethodDescriptor(method);
      }
      result.setDisplayName("Create Class Synonym");
      result.setShortDescription("Create a public synonym for the class, and grant execute rights to public");
    }
    catch (Throwable th) {
      handleException(th);
    }
    return result;
  }

  /**
   * Describes createClassSynonymsInJar, whose single parameter is a java.util.zip.ZipFile.
   */
  public MethodDescriptor createClassSynonymsInJar_javautilzipZipFileMethodDescriptor() {
    MethodDescriptor result = null;

    try {
      java.lang.reflect.Method method = null;
      try {
          // zipFileClass is shared with the loadAndCreateJar and resolveJar descriptors, so
          // whichever of the three runs first loads it.
          Class[] params =  { (zipFileClass == null) ? (zipFileClass = classForName("java.util.zip.ZipFile")) : zipFileClass };
          method = getBeanClass().getMethod("createClassSynonymsInJar", params);
      }
      catch (Throwable th) {
        handleException(th);
        // With the exact signature missing, any one-argument createClassSynonymsInJar is accepted.
        method = findMethod(getBeanClass(), "createClassSynonymsInJar", 1);
      }

      try {
        ParameterDescriptor p1 = new ParameterDescriptor();
        p1.setName("arg1");
        p1.setDisplayName("jarFile");
        ParameterDescriptor [] r =  { p1 };
        result = new MethodDescriptor(method, r);
      }
      catch (Throwable th) {
        handleException(th);
        result = new MethodDescriptor(method);
      }
      result.setDisplayName("Create Class Synonyms In Jar");
      result.setShortDescription("Create class synonyms for all classes (source and class files) in the jar file");
    }
    catch (Throwable th) {
      handleException(th);
    }
    return result;
  }

  /**
   * Describes createResource taking the resource name as a String.
   */
  public MethodDescriptor createResource_javalangStringMethodDescriptor() {
    MethodDescriptor result = null;

    try {
      java.lang.reflect.Method method = null;
      try {
          Class[] params =  { (stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass };
          method = getBeanClass().getMethod("createResource", params);
      }
      catch (Throwable th) {
        handleException(th);
        // The fallback matches on name and a count of one only.
        method = findMethod(getBeanClass(), "createResource", 1);
      }

      try {
        ParameterDescriptor p1 = new ParameterDescriptor();
        p1.setName("arg1");
        p1.setDisplayName("resourceName");
        ParameterDescriptor [] r =  { p1 };
        result = new MethodDescriptor(method, r);
      }
      catch (Throwable th) {
        handleException(th);
        result = new MethodDescriptor(method);
      }
      result.setDisplayName("Create Resource");
      result.setShortDescription("Create the resource using the bytes previously loaded in the lobs table, using the name supplied");
    }
    catch (Throwable th) {
      handleException(th);
    }
    return result;
  }

  /**
   * Boolean property "createSynonym", paired with getCreateSynonym and setCreateSynonym.
   */
  public PropertyDescriptor createSynonymPropertyDescriptor() {
    PropertyDescriptor result = null;

    try {
      try {
        Method read = null;
        try {
          Class[] params =  new Class[0];
          read = getBeanClass().getMethod("getCreateSynonym", params);
        }
        catch (Throwable th) {
          handleException(th);
          read = findMethod(getBeanClass(), "getCreateSynonym", 0);
        }

        Method write = null;
        try {
          // Primitive boolean again; a wrapper-typed setter is reached only through findMethod.
          Class[] params =  { boolean.class };
          write = getBeanClass().getMethod("setCreateSynonym", params);
        }
        catch (Throwable th) {
          handleException(th);
          write = findMethod(getBeanClass(), "setCreateSynonym", 1);
        }

        result = new PropertyDescriptor("createSynonym", read, write);

      }
      catch (Throwable th) {
        handleException(th);
        // Convention fallback uses the capitalised form: isCreateSynonym or getCreateSynonym, and
        // setCreateSynonym.
        result = new PropertyDescriptor ("createSynonym", getBeanClass());
      }
      result.setBound(true);
      result.setDisplayName("Create Synonym");
      result.setShortDescription("Create public synonyms for the loaded classes, and grant execute rights to public");
    }
    catch (Throwable th) {
      handleException(th);
    }
    return result;
  }

  /**
   * Property "errorOutput" whose setter takes a java.io.PrintStream.
   */
  public PropertyDescriptor errorOutputPropertyDescriptor() {
    PropertyDescriptor result = null;

    try {
      try {
        Method read = null;
        try {
          Class[] params =  new Class[0];
          read = getBeanClass().getMethod("getErrorOutput", params);
        }
        catch (Throwable th) {
          handleException(th);
          read = findMethod(getBeanClass(), "getErrorOutput", 0);
        }

        Method write = null;
        try {
          // printStreamClass is shared with the output property descriptor; the first of the two
          // to run loads it.
          Class[] params =  { (printStreamClass == null) ? (printStreamClass = classForName("java.io.PrintStream")) : printStreamClass };
          write = getBeanClass().getMethod("setErrorOutput", params);
        }
        catch (Throwable th) {
          handleException(th);
          write = findMethod(getBeanClass(), "setErrorOutput", 1);
        }

        result = new PropertyDescriptor("errorOutput", read, write);

      }
      catch (Throwable th) {
        handleException(th);
        // Convention fallback: getErrorOutput or isErrorOutput plus setErrorOutput.
        result = new PropertyDescriptor ("errorOutput", getBeanClass());
      }
      result.setBound(true);
      result.setDisplayName("Error Output");
      result.setShortDescription("Error Output");
    }
    catch (Throwable th) {
      handleException(th);
    }
    return result;
  }

  /**
   * Indexed property "files" needs four accessors: getFiles() and setFiles(File[]) for the whole
   * array, and getFiles(int) and setFiles(int, File) for single elements. Each is looked up
   * separately with its own by-count fallback before the five-argument constructor combines them.
   */
  public IndexedPropertyDescriptor filesPropertyDescriptor() {
    IndexedPropertyDescriptor result = null;

    try {
      try {
        Method read = null;
        try {
          Class[] params =  new Class[0];
          read = getBeanClass().getMethod("getFiles", params);
        }
        catch (Throwable th) {
          handleException(th);
          read = findMethod(getBeanClass(), "getFiles", 0);
        }

        Method write = null;
        try {
          // "[Ljava.io.File;" is the binary name Class.forName accepts for the File[] type; the
          // loaded class is cached in fileArrayClass and shared with jarFiles.
          Class[] params =  { (fileArrayClass == null) ? (fileArrayClass = classForName("[Ljava.io.File;")) : fileArrayClass };
          write = getBeanClass().getMethod("setFiles", params);
        }
        catch (Throwable th) {
          handleException(th);
          // Fallback by a count of one can also match the indexed setter only if it had one
          // parameter; here any one-argument setFiles is taken.
          write = findMethod(getBeanClass(), "setFiles", 1);
        }

        Method read1 = null;
        try {
          Class[] params =  { int.class };
          // Same method name as the array getter, told apart only by the int parameter; the
          // by-count fallback below therefore asks for one parameter.
          read1 = getBeanClass().getMethod("getFiles", params);
        }
        catch (Throwable th) {
          handleException(th);
          read1 = findMethod(getBeanClass(), "getFiles", 1);
        }

        Method write1 = null;
        try {
          // Parameter order is index first, element second; fileClass is shared with jarFiles.
          Class[] params =  { int.class, (fileClass == null) ? (fileClass = classForName("java.io.File")) : fileClass };
          write1 = getBeanClass().getMethod("setFiles", params);
        }
        catch (Throwable th) {
          handleException(th);
          // The fallback searches for a two-argument setFiles, whatever its parameter types.
          write1 = findMethod(getBeanClass(), "setFiles", 2);
        }

        // Arguments are, in order, array getter, array setter, indexed getter and indexed setter;
        // any of them may be null here.
        result = new IndexedPropertyDescriptor("files", read, write, read1, write1);

      }
      catch (Throwable th) {
        handleException(th);
        // Convention fallback looks for getFiles and setFiles in both array and indexed forms on
        // the bean class; failure leaves result null.
        result = new IndexedPropertyDescriptor ("files", getBeanClass());
      }
      // These settings run on an IndexedPropertyDescriptor, which inherits them from
      // PropertyDescriptor.
      result.setBound(true);
      result.setDisplayName("Files");
      result.setShortDescription("Individual class files to be loaded");
    }
    catch (Throwable th) {
      handleException(th);
    }
    return result;
  }

  // Fallback lookup by name and parameter count when the exact signature is not found.
  public static Method findMethod(Class clz, String name, int count) {

    // Walks getMethods, which lists public methods including inherited ones, and returns the first
    // with the requested name and parameter count. getMethods has no defined order, so when two
    // overloads share a name and count the one returned can differ between runtimes. Any
    // Throwable, such as a null clz, is swallowed.
    try {
      Method [] methods = clz.getMethods();
      for (int i=0; i < methods.length; i++) {
        {
          Method m = methods[i];
          // Example: findMethod(beanClass, "setBound", 1) matches setBound(boolean) or a
          // one-parameter setBound of any other type, but never setBound() or a two-parameter
          // form.
          if (m.getParameterTypes().length ==count && m.getName().equals(name))
          return m;
        }
      }
    }
    catch (Throwable th) {
    }
    // Null means no public match or a failed lookup; descriptor methods pass that null on to their
    // constructors.
    return null;
  }

  /**
   * Boolean property "forceLoading"; unlike most properties it also names a property editor.
   */
  public PropertyDescriptor forceLoadingPropertyDescriptor() {
    PropertyDescriptor result = null;

    try {
      try {
        Method read = null;
        try {
          Class[] params =  new Class[0];
          read = getBeanClass().getMethod("getForceLoading", params);
        }
        catch (Throwable th) {
          handleException(th);
          read = findMethod(getBeanClass(), "getForceLoading", 0);
        }

        Method write = null;
        try {
          Class[] params =  { boolean.class };
          write = getBeanClass().getMethod("setForceLoading", params);
        }
        catch (Throwable th) {
          handleException(th);
          write = findMethod(getBeanClass(), "setForceLoading", 1);
        }

        result = new PropertyDescriptor("forceLoading", read, write);

      }
      catch (Throwable th) {
        handleException(th);
        // Convention fallback: isForceLoading or getForceLoading with setForceLoading.
        result = new PropertyDescriptor ("forceLoading", getBeanClass());
      }
      result.setBound(true);
      // The editor class is loaded by name from the runtime's sun.beans.editors package. If it
      // cannot be found, Class.forName throws ClassNotFoundException, the outer catch takes over,
      // and the descriptor is returned already bound but without display name or description.
      result.setPropertyEditorClass(java.lang.Class.forName("sun.beans.editors.BoolEditor"));
      result.setDisplayName("Force Loading");
      result.setShortDescription("Force the loading of all classes");
    }
    catch (Throwable th) {
      handleException(th);
    }
    return result;
  }

  /**
   * Lazily loads LoadJava by name and caches it in a static field, so every descriptor method
   * shares one Class object. If loading fails, each call throws NoClassDefFoundError again; every
   * stage of a descriptor method then fails and it returns null.
   */
  public static Class getBeanClass() {
    return (loadJavaClass == null) ? (loadJavaClass = classForName("oracle.aurora.server.tools.loadjava.LoadJava")) : loadJavaClass;
  }

  /**
   * Returns the same name getBeanClass loads; the two strings must be kept identical.
   */
  public static String getBeanClassName() {
    return "oracle.aurora.server.tools.loadjava.LoadJava";
  }

  /**
   * Returning an empty array, instead of SimpleBeanInfo's default null, tells the Introspector the
   * bean has no event sets rather than asking it to find them by reflection.
   */
  public EventSetDescriptor[] getEventSetDescriptors() {
    try {
      EventSetDescriptor [] result = new EventSetDescriptor[0];
      return result;
    }
    catch (Throwable th) {
      handleException(th);
      return null;
    }
  }

  /**
   * Builds new descriptors on every call, in this fixed order. Each element method catches its own
   * failures, so a descriptor that cannot be built appears as a null slot rather than shortening
   * the array.
   */
  public MethodDescriptor[] getMethodDescriptors() {
    try {
      MethodDescriptor [] result = { compileSource_javalangStringMethodDescriptor(), createClass_javalangStringMethodDescriptor(), createClassSynonym_javalangStringMethodDescriptor(), createClassSynonymsInJar_javautilzipZipFileMethodDescriptor(), createResource_javalangStringMethodDescriptor(), grantResourceExecute_javalangStringMethodDescriptor(), load_javalangString_javaioInputStreamMethodDescriptor(), loadAndCreateJar_javautilzipZipFileMethodDescriptor(), processMethodDescriptor(), resolve_javalangStringMethodDescriptor(), resolveJar_javautilzipZipFileMethodDescriptor(), setFilenames_javalangString__MethodDescriptor(), setJarFilenames_javalangString__MethodDescriptor() };
      return result;
    }
    catch (Throwable th) {
      // A null return from getMethodDescriptors leaves the Introspector to discover methods by
      // reflection instead.
      handleException(th);
      return null;
    }
  }

  /**
   * Collects the property descriptors in alphabetical order by property name; like
   * getMethodDescriptors it builds new objects per call and may contain null slots.
   */
  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      PropertyDescriptor [] result = { boundPropertyDescriptor(), compilePropertyDescriptor(), connectionPropertyDescriptor(), createSynonymPropertyDescriptor(), errorOutputPropertyDescriptor(), filesPropertyDescriptor(), forceLoadingPropertyDescriptor(), grantNamesPropertyDescriptor(), jarFilesPropertyDescriptor(), outputPropertyDescriptor(), resolvePropertyDescriptor(), resolverPropertyDescriptor(), schemaPropertyDescriptor(), verbosePropertyDescriptor() };
      return result;
    }
    catch (Throwable th) {
      // Null here means no explicit property list, leaving properties to reflective discovery.
      handleException(th);
      return null;
    }

  }

  /**
   * Property "grantNames" whose setter takes a single String.
   */
  public PropertyDescriptor grantNamesPropertyDescriptor() {
    PropertyDescriptor result = null;

    try {
      try {
        Method read = null;
        try {
          Class[] params =  new Class[0];
          read = getBeanClass().getMethod("getGrantNames", params);
        }
        catch (Throwable th) {
          handleException(th);
          read = findMethod(getBeanClass(), "getGrantNames", 0);
        }

        Method write = null;
        try {
          // Shares the cached String class with the other String-typed lookups.
          Class[] params =  { (stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass };
          write = getBeanClass().getMethod("setGrantNames", params);
        }
        catch (Throwable th) {
          handleException(th);
          write = findMethod(getBeanClass(), "setGrantNames", 1);
        }

        result = new PropertyDescriptor("grantNames", read, write);

      }
      catch (Throwable th) {
        handleException(th);
        // Convention fallback: getGrantNames or isGrantNames with setGrantNames.
        result = new PropertyDescriptor ("grantNames", getBeanClass());
      }
      result.setBound(true);
      result.setDisplayName("Grant Names");
      result.setShortDescription("The names of the schemas to grant execute rights to");
    }
    catch (Throwable th) {
      handleException(th);
    }
    return result;
  }

  /**
   * Describes grantResourceExecute, which takes the resource name as a String.
   */
  public MethodDescriptor grantResourceExecute_javalangStringMethodDescriptor() {
    MethodDescriptor result = null;

    try {
      java.lang.reflect.Method method = null;
      try {
          Class[] params =  { (stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass };
          method = getBeanClass().getMethod("grantResourceExecute", params);
      }
      catch (Throwable th) {
        handleException(th);
        // Any public one-argument grantResourceExecute satisfies the fallback.
        method = findMethod(getBeanClass(), "grantResourceExecute", 1);
      }

      try {
        ParameterDescriptor p1 = new ParameterDescriptor();
        p1.setName("arg1");
        p1.setDisplayName("resourceName");
        ParameterDescriptor [] r =  { p1 };
        result = new MethodDescriptor(method, r);
      }
      catch (Throwable th) {
        handleException(th);
        result = new MethodDescriptor(method);
      }
      result.setDisplayName("Grant Resource Execute");
      result.setShortDescription("grant execute to public for the resource");
    }
    catch (Throwable th) {
      handleException(th);
    }
    return result;
  }

  /**
   * Every catch in the class calls this, and its body is empty, so the exception is dropped and
   * the caller continues to its next fallback or returns what it has.
   */
  private void handleException(Throwable th) {
  }

  /**
   * Indexed property "jarFiles", built exactly like "files" with getJarFiles and setJarFiles in
   * array and indexed forms.
   */
  public IndexedPropertyDescriptor jarFilesPropertyDescriptor() {
    IndexedPropertyDescriptor result = null;

    try {
      try {
        Method read = null;
        try {
          Class[] params =  new Class[0];
          read = getBeanClass().getMethod("getJarFiles", params);
        }
        catch (Throwable th) {
          handleException(th);
          read = findMethod(getBeanClass(), "getJarFiles", 0);
        }

        Method write = null;
        try {
          // Uses the File[] class cached in fileArrayClass, loaded by whichever of files and
          // jarFiles ran first.
          Class[] params =  { (fileArrayClass == null) ? (fileArrayClass = classForName("[Ljava.io.File;")) : fileArrayClass };
          write = getBeanClass().getMethod("setJarFiles", params);
        }
        catch (Throwable th) {
          handleException(th);
          write = findMethod(getBeanClass(), "setJarFiles", 1);
        }

        Method read1 = null;
        try {
          Class[] params =  { int.class };
          // The indexed getter is distinguished from the array getter only by its int parameter.
          read1 = getBeanClass().getMethod("getJarFiles", params);
        }
        catch (Throwable th) {
          handleException(th);
          read1 = findMethod(getBeanClass(), "getJarFiles", 1);
        }

        Method write1 = null;
        try {
          // Index first, then a single File element, reusing the cached fileClass.
          Class[] params =  { int.class, (fileClass == null) ? (fileClass = classForName("java.io.File")) : fileClass };
          write1 = getBeanClass().getMethod("setJarFiles", params);
        }
        catch (Throwable th) {
          handleException(th);
          write1 = findMethod(getBeanClass(), "setJarFiles", 2);
        }

        // Any of the four accessors may be null at this point; a rejected combination falls to the
        // convention constructor below.
        result = new IndexedPropertyDescriptor("jarFiles", read, write, read1, write1);

      }
      catch (Throwable th) {
        handleException(th);
        result = new IndexedPropertyDescriptor ("jarFiles", getBeanClass());
      }
      result.setBound(true);
      result.setDisplayName("Jar Files");
      result.setShortDescription("The jar files to be loaded");
    }
    catch (Throwable th) {
      handleException(th);
    }
    return result;
  }

  /**
   * Describes load, whose two parameters are a String name followed by an InputStream.
   */
  public MethodDescriptor load_javalangString_javaioInputStreamMethodDescriptor() {
    MethodDescriptor result = null;

    try {
      java.lang.reflect.Method method = null;
      try {
          // Both types come from lazy caches; inputStreamClass is used only here, stringClass is
          // shared widely. The array order must match the declared parameter order for getMethod
          // to match.
          Class[] params =  { (stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass, (inputStreamClass == null) ? (inputStreamClass = classForName("java.io.InputStream")) : inputStreamClass };
          method = getBeanClass().getMethod("load", params);
      }
      catch (Throwable th) {
        handleException(th);
        // Fallback looks for any public two-argument load, since the exact signature was not
        // found.
        method = findMethod(getBeanClass(), "load", 2);
      }

      try {
        ParameterDescriptor p1 = new ParameterDescriptor();
        p1.setName("arg1");
        p1.setDisplayName("classname");
        ParameterDescriptor p2 = new ParameterDescriptor();
        p2.setName("arg2");
        p2.setDisplayName("inputStream");
        // The descriptor array lists parameters in the same order as the method signature: name
        // first, stream second.
        ParameterDescriptor [] r =  { p1, p2 };
        result = new MethodDescriptor(method, r);
      }
      catch (Throwable th) {
        handleException(th);
        result = new MethodDescriptor(method);
      }
      result.setDisplayName("Load");
      result.setShortDescription("load the bytes in the stream to the lobs table, with the name specified");
    }
    catch (Throwable th) {
      handleException(th);
    }
    return result;
  }

  /**
   * Describes loadAndCreateJar taking a ZipFile, sharing zipFileClass with the other jar
   * operations.
   */
  public MethodDescriptor loadAndCreateJar_javautilzipZipFileMethodDescriptor() {
    MethodDescriptor result = null;

    try {
      java.lang.reflect.Method method = null;
      try {
          Class[] params =  { (zipFileClass == null) ? (zipFileClass = classForName("java.util.zip.ZipFile")) : zipFileClass };
          method = getBeanClass().getMethod("loadAndCreateJar", params);
      }
      catch (Throwable th) {
        handleException(th);
        // Any one-argument loadAndCreateJar is accepted when the ZipFile signature is absent.
        method = findMethod(getBeanClass(), "loadAndCreateJar", 1);
      }

      try {
        ParameterDescriptor p1 = new ParameterDescriptor();
        p1.setName("arg1");
        p1.setDisplayName("jar");
        ParameterDescriptor [] r =  { p1 };
        result = new MethodDescriptor(method, r);
      }
      catch (Throwable th) {
        handleException(th);
        result = new MethodDescriptor(method);
      }
      result.setDisplayName("Load And Create Jar");
      result.setShortDescription("Load and create all the entries in the jar");
    }
    catch (Throwable th) {
      handleException(th);
    }
    return result;
  }

  /**
   * Property "output" with a PrintStream setter, sharing printStreamClass with errorOutput.
   */
  public PropertyDescriptor outputPropertyDescriptor() {
    PropertyDescriptor result = null;

    try {
      try {
        Method read = null;
        try {
          Class[] params =  new Class[0];
          read = getBeanClass().getMethod("getOutput", params);
        }
        catch (Throwable th) {
          handleException(th);
          read = findMethod(getBeanClass(), "getOutput", 0);
        }

        Method write = null;
        try {
          Class[] params =  { (printStreamClass == null) ? (printStreamClass = classForName("java.io.PrintStream")) : printStreamClass };
          write = getBeanClass().getMethod("setOutput", params);
        }
        catch (Throwable th) {
          handleException(th);
          write = findMethod(getBeanClass(), "setOutput", 1);
        }

        result = new PropertyDescriptor("output", read, write);

      }
      catch (Throwable th) {
        handleException(th);
        // Convention fallback: getOutput or isOutput with setOutput.
        result = new PropertyDescriptor ("output", getBeanClass());
      }
      result.setBound(true);
      result.setDisplayName("Output");
      result.setShortDescription("The stream which receives verbose and error messages");
    }
    catch (Throwable th) {
      handleException(th);
    }
    return result;
  }

  /**
   * Describes process, which takes no arguments, so both the exact and the by-count lookups use
   * zero parameters.
   */
  public MethodDescriptor processMethodDescriptor() {
    MethodDescriptor result = null;

    try {
      java.lang.reflect.Method method = null;
      try {
          Class[] params =  new Class[0];
          method = getBeanClass().getMethod("process", params);
      }
      catch (Throwable th) {
        handleException(th);
        method = findMethod(getBeanClass(), "process", 0);
      }

      try {
        // An empty ParameterDescriptor array matches the zero-parameter method.
        ParameterDescriptor [] r =  new ParameterDescriptor[0];
        result = new MethodDescriptor(method, r);
      }
      catch (Throwable th) {
        handleException(th);
        result = new MethodDescriptor(method);
      }
      result.setDisplayName("Process");
      result.setShortDescription("Process all the individual class files and jar files");
    }
    catch (Throwable th) {
      handleException(th);
    }
    return result;
  }

  /**
   * Describes the resolve operation taking a String; this is separate from the boolean "resolve"
   * property built by resolvePropertyDescriptor.
   */
  public MethodDescriptor resolve_javalangStringMethodDescriptor() {
    MethodDescriptor result = null;

    try {
      java.lang.reflect.Method method = null;
      try {
          Class[] params =  { (stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass };
          method = getBeanClass().getMethod("resolve", params);
      }
      catch (Throwable th) {
        handleException(th);
        // The fallback ignores parameter types, so any public one-argument resolve qualifies.
        method = findMethod(getBeanClass(), "resolve", 1);
      }

      try {
        ParameterDescriptor p1 = new ParameterDescriptor();
        p1.setName("arg1");
        p1.setDisplayName("classname");
        ParameterDescriptor [] r =  { p1 };
        result = new MethodDescriptor(method, r);
      }
      catch (Throwable th) {
        handleException(th);
        result = new MethodDescriptor(method);
      }
      result.setDisplayName("Resolve Class");
      result.setShortDescription("Resolve the class");
    }
    catch (Throwable th) {
      handleException(th);
    }
    return result;
  }

  /**
   * Describes resolveJar taking a ZipFile, using the shared zipFileClass cache.
   */
  public MethodDescriptor resolveJar_javautilzipZipFileMethodDescriptor() {
    MethodDescriptor result = null;

    try {
      java.lang.reflect.Method method = null;
      try {
          Class[] params =  { (zipFileClass == null) ? (zipFileClass = classForName("java.util.zip.ZipFile")) : zipFileClass };
          method = getBeanClass().getMethod("resolveJar", params);
      }
      catch (Throwable th) {
        handleException(th);
        // Any one-argument resolveJar is accepted if the ZipFile form is absent.
        method = findMethod(getBeanClass(), "resolveJar", 1);
      }

      try {
        ParameterDescriptor p1 = new ParameterDescriptor();
        p1.setName("arg1");
        p1.setDisplayName("jar");
        ParameterDescriptor [] r =  { p1 };
        result = new MethodDescriptor(method, r);
      }
      catch (Throwable th) {
        handleException(th);
        result = new MethodDescriptor(method);
      }
      result.setDisplayName("Resolve Jar");
      result.setShortDescription("Resolve all classes in the jar file");
    }
    catch (Throwable th) {
      handleException(th);
    }
    return result;
  }

  /**
   * Boolean property "resolve" via getResolve and setResolve, with the boolean editor attached.
   */
  public PropertyDescriptor resolvePropertyDescriptor() {
    PropertyDescriptor result = null;

    try {
      try {
        Method read = null;
        try {
          Class[] params =  new Class[0];
          read = getBeanClass().getMethod("getResolve", params);
        }
        catch (Throwable th) {
          handleException(th);
          read = findMethod(getBeanClass(), "getResolve", 0);
        }

        Method write = null;
        try {
          Class[] params =  { boolean.class };
          write = getBeanClass().getMethod("setResolve", params);
        }
        catch (Throwable th) {
          handleException(th);
          write = findMethod(getBeanClass(), "setResolve", 1);
        }

        result = new PropertyDescriptor("resolve", read, write);

      }
      catch (Throwable th) {
        handleException(th);
        result = new PropertyDescriptor ("resolve", getBeanClass());
      }
      result.setBound(true);
      // As with forceLoading, a missing editor class skips the display name and description but
      // still returns the bound descriptor.
      result.setPropertyEditorClass(java.lang.Class.forName("sun.beans.editors.BoolEditor"));
      result.setDisplayName("Resolve Mode");
      result.setShortDescription("Indicates if the classes are to be resolved after loading");
    }
    catch (Throwable th) {
      handleException(th);
    }
    return result;
  }

  /**
   * Property "resolver" with a String setter and a string editor.
   */
  public PropertyDescriptor resolverPropertyDescriptor() {
    PropertyDescriptor result = null;

    try {
      try {
        Method read = null;
        try {
          Class[] params =  new Class[0];
          read = getBeanClass().getMethod("getResolver", params);
        }
        catch (Throwable th) {
          handleException(th);
          read = findMethod(getBeanClass(), "getResolver", 0);
        }

        Method write = null;
        try {
          Class[] params =  { (stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass };
          write = getBeanClass().getMethod("setResolver", params);
        }
        catch (Throwable th) {
          handleException(th);
          write = findMethod(getBeanClass(), "setResolver", 1);
        }

        result = new PropertyDescriptor("resolver", read, write);

      }
      catch (Throwable th) {
        handleException(th);
        result = new PropertyDescriptor ("resolver", getBeanClass());
      }
      result.setBound(true);

      // Loading the editor by name can fail with ClassNotFoundException; the outer catch then
      // returns the descriptor without its display name and description.
      result.setPropertyEditorClass(java.lang.Class.forName("sun.beans.editors.StringEditor"));

      result.setDisplayName("Resolver");
      result.setShortDescription("The resolution expression for the classes");
    }
    catch (Throwable th) {
      handleException(th);
    }
    return result;
  }

  /**
   * Property "schema" with a String setter; plain settings with no editor.
   */
  public PropertyDescriptor schemaPropertyDescriptor() {
    PropertyDescriptor result = null;

    try {
      try {
        Method read = null;
        try {
          Class[] params =  new Class[0];
          read = getBeanClass().getMethod("getSchema", params);
        }
        catch (Throwable th) {
          handleException(th);
          read = findMethod(getBeanClass(), "getSchema", 0);
        }

        Method write = null;
        try {
          Class[] params =  { (stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass };
          write = getBeanClass().getMethod("setSchema", params);
        }
        catch (Throwable th) {
          handleException(th);
          write = findMethod(getBeanClass(), "setSchema", 1);
        }

        result = new PropertyDescriptor("schema", read, write);

      }
      catch (Throwable th) {
        handleException(th);
        // Convention fallback: getSchema or isSchema with setSchema.
        result = new PropertyDescriptor ("schema", getBeanClass());
      }
      result.setBound(true);
      result.setDisplayName("Schema");
      result.setShortDescription("The schema in which the loaded classes are created");
    }
    catch (Throwable th) {
      handleException(th);
    }
    return result;
  }

  /**
   * Describes setFilenames taking a String array.
   */
  public MethodDescriptor setFilenames_javalangString__MethodDescriptor() {
    MethodDescriptor result = null;

    try {
      java.lang.reflect.Method method = null;
      try {
          // "[Ljava.lang.String;" is the binary name of String[]; the loaded class is cached in
          // stringArrayClass and shared with setJarFilenames.
          Class[] params =  { (stringArrayClass == null) ? (stringArrayClass = classForName("[Ljava.lang.String;")) : stringArrayClass };
          method = getBeanClass().getMethod("setFilenames", params);
      }
      catch (Throwable th) {
        handleException(th);
        // Fallback takes any public one-argument setFilenames.
        method = findMethod(getBeanClass(), "setFilenames", 1);
      }

      try {
        ParameterDescriptor p1 = new ParameterDescriptor();
        p1.setName("arg1");
        p1.setDisplayName("filenames");
        ParameterDescriptor [] r =  { p1 };
        result = new MethodDescriptor(method, r);
      }
      catch (Throwable th) {
        handleException(th);
        result = new MethodDescriptor(method);
      }
      result.setDisplayName("Set File Names");
      result.setShortDescription("Set the list of filenames the system is to process");
    }
    catch (Throwable th) {
      handleException(th);
    }
    return result;
  }

  /**
   * Describes setJarFilenames with a String[] parameter, using the shared stringArrayClass cache.
   */
  public MethodDescriptor setJarFilenames_javalangString__MethodDescriptor() {
    MethodDescriptor result = null;

    try {
      java.lang.reflect.Method method = null;
      try {
          Class[] params =  { (stringArrayClass == null) ? (stringArrayClass = classForName("[Ljava.lang.String;")) : stringArrayClass };
          method = getBeanClass().getMethod("setJarFilenames", params);
      }
      catch (Throwable th) {
        handleException(th);
        // If the String[] form is missing, any one-argument setJarFilenames, whatever its
        // parameter type, is used.
        method = findMethod(getBeanClass(), "setJarFilenames", 1);
      }

      try {
        ParameterDescriptor p1 = new ParameterDescriptor();
        p1.setName("arg1");
        p1.setDisplayName("filenames");
        ParameterDescriptor [] r =  { p1 };
        result = new MethodDescriptor(method, r);
      }
      catch (Throwable th) {
        handleException(th);
        result = new MethodDescriptor(method);
      }
      result.setDisplayName("Set Jar File Names");
      result.setShortDescription("Set the list of jar files to process");
    }
    catch (Throwable th) {
      handleException(th);
    }
    return result;
  }

  /**
   * Describes a setJarFilenames overload taking a single String, looked up with the plain String
   * class.
   */
  public MethodDescriptor setJarFilenames_javalangStringMethodDescriptor() {
    MethodDescriptor result = null;

    try {
      java.lang.reflect.Method method = null;
      try {
          Class[] params =  { (stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass };
          method = getBeanClass().getMethod("setJarFilenames", params);
      }
      catch (Throwable th) {
        handleException(th);
        // Both setJarFilenames overloads take one argument, so this by-count fallback may return
        // either one, depending on getMethods order.
        method = findMethod(getBeanClass(), "setJarFilenames", 1);
      }

      try {
        ParameterDescriptor p1 = new ParameterDescriptor();
        p1.setName("arg1");
        p1.setDisplayName("filenames");
        ParameterDescriptor [] r =  { p1 };
        result = new MethodDescriptor(method, r);
      }
      catch (Throwable th) {
        handleException(th);
        result = new MethodDescriptor(method);
      }
      // The display name is the signature text, which keeps it apart from the String[] overload's
      // "Set Jar File Names".
      result.setDisplayName("setJarFilenames(java.lang.String)");
      result.setShortDescription("Set the list of jar files to process");
    }
    catch (Throwable th) {
      handleException(th);
    }
    return result;
  }

  /**
   * Boolean property "verbose" via getVerbose and setVerbose, with the boolean editor.
   */
  public PropertyDescriptor verbosePropertyDescriptor() {
    PropertyDescriptor result = null;

    try {
      try {
        Method read = null;
        try {
          Class[] params =  new Class[0];
          read = getBeanClass().getMethod("getVerbose", params);
        }
        catch (Throwable th) {
          handleException(th);
          read = findMethod(getBeanClass(), "getVerbose", 0);
        }

        Method write = null;
        try {
          Class[] params =  { boolean.class };
          write = getBeanClass().getMethod("setVerbose", params);
        }
        catch (Throwable th) {
          handleException(th);
          write = findMethod(getBeanClass(), "setVerbose", 1);
        }

        result = new PropertyDescriptor("verbose", read, write);

      }
      catch (Throwable th) {
        handleException(th);
        result = new PropertyDescriptor ("verbose", getBeanClass());
      }
      result.setBound(true);
      // A missing editor class sends control to the outer catch before the display name and
      // description are set.
      result.setPropertyEditorClass(java.lang.Class.forName("sun.beans.editors.BoolEditor"));
      result.setDisplayName("Verbose Mode");
      result.setShortDescription("Indicate verbose information messages");
    }
    catch (Throwable th) {
      handleException(th);
    }
    return result;
  }
      /**
       * Lazily filled Class caches shared across descriptor methods. Each is written without
       * synchronization, so two threads may both load a class, but both store the same Class
       * object for the same loader.
       */
      static Class stringClass;
      static Class connectionClass;
      static Class zipFileClass;
      static Class printStreamClass;
      static Class fileArrayClass;
      static Class fileClass;
      static Class loadJavaClass;
      static Class inputStreamClass;
      static Class stringArrayClass;

                /**
                 * Turns the checked ClassNotFoundException into a NoClassDefFoundError, which can
                 * be thrown from inside array initializers and expressions with no
                 * checked-exception handling. The catch(Throwable) blocks around each lookup
                 * receive it and fall back to findMethod.
                 */
                static Class classForName(String name) {
                        try {return Class.forName(name);} catch (ClassNotFoundException e) {throw new NoClassDefFoundError(e.getMessage());}
                }

}

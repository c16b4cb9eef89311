package oracle.aurora.rdbms;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Hashtable;
import java.util.Vector;

import oracle.aurora.vm.IUClassLoader;
import oracle.aurora.vm.IUHandle;

/**
 * A <code>ClassLoader</code> for loading and initializing Java classes,
 * interfaces and arrays in the RDBMS. 
 *
 * <p>Each instance of <code>OracleClassLoader</code> corresponds to a
 * particular <code>Resolver</code> and <code>Schema</code>
 * pair (the "configuration" of the classloader).</p>
 * 
 * <p>We have two kinds of <code>ClassLoader</code>, one that keeps track of
 * which classes have been referenced so far and used by other classes, and one
 * that accepts anything.  Any attempt to get/create a ClassLoader will get
 * back either one with the same configuration as specified, or one with an
 * empty configuration (no class references seen so far).</p>
 *
 */
public final class OracleClassLoader extends IUClassLoader
{
  /**
   * Buckets of loaders keyed by resolver and schema; each loader adds itself to its bucket in the
   * constructor, and nothing here ever removes one.
   */
  private static Hashtable loadersByResolverAndSchema = new Hashtable();
  // Our resolver and schema
  private Resolver resolver;
  /* If referencedClasses is null, then this loader has no association to
     (classes referenced by) any TOPLEVEL object.
  */
  /**
     Handles of the classes assigned to this loader and of the classes they
     reference, keyed by class name.
  */
  private Hashtable referencedClasses;

  private Schema schema;

  static ClassLoader assignClassLoader(Class c)
  {
    return assignClassLoader(c, null, false);
  }

  /** Find the classloader, if any, assigned to a Class. */
  public static native ClassLoader assignedLoader(Class c);

  /*
    Finds a loader for c whose recorded classes don't conflict with c and the
    classes it references, or makes a new one, and records c and its
    references in it.
  */
  private static
  ClassLoader assignClassLoader(Class c, Resolver useResolver, boolean fresh)
  {
    OracleClassLoader result = null;
    ClassHandle handle = ClassHandle.lookup(c); 
    Schema schema = handle.schema(); 
    Resolver res = useResolver;
    ClassHandle [] refs=null;

    try
    {
      if (res == null)
        res = handle.resolver();
      refs = handle.referencedClassHandles();
    }
    catch (ObjectTypeChangedException e) 
    {
      // If the lookup fails, no loader is assigned and null is returned.
      e.printStackTrace();
      return null;
    }

    int refs_length = refs.length;
    Pair pair = new Pair(res, schema);
    Vector bucket = (Vector) loadersByResolverAndSchema.get(pair);
    ClassHandle h;
    
    if (bucket != null && !fresh) 
    { 
      int bucket_size = bucket.size();
      ClassHandle already;
      String name;
      
      /*
        A candidate loader is reused only if, for the class and each class it
        references, neither the class the candidate has loaded under that
        name nor the handle it has recorded under that name is a different
        handle.
      */

      for (int i=0; i<bucket_size; i++)
        {
          OracleClassLoader candidate = (OracleClassLoader) bucket.elementAt(i);
            if (candidate.referencedClasses != null)
              {
                h = handle;
                // Walks the class itself first, then each referenced handle in order; h ends null
                // only when no name conflicted, so a non-null h after the loop rejects this
                // candidate.
                for (int j=0;;)
                  {
                    name = h.name();
                    already = ClassHandle.lookup(candidate.findLoadedClass(name));
                    // A conflict is a different handle under the same name, either as a class
                    // already loaded by the candidate or as one recorded in its referencedClasses.
                    if (already!=null && already!=h ||
                        (already = (ClassHandle) candidate.referencedClasses.get(name))!=null && already!=h)
                      if (h!=null) break;
                    if (j<refs_length)
                      h = refs[j++];
                    else h = null;
                    if (h == null) break;
                  }
                if (h == null)
                  {
                    result = candidate;
                    break;
                  }
              }
        }
    }

    // mk(pair) always builds a loader with a non-null table, so the put calls below cannot meet
    // null.
    if (result == null) 
    result = mk(pair);

    // Records the class and its references whether the loader was reused or new, so later requests
    // to this loader see these names as taken.
    result.referencedClasses.put(handle.name(), handle);
    for (int i = 0; i < refs_length; i++)
      {
        h = refs[i];
        result.referencedClasses.put(h.name(), h);
      }

    return result;
  }

  public Schema getSchema ()
  {
    return schema;
  }

  /**
     Returns a loader for the resolver and schema, reusing an existing one
     unless fresh is set; if c is given and has no assigned loader yet, a
     loader is assigned to it instead.
  */
  public static OracleClassLoader get(Resolver res, Schema schema, boolean fresh, boolean empty, Class c)
  {
    ClassLoader result = null;
    if (c == null)
    {
      // A null schema is replaced by Schema.noSchema, which also skips the execute-privilege check
      // in findClass.
      if (schema == null)
        schema = Schema.noSchema;

      Pair pair = new Pair(res, schema);

      if (!fresh)
      {
        Vector bucket = (Vector)loadersByResolverAndSchema.get(pair);

        if (bucket != null)
        {
          int bucket_size = bucket.size();

          for (int i = 0; i < bucket_size; i++)
          {
            OracleClassLoader candidate = (OracleClassLoader)bucket.elementAt(i);

            // Reuses only a loader of the requested kind: empty asks for one with no recorded
            // classes, otherwise one that records them.
            if ((candidate.referencedClasses == null) == empty)
            {
              result = candidate;
              break;
            }
          }
        }
      }

      if (result == null) 
        result = mk(pair, empty);
    }
    else if (assignedLoader(c) == null)
    {
      result = assignClassLoader(c, res, fresh);
    }

    return (OracleClassLoader)result;
  }

  private static OracleClassLoader mk(final Pair pair, final boolean empty)
  {
    // Runs the construction inside doPrivileged so creating a class loader does not depend on the
    // caller's permissions.
    PrivilegedAction action =
      new PrivilegedAction()
      { public Object run()
        { return new OracleClassLoader(pair, empty); }};

    return (OracleClassLoader)AccessController.doPrivileged(action);
  }

  private static OracleClassLoader mk(Pair pair)
  {
    return mk(pair, false);
  }

  private OracleClassLoader(Pair pair, boolean empty)
  {
    // A null parent means loadClass and findClass do all lookups themselves.
    super(null);
    resolver = pair.resolver;
    schema = pair.schema;
    referencedClasses = (empty? null: new Hashtable());

    Vector bucket = (Vector)loadersByResolverAndSchema.get(pair);

    if (bucket == null)
    {
      bucket = new Vector();
      loadersByResolverAndSchema.put(pair, bucket);
    }

    bucket.addElement(this);
  }

  /** Load a class.

    Looks the class up in this loader only, without delegating to a parent
    loader; dots in the name are turned into slashes.<p>
  */
  protected synchronized Class loadClass(String name, boolean resolve)
       throws ClassNotFoundException
  {
    // Handles use slash-separated names, so "a.b.C" is looked up as "a/b/C".
    String normalized_name = name.replace('.', '/');

    Class c = findLoadedClass(normalized_name);

    if (c == null) {
    c = findClass(normalized_name);
    }

    if (resolve) {
      resolveClass(c);
    }

    return c;
  }

  public IUHandle findClassHandle(String name)
  {
    // Handles recorded for this loader take precedence over a fresh lookup through the resolver.
    ClassHandle ref = (referencedClasses == null) ? null : (ClassHandle) referencedClasses.get(name);

    if (ref == null)
      ref = Handle.lookupClass(name, resolver, false);

    return ref;
  }

  protected final native void noteLoadedClass(Class c);

  protected Class findClass(String name)
            throws ClassNotFoundException
  {
    String normalized_name = name.replace('.', '/');
    ClassHandle ref = (ClassHandle) findClassHandle(normalized_name);

    try {
      if (ref != null) {
	// Outside noSchema, a class whose owner has not granted execute to this schema is reported as
	// not found.
	if ((schema != Schema.noSchema) && !ref.hasExecutePrivilege(schema)) {
          String msg = name + " has not granted execute privilege to " + schema;
	  throw new ClassNotFoundException(msg);
	}
        Class result = ref.loadClass();

        if (result == null) {
          throw new ClassNotFoundException(name + " (no associated class)");
        }
        // Called before returning so the native side knows this loader has loaded the class.
        noteLoadedClass(result);

        return result;
      }
    }
    catch (ObjectTypeChangedException e) {
      throw new ClassNotFoundException(name + " (class changed)");
    }

    throw new ClassNotFoundException(name);
  }

  /**
     Return a "jserver:/resource/schema/..." URL for the resource found
     through the loader's resolver, built from the resource's schema. If no
     resource can be found, the URL is null.
  */
  protected URL findResource(String name)
  {
    URL url = null;
    ResourceHandle res = Handle.lookupResource(name, resolver);
    if (res != null) {
       Schema schema = res.schema();
       String file = "/resource/schema/" + schema.name() + "/" + name;
       try {
          url = new URL("jserver", null, file);
       } catch (MalformedURLException ex) {
          // leave url null
       }
    }
    return url;
  }

  /**
   * A String value marks "not yet created"; the first call replaces it, and if creation fails it
   * stays null, so later calls return null without retrying.
   */
  private static Object
    theSystemClassLoader = "foo"; // Placeholder until the loader is lazily
  // initialized. 
  /**
     Return the equivalent for java.lang.ClassLoader.getSystemClassLoader(),
     a loader resolving against PUBLIC and SYS in the system schema. <p>
  */
  public static synchronized ClassLoader getSystemClassLoader()
  {
    if (theSystemClassLoader instanceof String)
    {
      theSystemClassLoader = null;

      try {
        Pair pair = new Pair(new Resolver("((* PUBLIC)(* SYS))"),
	                     Schema.systemSchema);
        theSystemClassLoader = mk(pair);
      } catch (SchemaNotFoundException e1) {
	e1.printStackTrace();
      } catch (InvalidResolverPatternException e2) {
	e2.printStackTrace();
      }
    }
    
    return (ClassLoader)theSystemClassLoader;
  }

  private static class Pair
  {
    Resolver resolver;
    Schema schema;

    Pair(Resolver resolver, Schema schema)
    {
      this.resolver = resolver;
      this.schema   = schema;
    }

    /**
     * Equal pairs have equal resolvers and schemas and so equal sums; neither field may be null.
     */
    public int hashCode() { return resolver.hashCode() + schema.hashCode(); }

    public boolean equals(Object rhs)
    {
      boolean result = false;

      if (rhs instanceof Pair)
      {
        Pair rhsPair = (Pair)rhs;
        result = resolver.equals(rhsPair.resolver)
                 && schema.equals(rhsPair.schema);
      }

      return result;
    }

    public String toString() { return "Pair(" + resolver + ", " + schema + ")"; }
  };

  public String toString() { return "OracleClassLoader: " + resolver + ","
                                     + schema; }
}

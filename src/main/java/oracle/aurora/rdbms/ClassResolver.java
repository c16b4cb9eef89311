package oracle.aurora.rdbms;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import oracle.aurora.vm.ClassNotResolvedException;

/**
 ** A <CODE>ClassResolver</CODE> is used to load classes into the JVM
 ** from <CODE>ClassHandle</CODE>s in the database, using a
 ** {@link oracle.aurora.rdbms.Resolver} to find them.
 **/
public class ClassResolver extends ClassLoader
{ private Hashtable cache = new Hashtable();
  /**
   * Fixed at construction and always has at least one term.
   */
  private Resolver  resolver;
  /**
   ** Creates a <CODE>ClassResolver</CODE> that uses the
   ** default resolver.
   **
   ** @see #getResourceAsStream(String)
   **/
  public ClassResolver()
  { this(oracle.aurora.rdbms.Resolver.defaultResolver());
  }

  /**
   ** Creates a <CODE>ClassResolver</CODE> that uses the
   ** resolver described by the given spec.
   **
   ** @param spec a resolver spec string
   ** @see #getResourceAsStream(String)
   **/
  public ClassResolver(String spec)
    throws InvalidResolverPatternException, SchemaNotFoundException
  { this(new oracle.aurora.rdbms.Resolver(spec));
  }

  /**
   ** Creates a <CODE>ClassResolver</CODE> that finds classes
   ** and resources through the given resolver.
   **
   ** @param spec the resolver; it must contain at least one term
   ** @see #getResourceAsStream(String)
   **/
  public ClassResolver(Resolver spec)
  { if (spec.terms.length == 0)
      throw new IllegalArgumentException("Cannot create an empty ClassResolver");
    // Storing the resolver only after the empty check means no instance ever has a resolver with
    // zero terms.
    resolver = spec;
  }

  /**
   ** Loads the resource in the <CODE>ClassResolver</CODE>'s
   ** resolver corresponding to the given name.  Returns null
   ** if it is not found or cannot be read.
   **/
  public InputStream getResourceAsStream(String name)
  {
    ResourceHandle h = Handle.lookupResource(name, resolver);
    InputStream is = null;
    // Both a missing resource and an unreadable one give null, so callers cannot tell them apart.
    if (h == null) return is;

    try
    { is = h.inputStream();
    }
    catch (IOException e)
    { is = null;
    }

    return is;
  }

  /**
   ** Loads the class in the <CODE>ClassResolver</CODE>'s
   ** resolver corresponding to the given name.
   **
   ** @param name the name of a class in the resolver's path
   ** @return the Class
   **/
  protected Class loadClass(String name, boolean resolve)
    throws ClassNotFoundException
  { Class c = (Class)cache.get(name);
    // Only successfully loaded classes are cached, so a failed lookup is tried again on the next
    // call. The resolve flag is never used.
    if (c != null) return c;

    ClassHandle h = Handle.lookupClass(name, resolver);
    if (h == null) throw new ClassNotFoundException(name);

    try
    { c = h.loadClass();
    }
    catch (ObjectTypeChangedException e)
    { e.printStackTrace();
      // A handle found by class lookup that is no longer a class is treated as an internal fault,
      // not as a missing class.
      throw new InternalError(h+" changed type in ClassResolver.loadClass");
    }

    // A null result means the handle exists but did not load; the privilege check below decides
    // which error to report.
    if (c != null)
    { cache.put(name, c);
      return c;
    }

    // Stays true if the check cannot run, so the default report is a resolution failure.
    boolean hasExecPriv = true;
    try
    { hasExecPriv = h.hasExecutePrivilege(Schema.currentSchema());
    }
    catch (ObjectTypeChangedException ehe)
    { ehe.printStackTrace();
      System.err.println(ehe.getMessage());
      throw new ClassNotFoundException(name);
    }
    // With execute privilege the class failed to resolve; without it the caller is told that
    // permission is missing.
    if (hasExecPriv)
      throw new ClassNotResolvedException(name+" in <"+resolver+">");
    else
      throw new ExecutePermissionException(name+" in <"+resolver+">");
  }
}

package oracle.aurora.rdbms;

import java.io.IOException;

import oracle.aurora.classverifier.Mutable;
import oracle.aurora.util.classfile.Dig;
import oracle.aurora.util.tools.ToolException;
import oracle.sql.CHAR;

public final class ClassHandle extends ReferencingHandle
{

  ClassHandle(String name, Schema schema, long index, byte[] timestamp)
  { super(name, schema, index, timestamp);
  }

  public int type()
  { return 29;
  }

  public SourceHandle derivedFrom()
    throws ObjectTypeChangedException
  { return doDerivedFrom();
  }

  public void setResolver(Resolver newResolver)
    throws ObjectTypeChangedException
  { doSetResolver(newResolver);
  }

  /**
   ** For internal use only:
   **/
  private static native void create(byte[]       classFileImage,
                                    int          schemaNumber,
                                    String[]     patterns,
                                    int[]        ownerNumbers,
                                    boolean      definersRights,
                                    boolean      allowReplace,
                                    boolean      replaceOnlyIfChanged,
                                    boolean      andResolve,
                                    HandleHolder holder,
                                    String       hint)
    throws NameInUseException, WouldReplaceException, ModifyPermissionException;

  /**
   ** Creates a new class <CODE>ClassHandle</CODE>
   ** from a class file image and its intended location.
   ** Returns a representative <CODE>ClassHandle</CODE>
   **
   ** @param classFileImage	     Bytes of the class file image to be created
   ** @param schema		     Where to store the class file image (or
   **          		     null for the current schema)
   ** @param resolver           Where to leave pointers to references (or
   **          		     null for the given schema, then the public schema),
   ** @param definersRights     Whether or not to run with the namer's privilege
   ** @param allowReplace	     Whether or not to replace any existing version
   ** @param replaceOnlyIfChanged Whether or not to replace only if the class has changed
   ** @param andResolve	     Whether or not to resolve the class
   ** @return		     Representative <CODE>ClassHandle</CODE>
   **/
  public static ClassHandle create(byte[] classFileImage, Schema schema, Resolver resolver,
       boolean definersRights, boolean allowReplace, boolean replaceOnlyIfChanged,boolean andResolve)
   throws NameInUseException, WouldReplaceException, ModifyPermissionException
  { if (schema == null) schema = Schema.currentSchema();
    // A NoSchema has no owner number to pass to the native create, so it is refused before any
    // work is done.
    if (schema instanceof NoSchema)
      throw new IllegalArgumentException("Schema instanceof NoSchema");
    
    // Without a resolver the class resolves first against its own schema and then against the
    // public schema, in that order.
    if (resolver == null) // default searches the given schema, then the public schema
    { ResolverTerm[] terms = new ResolverTerm[2];
      // An exception here leaves a null entry in terms, and the Resolver is still built from the
      // partly filled array.
      try
      { terms[0] = new ResolverTerm("*",schema);
        terms[1] = new ResolverTerm("*",DbmsRealm.thePublicSchema);
      }
      catch (InvalidResolverPatternException exc)    {}
      catch (SchemaNotFoundException         snfexc) {}
      resolver = new Resolver(terms);
    }

    // The native call takes the schema owner number, not the Schema object.
    int          id      = schema.ownerNumber();
    HandleHolder holder  = new HandleHolder();

    // A KGEException is rethrown with the schema name added to its message, so nothing after this
    // block runs on failure.
    try
    { create(classFileImage, id,
             resolver.patterns()   ,
             resolver.ownerNumbers(),
             definersRights,
             allowReplace,
             replaceOnlyIfChanged,
             andResolve, holder,
             null);
    }
    catch (KGEException e)
    { e.amendMessageAndRethrow("ClassHandle.create in schema " + schema.toString());
    }

    // The native side sets holder.handle when a handle for the object already exists; otherwise a
    // new handle is built from the name, index and timestamp it filled in.
    ClassHandle h = (ClassHandle)holder.handle;
    if (h == null)	/* no existing object */
    { h = new ClassHandle(holder.name, schema, holder.index, holder.timestamp);
    }

    // The returned handle keeps the caller's image bytes, whether the handle was reused or newly
    // built.
    h.data = classFileImage;
    return h;
   }

  /**
   ** Creates a new class <CODE>ClassHandle</CODE>
   ** from a class file image and its intended location.
   ** Returns a representative <CODE>ClassHandle</CODE>
   **
   ** @param classFileImage	     Bytes of the class file image to be created
   ** @param schema		     Where to store the class file image (or
   **          		     null for the current schema)
   ** @param resolver           Where to leave pointers to references (or
   **          		     null for the given schema, then the public schema),
   ** @param definersRights     Whether or not to run with the namer's privilege
   ** @param allowReplace	     Whether or not to replace any existing version
   ** @return		     Representative <CODE>ClassHandle</CODE>
   **/
   public static ClassHandle create(byte[] classFileImage, Schema schema, Resolver resolver,
       boolean definersRights, boolean allowReplace)
   throws NameInUseException, WouldReplaceException, ModifyPermissionException
  {
    // Shorthand that always replaces unconditionally when replacing and never resolves.
    return create(classFileImage, schema, resolver, definersRights, allowReplace,false,false);
  }

  /**
   * Returns the handle already in the holder, or builds one from its fields; returns null if the
   * holder's schema number has no fixed schema.
   */
  public static ClassHandle intern(HandleHolder holder)
  {
    ClassHandle h = (ClassHandle)holder.handle; // No cached handle: build one
    if (h == null)                              // from the holder's data
    { Schema s = Schema.lookupFixed(holder.schemaNumber);
      if (s != null)
      { h = new ClassHandle(holder.name, s, holder.index, holder.timestamp);
      }
    }
    return h;
  }

  /**
   * The stored class bytes exactly as the database keeps them.
   */
  public java.io.InputStream transformedInputStream()
  throws IOException
  {
      return super.inputStream();
  }

  /**
   * Parses the stored class bytes, removes what stripAurora strips, and returns the rebuilt class
   * file. Read and parse failures surface as IOException.
   */
  public java.io.InputStream untransformedInputStream()
  throws IOException
  {
    Mutable m;

    try {
        m = new Mutable( new oracle.aurora.util.classfile.Raw.Class(super.inputStream()) );
    } catch (ToolException te) {
        // This should not happen
        throw new java.io.IOException("Mutable creation failed");
    }

    m.stripAurora();

    return new java.io.ByteArrayInputStream(((Dig)m).getRaw().classfile());
  }

  /**
   ** Internal use.
   **/
  private static native boolean lookup_(Class cl, HandleHolder holder);

  /**
   ** Internal use.
   **/
  private static boolean lookup(Class cl, HandleHolder holder)
  {
    return lookup_(cl, holder);
  }

  /**
   ** Given a Class, return the <CODE>ClassHandle</CODE> which
   ** represents it, or null if none is found.
   **
   ** @param cl the Class
   ** @return an appropriate <CODE>ClassHandle</CODE>
   **/
  public static ClassHandle lookup(Class cl)
  {
    HandleHolder holder = new HandleHolder();
    // A null Class yields null rather than reaching the native lookup.
    if (cl != null && lookup(cl, holder))
      return intern(holder);
    else
      return null;
  }

  /**
   ** For internal use only: <CODE>loadClass(boolean)</CODE>
   ** is the only caller.
   **/
  private native Class loadClass(boolean onlyIfAlreadyLoaded, String n, boolean ignored)
    throws ObjectTypeChangedException, ClassNotFoundException;

  /**
   ** Loads this <CODE>ClassHandle</CODE> into memory.
   **
   ** @return the new Class
   **/
  public Class loadClass()
    throws ClassNotFoundException, ObjectTypeChangedException
  { return loadClass(false);
   }

  public Class loadClass(boolean onlyIfAlreadyLoaded)
    throws ClassNotFoundException, ObjectTypeChangedException
  { Class c = null;
    // The name argument is null and the last argument is ignored by its contract. A KGEException
    // is rethrown with this handle named in the message.
    try { c = loadClass(onlyIfAlreadyLoaded, null, false); }
    catch (KGEException e) { e.amendMessageAndRethrow(this+".loadClass"); }
    // May return null, for example when onlyIfAlreadyLoaded is set; ClassResolver checks for that
    // case.
    return c;
  }

  /*=========================================================================*
   * NCOMP accessor methods                                                  *
   *=========================================================================*/

  public native boolean   getNcompIsEnabled()          ;
  public native boolean   getNcompIsAllowed()          ;
  private native byte[]  getNcompSourceName()     ;
  private native byte[]  getNcompLibName()        ;
  private native byte[]  getNcompDllName()        ;
  private native byte[]  getNcompFunctionName()   ;

  /**
   * The native getters return raw bytes; each call wraps them in a new CHAR with a null character
   * set.
   */
  public CHAR            getNcompSourceNameAsCHAR() {
    return new CHAR(getNcompSourceName(),null);
  }
  public CHAR            getNcompLibNameAsCHAR() {
    return new CHAR(getNcompLibName(),null);
  }
  public CHAR            getNcompDllNameAsCHAR() {
    return new CHAR(getNcompDllName(),null);
  }
  public CHAR            getNcompFunctionNameAsCHAR() {
    return new CHAR(getNcompFunctionName(),null);
  }

  public native boolean  setNcompIsEnabled(boolean isEnable)  ;
  public native boolean  setNcompIsAllowed(boolean isAllow)  ;
  private native boolean   setNcompSourceName(byte[]  name)        ;
  private native boolean   setNcompLibName(byte[]  name)           ;
  private native boolean   setNcompFunctionName(byte[]  name)      ;

  /**
   * Passes the CHAR's own byte array to native code, and a null argument throws
   * NullPointerException.
   */
  public boolean    setNcompSourceName(CHAR chr_name) {
    return setNcompSourceName(chr_name.shareBytes());
  }
  public boolean    setNcompLibName(CHAR chr_name) {
    return setNcompLibName(chr_name.shareBytes());
  }
  public boolean    setNcompFunctionName(CHAR chr_name) {
    return setNcompFunctionName(chr_name.shareBytes());
  }
}

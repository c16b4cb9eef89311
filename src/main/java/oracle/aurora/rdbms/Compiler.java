/*
 * Static entry points that the database calls to create, drop, compile and resolve Java sources,
 * classes and resources within a session. Every public entry point that takes a name first calls
 * reset, which clears the shared static state and starts BTL timing. Failures are recorded as a
 * single message in errorString, and the boolean result is ok(); the caller then pulls details
 * through getNextError, getNextName, getSource or getResource. createSource converts source text
 * to UTF-8, scans it for class declarations and checks package load permission for each one, while
 * compile runs the JDK driver inside a privileged block. Resolution follows an order of calls:
 * setNumberOfClassesResolved builds a ResolutionDriver, classResolved fills its slots by index,
 * verificationStatus, getClassBytes, getNextError(index) and getNextWarning query it, and
 * endResolution drops it.
 */
package oracle.aurora.rdbms;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

import oracle.OracleRaw;
import oracle.OracleString;
import oracle.aurora.compiler.CompilerInterface;
import oracle.aurora.compiler.Db;
import oracle.aurora.compiler.ExternalEntity;
import oracle.aurora.jdkcompiler.CompilerOptions;
import oracle.aurora.jdkcompiler.JdkDriver;
import oracle.aurora.jdkcompiler.SqljInterface;
import oracle.aurora.security.JServerPermission;
import oracle.aurora.sqljdecl.ParseException;
import oracle.aurora.sqljdecl.SqljDecl;
import oracle.aurora.vm.EnvironmentError;
import oracle.aurora.vm.OracleRuntime;

import sqlj.framework.ide.aurora.AuroraCustomizer;

// The class which is the place that sql calls to get java compiler in the
// server process

public class Compiler {

  /**
   * When true, noteThrow also prints the stack trace of each throwable it records.
   */
  private static boolean printStack = true;

  /**
   * Class names declared in the last scanned source, drained by getNextName; null when there are
   * none or they are used up.
   */
  private static Enumeration theNames = null;
  private static int theCount = 0;
  /**
   * Source text converted to UTF-8 by doCreateSource and handed back through getSource.
   */
  private static OracleRaw utf8Source = null;
  /**
   * Resource bytes after optional profile customization, handed back through getResource.
   */
  private static OracleRaw resourceBits = null;
  /**
   * The single pending error message; each later note overwrites the previous one, so only the
   * last survives.
   */
  private static String errorString = null;
  /**
   * Exists only between setNumberOfClassesResolved and endResolution; the resolution query methods
   * treat null as no resolution in progress.
   */
  private static ResolutionDriver resolutionDriver = null;
  
  // <BTL>
  private static boolean btlInitialized = false;
  
  /**
   * BTL is started only when this is non-null, and it is initialized only when it is also
   * non-empty.
   */
  private static String btlPrefix;
  // </BTL>
  
  static int countInSession;

  /**
   * Clears every per-call result before an entry point runs, including resolutionDriver, so
   * calling any entry point during resolution discards the driver; it then starts BTL timing under
   * the class name.
   */
  private static void reset(OracleString classname){

    theNames = null; theCount = 0;
    utf8Source = null; resourceBits = null;
    errorString = null; resolutionDriver = null;

	beg( classname == null ? null : classname.toString());
  }

  private static void reset(){
    reset(null);
  }

// <BTL>
  private static void beg( String name)
  {
  	// btlInitialized makes the initialization run at most once per session.
  	if ( btlPrefix != null && btlPrefix.length() > 0 && !btlInitialized)
  	{
  		Db.output( "BTL initializing <" + btlPrefix + ">");
  		oracle.aurora.perf.OracleBTL.initBTL( btlPrefix, 0, 0L, false);
  		btlInitialized = true;
  	}
  	
  	if ( btlPrefix != null)
  	  oracle.aurora.perf.OracleBTL.startBTL();
  }

   private static void end()
  {
  	// Stops timing only if initBTL ran earlier in this session.
  	if ( btlInitialized)
	  oracle.aurora.perf.OracleBTL.stopBTL();
  }
// </BTL>

  public static boolean createSource
    (final OracleString className,
     final int schemaNumber,
     final int kind,
     OracleRaw bits)
  {
    // Resetting first keeps the previous call's names, source or error from leaking into this
    // call's results.
    reset(className);
    try {
      doCreateSource(className,schemaNumber,kind,bits);
    }
    catch (EnvironmentError ee){
      // EnvironmentError is recorded and then rethrown to the caller; every other throwable is
      // only recorded and surfaces as a false return.
      noteThrow(ee);
      throw ee;
    }
    catch (Throwable ex){
       noteThrow(ex);
    }
    finally {
	   // <BTL>
		end();
		// </BTL>
    }
    return ok();
  }

  /**
   * Returns the next declared name as UTF-8 bytes, or null once exhausted; at exhaustion theNames
   * is set to null, so later calls return null without touching the enumeration again.
   */
  public static OracleRaw getNextName() {
    String result = null;
    if (theNames != null)
      if (theNames.hasMoreElements())
	result = (String) theNames.nextElement();
      else
	theNames = null;
    OracleRaw raw = null;
    if (result != null) {
      try {
	raw = new OracleRaw(result.getBytes("UTF8"));
      }
      catch (java.io.UnsupportedEncodingException ex) {
	// UTF8 is a standard charset, so this platform-default fallback is normally not reached.
	raw = new OracleRaw(result.getBytes());
      }
    }
    return raw;
  }
  
  public static int getParseCount() { return theCount; }
  public static OracleRaw getSource() { return utf8Source; }

  // class creation

  public static boolean createClassfile
    (final OracleString className,
     final int schemaNumber,
     OracleRaw bits)
  {
    reset(className);

    try {
      // Only the package permission check runs here; the class bytes are not stored.
      doCreateClassfile(className,schemaNumber,bits);
    }
    catch (Throwable ex){
       noteThrow(ex);
    } finally {
	// <BTL>
		end();
	// </BTL>
	}

    return ok();
  }

  // resource creation

  public static boolean createResource
    (OracleString resourceName, int schemaNumber, int kind, OracleRaw bits)
  {
    reset(resourceName);
    // Set before the try so that getResource still returns the original bytes if customization
    // fails.
    resourceBits = bits;
    try {
      String name = resourceName.toString();
      // For example "pkg/Foo_SJProfile0.ser" becomes "pkg.Foo_SJProfile0.ser" before the profile
      // test.
      name = name.replace('/','.').replace(File.separatorChar,'.');
      if (isProfileName(name)) {
	resourceBits = customizeProfile(name,bits);
      }
    }
    catch (EnvironmentError ee){
      noteThrow(ee);
      throw ee;
    }
    catch (Throwable ex){
      // This path prints the stack trace even when printStack is false.
      noteThrow(ex); ex.printStackTrace();
    } finally {
	// <BTL>
		end();
	// </BTL>
	}
    return ok();
  }
  
  public static OracleRaw getResource() { return resourceBits; }

  //Class, resource drop functions. 

  public static boolean dropSource(OracleString className,
				   int schemaNumber) {
    // Drop requests only reset state; because reset clears errorString, these return true whenever
    // reset completes.
    reset(className);
	// <BTL>
	end();
	// </BTL>
    return ok();
  }

  public static boolean dropClassfile(OracleString className,
				      int schemaNumber) {
    reset(className);
    return ok();
  }

  public static boolean dropResource(OracleString resourceName,
				     int schemaNumber) {
    reset(resourceName);
	// <BTL>
	end();
	// </BTL>
    return ok();
  }
  
  public static boolean dropSharedData(OracleString sharedDataName,
				       int schemaNumber)
  {
    reset(sharedDataName);
	// <BTL>
	end();
	// </BTL>
    return ok();
  }
  
  /**
   * Hands back the pending message once and clears it, so a second call returns null and callers
   * can loop until null.
   */
  public static OracleString getNextError() {
    OracleString result = errorString == null ?
	null : new OracleString(errorString);
    errorString = null;
    return result;
  }
  //compile methods.

  public static boolean compile
    (final OracleString sourceClassName,
     final int schemaNumber)
  {
    reset(sourceClassName);

    try {
      // The compile runs with this class's own permissions rather than those of the calling code.
      AccessController.doPrivileged(new PrivilegedExceptionAction() {
           public Object run() throws IOException {
             doCompile(sourceClassName);
           return null;
	   }
        });

    }
    catch (PrivilegedActionException pe) {
      // Checked exceptions such as the IOException from doCompile arrive wrapped, so the
      // underlying exception is recorded instead.
      noteThrow(pe.getException());
    }
    catch (EnvironmentError ee){
      noteThrow(ee);
      throw ee;
    }
    catch (Throwable ex){
       noteThrow(ex);
    }
    finally {
	// <BTL>
		end();
	// </BTL>
    }
    return ok();
  }

  /**
   * Writes the bytes in hex, 16 per output line, indented between Db.push and Db.pop; 20 bytes
   * give one line of 16 and one of 4, and a value such as 0x0a prints as "a" with no padding.
   */
  private static void dumpArray(String name, byte[] bytes) {
    Db.output(name);
    Db.push();
    for (int x = 0; x < bytes.length; x += 16) {
      StringBuffer accum = new StringBuffer();
      for (int y = 0; y < 16 && (x+y) < bytes.length; y++) {
	accum.append(Integer.toHexString(bytes[x+y] & 0xff));
	accum.append(' ');
      }
      Db.output(accum.toString());
    }
    Db.pop();
  }

  /**
   * Same layout as dumpArray, but over chars, printing only the low 8 bits of each char.
   */
  private static void dumpString(String name, String what) {
    Db.output(name);
    char[] chars = new char[what.length()];
    what.getChars(0,chars.length,chars,0);
    Db.push();
    for (int x = 0; x < chars.length; x += 16) {
      StringBuffer accum = new StringBuffer();
      for (int y = 0; y < 16 && (x+y) < chars.length; y++) {
	accum.append(Integer.toHexString(chars[x+y] & 0xff));
	accum.append(' ');
      }
      Db.output(accum.toString());
    }
    Db.pop();
  }
  
  // 
  // Resolution methods
  
  public static void setNumberOfClassesResolved(int numberResolved) {

	try {
      // Clears any previous driver and error, then raises the memory limit before the driver is
      // allocated for numberResolved classes.
      reset();
      setMemory();
      resolutionDriver = new ResolutionDriver(numberResolved);
	  } catch (Throwable ex){ noteThrow(ex); }
	  
  }

  public static void classResolved
    (final OracleString className,
     final int ownerNumber, final int index,
     final boolean derivedp, final OracleRaw oldByteCodes) {

	try {
       // Silently ignored when no resolution is in progress.
       if ( resolutionDriver == null ) return;

       byte[] oldb = oldByteCodes == null ? null : oldByteCodes.getOracleBytes();
       // index selects the driver slot, and the owner number is turned into a Schema here.
       resolutionDriver.set(index,className.toString(),Schema.lookup(ownerNumber),derivedp,oldb );
	  } catch (Throwable ex){ noteThrow(ex); }

  }
  public static int verificationStatus(final int index) {
	  try { 
         // VERIFIER_IN_DATABASE is the answer whenever there is no driver or any step fails.
         if ( resolutionDriver == null ) return VERIFIER_IN_DATABASE;

         // beg starts BTL under this class's name without clearing state; the inner finally stops
         // it.
         beg(resolutionDriver.getName(index));

         try {

    	   Integer r = (Integer) AccessController.doPrivileged
			        (new PrivilegedAction() {
					   public Object run()
					   {
						return new Integer (resolutionDriver.verificationStatus(index));
					   }
                   });

           return r.intValue();
		 } catch(Throwable ex) { 
	  	   noteThrow(ex); 
		 } finally {
		   end();
		 }
		  
       } catch(Throwable ex){ noteThrow(ex); }
	   
	   return VERIFIER_IN_DATABASE;
  }
  
  /**
   * Returns null when there is no driver, no bytes or a failure; every throwable is caught, so the
   * declared IOException does not escape.
   */
  public static OracleRaw getClassBytes(final int index) throws IOException {

	try {
       if ( resolutionDriver == null ) return null;

	   byte[] bytes = resolutionDriver.getClassBytes(index);
       return bytes == null ? null : new OracleRaw(bytes);
	  } 
	  catch (Throwable ex){ noteThrow(ex); }
	  
	  return null;
  }

  public static OracleString getNextError(final int index) {
	String msg;
	// A pending general error is returned first, once, before any per-class messages from the
	// driver; every message gets a trailing newline.
	if ( errorString != null )
	{
		msg = errorString;
		errorString = null;
	} else
	
		msg = resolutionDriver == null ? null : resolutionDriver.getNextError(index);
    
	return msg == null ? null : new OracleString(msg+"\n");
  }
  public static OracleString getNextWarning(final int index) {
		// A null result ends the caller's loop over warnings for this index.
		String msg = resolutionDriver == null ? null : resolutionDriver.getNextWarning(index);
	    return msg == null ? null : new OracleString(msg+"\n");
  }
  public static void endResolution() {
    // Dropping the driver before collecting lets the memory it holds be reclaimed.
    resolutionDriver = null;
    System.gc(); System.runFinalization();
  }

  // -- private stuff
  private static void doCreateSource
    (OracleString className,
     int schemaNumber,
     int kind,
     OracleRaw contents)
  {

    // DB_CHAR and NCHAR go through database conversion, BINARY is decoded with the per-class
    // encoding option, and any other kind, such as UTF8 or COMPILER_GENERATED, is taken as already
    // UTF-8.
    switch (kind) {
    case DB_CHAR:
      utf8Source = DbmsJava.convertDatabaseCharsToUtf8(contents);
      break;
    case NCHAR:
      utf8Source = DbmsJava.convertNCharsToUtf8(contents);
      break;
    case BINARY:
      {
	// enc is null when no encoding option is set or the lookup failed, in which case the platform
	// default charset decodes the bytes.
	String enc = getEncoding(className.toString());
	try {
	  InputStream in = contents.getOracleStream();
	  Reader r = enc == null ? 
	    new InputStreamReader(in) :
	      new InputStreamReader(in, enc);
	  ByteArrayOutputStream out = new ByteArrayOutputStream();
	  Writer w = new OutputStreamWriter(out,"UTF8");
	  copyIO(w,r);
	  // Closing flushes the writer's buffered bytes into out; without it toByteArray could miss
	  // the tail.
	  w.close();
	  utf8Source = new OracleRaw(out.toByteArray());
	}
	catch (IOException ex) {
	  noteThrow(ex);
	  return;
	}
      }
      break;
    default:
      utf8Source = contents;
      break;
    }

    /* Call the parser code here */
    try
      {
       // A failed BINARY conversion returns above, so the recorded IOException is kept.
       InputStream utf8Stream = utf8Source.getOracleStream();
       Reader readerForParser = new InputStreamReader(utf8Stream,"UTF8");
	   String filename = className.toString();
	   // Converted to file-name form; doScan then strips any leading directories.
	   filename = sun.tools.java.OracleClassLocation.pathToFilename(filename);
	   
       // doScan returns null after noting a parse or read failure, and theNames then stays null.
       SqljDecl parser = doScan(filename,readerForParser);
       if (parser != null) {
	theNames = parser.getClassDecls();
	theCount = parser.getClassDeclsSize();

        Schema s = Schema.lookup(schemaNumber);

	// check for requisite permissions to create java clasess inside
	// individual packages for each classname seen
	Enumeration forCheck = parser.getClassDecls();
	while (forCheck.hasMoreElements()) {
          // Each denied check overwrites errorString, so only the last denied name is reported,
          // and checking continues through every name.
          checkLoadPermission((String) forCheck.nextElement(),s);
	}

      }
    } catch (Exception ex){
       noteThrow(ex);
     }

  }

    /**
     * Scan a source file.
     */
  private static SqljDecl doScan(String name, Reader r) {
    SqljDecl scanner = null;
    try {
	  // if name is a fully qualified name
	  int x = name.lastIndexOf("/");
	  // x > 0 means "a/b/Foo.java" becomes "Foo.java", while a slash at index 0, as in
	  // "/Foo.java", is kept.
	  if (x > 0)
		  name = name.substring(x+1);
      scanner = SqljDecl.run(name,r);
    }
    catch (ParseException e) {
      noteError(e.getMessage());
    }
    catch (IOException e) {
      noteError(e.getMessage());
    }
    return scanner;
  }

  // create classfile inline
  private static void doCreateClassfile
    (OracleString className,
     int schemaNumber,
     OracleRaw bits)
  {
      // check whether user has an appropriate permission for defining
      // the class indicated in the indicated package

      Schema s = Schema.lookup(schemaNumber);
      checkLoadPermission(className.toString(),s);
  }

  // compiler invocation
  private static void doCompile(OracleString sourceClassName) throws IOException {
        // Raises the memory limit before compiling.
        setMemory();

        OracleLocatorInterface locatorInterface =
              new OracleLocatorInterface();

        CompilerInterface face = locatorInterface;
        ExternalEntity[] sources = new ExternalEntity[1];
        // Only the single named top-level source is handed to the compiler.
        sources[0] = locatorInterface.getTopLevelSource(sourceClassName.toString());
        // The compiler works through the SQLJ-aware wrapper, but setOk below is still sent to the
        // locator itself.
        face = new SqljInterface(locatorInterface);
        String[] options = compileOptions(sourceClassName.toString(),true);
	        
        JdkDriver compiler =
            new JdkDriver(face,"Aurora Compiler In Server");

        boolean ok = compiler.compile(options,sources);
        
        if (!ok) {
	       noteError("Compilation of " + sourceClassName + " failed");
		}
		
        // The outcome reaches the locator before the interface is closed.
        locatorInterface.setOk(ok);
        face.close();
  }
  
  private static boolean ok() { return errorString == null; }

  private static void noteError(String e) { errorString = e; }

  private static void noteThrow(Throwable ex) {
    errorString = ex.toString();
    if (printStack) ex.printStackTrace();
  }

  private static String getEncoding(String className) {
    String enc = null;
    try {
      // Options are keyed by the dotted class name.
      enc = CompilerOptions.get(className.replace('/','.'), "encoding");
    }
    catch (SQLException ex) {
      noteError(ex.getMessage());
    }
    return enc;
  }

  /**
   * Copies until read returns -1; zero-length reads just loop again. Neither stream is closed
   * here.
   */
  private static void copyIO(Writer w, Reader r) throws IOException {
    char[] buf = new char[4096];
    int count = 0;
    while (count >= 0) {
      count = r.read(buf);
      if (count > 0)
	w.write(buf,0,count);
    }
  }

  // Object serialization data

  /**
    * Determine whether or not the argument name is a valid
    * profile name. Profile names end with ".ser"
    * and contain "_SJProfile".
    */
  private static boolean isProfileName(String name) {
    // Both tests must pass: "A_SJProfile0.ser" qualifies, while "A.ser" and "A_SJProfile0.txt" do
    // not.
    boolean ok = true;
    if (!name.endsWith(".ser"))
      ok = false;
    int x = name.lastIndexOf("_SJProfile");
    if (x < 0) ok = false;
    return ok;
  }

  private static OracleRaw customizeProfile(String name,
					    OracleRaw ser) {

    // On failure resultBytes stays the original array, so the reference test below returns ser
    // unchanged; a new OracleRaw is built only when the customizer returned a different array.
    byte[] originalBytes = ser.getOracleBytes();
    byte[] resultBytes = originalBytes;
    
    try {
      resultBytes =
	AuroraCustomizer.customize(name,originalBytes,
				   Schema.currentSchema().ownerNumber());
    }
    catch (Exception ex) {
      ex.printStackTrace();
      noteError(ex.getMessage());
    }
    
    OracleRaw result = ser;
    if (originalBytes != resultBytes)
      result = new OracleRaw(resultBytes);

    return result;
  }

  private static String[] compileOptions(String sourcefileName,
					 boolean sqljOptions)
  {
    // Builds the argument list in this order: SQLJ flags, then -nolocator, -g, and -encoding UTF8
    // last.
    Vector argv = new Vector();

    if (sqljOptions) 
      {
		argv.addElement("-checkfilename=false");

		String online = null;
		try {
		  // Each option lookup swallows SQLException, so a failed lookup behaves like an unset
		  // option.
		  online = CompilerOptions.get(sourcefileName,"online");
		}
		catch (SQLException ex) { }
		
		// Only the exact value "true" adds the server-side connection settings.
		if (online != null && online.equals("true")) {
		  argv.addElement("-sqlj.url=jdbc:oracle:kprb:@");
		  argv.addElement("-sqlj.user=kprb");
		  argv.addElement("-sqlj.password=none");
		}
		argv.addElement("-sqlj.warn=all,noportable,noverbose");
      }

    String locator = null;
    try {
      locator = CompilerOptions.get(sourcefileName,"locator");
    }
    catch (SQLException ex) { }
    // Only the exact value "false" adds -nolocator; any other value or no value leaves it out.
    if (locator != null && locator.equals("false"))
      argv.addElement("-nolocator");

    String debug = null;
    try {
        debug = CompilerOptions.get(sourcefileName,"debug");
    } catch (SQLException ex) { }
    if ( debug != null && debug.equals("true") )
        argv.addElement("-g");

    // UTF8 is assumed throughout
    argv.add("-encoding");
    argv.add("UTF8");

    String[] argvStrings = new String[argv.size()];
    argv.copyInto(argvStrings);
    return argvStrings;
  }

  /**
    * Check whether a client has sufficient permissions to define
    * a new class with the indicated class name.
    */
  private static void checkLoadPermission(String name,
                                          Schema schema) {
    // For example "a/b/C" is checked as the permission "LoadClassInPackage.a.b.C".
    name = name.replace('/','.');

    String what = "LoadClassInPackage." + name;
    
    try {
      JServerPermission.check(what);  
    }
    catch (SecurityException ex) {
      // A denial is recorded rather than thrown, so the caller's ok() returns false.
      noteError("User has attempted to load a class (" + name + ") into a restricted package."
	+ " Permission can be granted using "
	+ " dbms_java.grant_permission(<user>, LoadClassInPackage...");
    }
  }

  private static void setMemory() {
	 try {
        System.getProperty("file.encoding");
        AccessController.doPrivileged
          (new PrivilegedAction() {
                public Object run() {
                  // Raises the limit to at least 512 MB and never lowers it; a SecurityException
                  // leaves it as it was.
                  long current = OracleRuntime.getMaxMemorySize();
                  if (current <  512 * 1024 * 1024) 
                    OracleRuntime.setMaxMemorySize(512 * 1024 * 1024);
                  return null;
                }
             }
          );
	} catch ( SecurityException ex) { }
  }
  
  private static native boolean optionController_(final int op_id,
						 final int status);
  public  static boolean optionController( final int op_id, final int status)
  {
	// Throws SecurityException before the native call when the Verifier permission is not granted.
	JServerPermission.check("Verifier");

	return optionController_(op_id,status);
  }
  
  public static int sessionOptionController( final int on)
  {
	 // A nonzero argument enables the option and zero disables it; the native call's boolean
	 // result comes back as 1 or 0.
	 int action = (( on != 0 ) ? ENABLE_CONTROLLED_OPTION : DISABLE_CONTROLLED_OPTION);
	 boolean previous = optionController( QUERY_CONTROLLED_OPTION, action);
	 return previous ? 1 : 0;
  }
  
  /**
   * Kind codes passed to createSource; only DB_CHAR, NCHAR and BINARY get their own conversion.
   */
  public static final int DB_CHAR    = 0;
  public static final int COMPILER_GENERATED = 1;
  public static final int NCHAR      = 2;
  public static final int BINARY     = 3;
  public static final int UTF8       = 4;
	
  /**
   * Results of verificationStatus.
   */
  public static final  int VERIFIER_IN_SESSION = 1;
  public static final  int VERIFIER_IN_DATABASE = 2;

  /**
   * Operation codes passed to optionController.
   */
  private static final int QUERY_CONTROLLED_OPTION  =  1;
  private static final int ENABLE_CONTROLLED_OPTION =  2;
  private static final int DISABLE_CONTROLLED_OPTION = 3;
}

/*
 * Scans compiled classes and jars for classes they reference, and writes a jar with one generated
 * class for each referenced class that cannot be found. Every method of a generated class throws
 * NoClassDefFoundError. command parses options, resets the sets and reads any known-class file.
 * addFile and the add overloads then parse each input, use classReference to sort referenced names
 * into existsSet or missingSet, and use methodReference to record called methods in methodsMap.
 * generateJar runs last and builds each missing class with RawFactory. The sets are shared by all
 * inputs, so a later input can move a name from missing to existing.
 */
package oracle.aurora.server.tools.loadjava;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import oracle.aurora.util.IOCopy;
import oracle.aurora.util.classfile.ClassFile;
import oracle.aurora.util.classfile.ClassPath;
import oracle.aurora.util.classfile.Descriptor;
import oracle.aurora.util.classfile.Dig;
import oracle.aurora.util.classfile.Raw;
import oracle.aurora.util.classfile.RawFactory;
import oracle.aurora.util.msg.Msg;
import oracle.aurora.util.tools.JDK2;
import oracle.aurora.util.tools.Options;
import oracle.aurora.util.tools.ToolException;

public  class GenMissing

				implements Raw.JavaConstants {



  private Msg mkMsg = MkMsg.mkMsg;


  // ---------------------------------------------------------------



  // ---------------------------------------------------------------



  // payload of the attribute that marks a class as generated
  // by GenMissing

  static final byte[] version = { 0 };


  /**
   * Name of the UTF8 constant that labels the attribute addGenMissingAttribute puts on each
   * generated class.
   */
  static String genMissingAttributeName = "aurora.genmissing";






  /**
   * Slash-separated names known to exist: names from the known-class file, classes read from the
   * inputs, and names found by lookFor. noteExists keeps a name out of missingSet once it is here.
   */
  JDK2.Set existsSet;
  /**
   * Referenced names that lookFor could not find. generateAll emits exactly these, one class each.
   */
  JDK2.Set missingSet;

  /**
   * Names used as interfaces, either through an interface-method constant or in a class's
   * interface list. generate makes these abstract interfaces.
   */
  JDK2.Set interfacesSet;



  // sets of string indexed by class name that
  // maps to a set of entries for method info for each method
  // referenced from within that class.
  JDK2.Map methodsMap;





  /**
   * Wraps file streams in buffered streams before they are read or written.
   */
  IOCopy ioCopy = new IOCopy();

  LoadJavaState state;
  GenMissingOptions opts;




  GenMissing () {
    super();
    setOpts( new GenMissingOptions() );
    init();
  }






  /**
   * Takes the caller's options, converting them if needed through setOpts, and the caller's state.
   * So when both come from the same driver, getState().getOpts() can be the same object that
   * command compares against.
   */
  GenMissing( Options opts, LoadJavaState state ){
    super();
    setOpts( opts );
    this.state = state;
    init();
  }

  /**
   * Creates the state lazily from the current options when none was passed in. Logging,
   * cancellation and database access all go through this.
   */
  LoadJavaState getState(){
    if ( state == null ){
      state = new LoadJavaState( getOpts() );
    }
    return state;
  }



  GenMissingOptions getOpts(){
    if ( opts == null ){
      opts = new GenMissingOptions();
    }
    return opts;
  }

  void setLog( LoadJavaLog log ){
    getState().setLog( log );
  }

  void setDatabase( DatabaseOptions database ){
    getState().setDatabase( database );
  }

  /**
   * A null argument clears the options so getOpts rebuilds defaults later. A GenMissingOptions is
   * kept as is, and any other Options becomes the default layer of a new GenMissingOptions.
   */
  void setOpts( Options opts ){
    if ( opts == null ){
      this. opts = null;
    } else if ( opts instanceof GenMissingOptions ){
      this.opts = (GenMissingOptions) opts;
    } else {
      this.opts = new GenMissingOptions( opts );
    }
  }


  /**
   * Resets all classification state. command calls it again after parsing, so each run starts with
   * empty sets.
   */
  void init(){
    existsSet = new JDK2.Set();
    missingSet = new JDK2.Set();
    interfacesSet = new JDK2.Set();

    methodsMap = new JDK2.Map();
  }




  /**
   * Writes the jar only when at least one class is missing, to the -destination path or
   * missing.jar. An IOException opening or closing the file is logged, not thrown.
   */
  void generateJar(){

    if ( countMissing() == 0 ){
      msg( mkMsg.m("no missing files") );
    } else {
      String jarName = getOpts().getDestination();

      msg(mkMsg.m("creating: {0}",jarName));
      try {
        OutputStream fOut = ioCopy.toBuffered(new FileOutputStream(jarName));
        ZipOutputStream jar = new ZipOutputStream( fOut );
        try {
          generateAll( jar );
        } finally {
          jar.close();
        }
      } catch ( IOException ioex ){
        err(ioex,mkMsg.m("creating jar: {0}",jarName) );
      }
    }
  }




  int countMissing(){
    return missingSet.size();
  }



  JDK2.Iterator missing(){
    return missingSet.iterator();
  }


  /**
   * Each missing name gets the entry name + ".class", so a slash name such as a/b/C lands at
   * a/b/C.class. An IOException for one class is logged and the loop moves on to the next.
   * Cancellation is checked before each class.
   */
  void generateAll( ZipOutputStream jar ){
    for ( JDK2.Iterator mIt = missing(); mIt.hasNext(); ){
      checkCancelled();
      String name = (String) mIt.next();
      try {
        ZipEntry entry = new ZipEntry( name + ".class" );
        jar.putNextEntry( entry );
        generate( name, jar );
        jar.closeEntry();
      } catch ( IOException ioex ){
        err(ioex,mkMsg.m("generating class {0}",name));
      }
    }
  }








  /**
   * One method to emit on a generated class. access is set again by addMethodInfos just before
   * emitting. hashCode ignores access while equals compares it, which stays consistent because
   * equal objects always share name and descriptor.
   */
  static class MethodInfo  {
    int access;
    String name;
    String descriptor;
    MethodInfo( String name, String descriptor, int access ){
      this.name = name;
      this.descriptor = descriptor;
      this.access = access;
    }

    MethodInfo( String name, String descriptor ){
      this( name, descriptor, ACC_PUBLIC );
    }

    public int hashCode(){
      return name.hashCode() + descriptor.hashCode();
    }

    public boolean equals( Object other ){
      return
        ( other instanceof MethodInfo && name.equals( ((MethodInfo) other).name ) &&
          descriptor.equals( ((MethodInfo) other).descriptor ) &&
          access == ((MethodInfo) other).access );
    }

    public String toString(){
      return "<"+name+","+descriptor+", "+ Integer.toHexString(access) + ">";
    }
  }








  /**
   * Builds the constants for NoClassDefFoundError, its String constructor and Object's no-arg
   * constructor in the factory's pool, then writes a body that always throws. Abstract methods get
   * no Code attribute.
   */
  void addMethod( RawFactory factory, MethodInfo info ){

    String name = info.name;
    String descriptor = info.descriptor;




    Raw.Constant errorClass;
    Raw.Constant objectClass;
    Raw.Constant message;
    Raw.Constant exceptionCtorType;
    Raw.Constant objectCtorType;
    Raw.Constant ctor;
    Raw.Constant objectCtor;
    Raw.Constant ctorName;
    ByteArrayOutputStream b;
    DataOutputStream d;
    // do a raw class
    b = new ByteArrayOutputStream();
    d = new DataOutputStream(b);

    errorClass = factory.constant( CLASS, "java/lang/NoClassDefFoundError" );
    objectClass = factory.constant( CLASS, "java/lang/Object" );
    message = factory.constant( STRING, "generated by genmissing" );
    exceptionCtorType = factory.constant( UTF8, "(Ljava/lang/String;)V" );
    objectCtorType = factory.constant( UTF8, "()V" );
    ctorName = factory.constant( UTF8, "<init>" );
    ctor = factory.constant( METHOD, errorClass, factory.constant( NAME_AND_TYPE, ctorName, exceptionCtorType ) );
    objectCtor = factory.constant( METHOD, objectClass, factory.constant( NAME_AND_TYPE, ctorName, objectCtorType ) );


    Raw.Code codeAttribute;
    if ( ( info.access & ACC_ABSTRACT ) != 0 ){
      codeAttribute = null;
    } else {
      try {
        // if this is a constructor, we must add the basic instructions
        // to push this and call the super-class(java.lang.Object).
        if ( name.equals("<init>") ){
          d.writeByte( ALOAD_0 );
          d.writeByte( INVOKESPECIAL );
          d.writeShort(factory.add(objectCtor));
        }
        d.writeByte( NEW );
        d.writeShort( factory.add( errorClass ) );
        d.writeByte( DUP );
        d.writeByte( 19 ); // ldc_w
        d.writeShort( factory.add( message ) );
        d.writeByte( INVOKESPECIAL );
        d.writeShort( factory.add( ctor ) );
        d.writeByte( ATHROW );
        d.flush();
      } catch ( IOException ioex ){
        err(ioex,mkMsg.m("adding {0} to class",name));
      }
      byte[] byteCodes = b.toByteArray();




      // The stack and locals limits grow with the argument count, doubled so two-slot types fit.
      // For example, (ILjava/lang/String;)V has 2 arguments, so argLen is 4 and Raw.Code receives
      // 8 and 5.
      Descriptor xDescriptor = new Descriptor( descriptor );
      int argLen = 2 * xDescriptor.getArgs().length;


      codeAttribute =
        new Raw.Code( argLen+4, argLen+1, byteCodes, null, null );
    }


    factory.addMethod( info.access, name, descriptor, codeAttribute, null );
  }





  /**
   * Overwrites each MethodInfo's access with the class-wide value, so all recorded methods of one
   * class share one access mode before addMethod emits them.
   */
  void addMethodInfos( JDK2.Set infos, RawFactory factory, int access ){
    if ( infos != null ){
      for ( JDK2.Iterator infoIt = infos.iterator(); infoIt.hasNext(); ){
        MethodInfo m = (MethodInfo) infoIt.next();
        m.access = access;
        addMethod( factory, m );
      }
    }
  }






  void addGenMissingAttribute( RawFactory factory ){
    int xName = factory.addConstant( UTF8, genMissingAttributeName );
    factory.add( new Raw.Attribute( xName, version ) );
  }






  /**
   * Builds a public class extending java/lang/Object, or a public abstract interface when the name
   * is in interfacesSet. Its methods become abstract in that case. It always adds a static
   * <clinit>, then the methods recorded for the name, then the marker attribute, and finally
   * serialises the class to out.
   */
  void generate( String name, OutputStream out ){

    try {
      msg(mkMsg.m("generating: {0}",name));
      RawFactory factory = new RawFactory();

      factory.setThis( name );
      factory.setSuper("java/lang/Object");
      int classAccess = ACC_PUBLIC;
      int methodAccess = ACC_PUBLIC;

      if ( interfacesSet.contains( name ) ){
        classAccess |= ACC_ABSTRACT | ACC_INTERFACE;
        methodAccess |= ACC_ABSTRACT;
      }

      factory.setAccess( classAccess );

      // <clinit> is passed ACC_STATIC alone, so it is never abstract and always gets the throwing
      // body, even on an interface.
      addMethod( factory, new MethodInfo( "<clinit>", "()V", ACC_STATIC ) );





      int access = ACC_PUBLIC;

      // This is null when no method of the class was referenced, and addMethodInfos then adds
      // nothing.
      JDK2.Set infos = (JDK2.Set) methodsMap.get( name );
      addMethodInfos( infos, factory, methodAccess );


      addGenMissingAttribute( factory );
      Raw.Class raw = factory.toRaw();

      DataOutputStream dOut = new DataOutputStream( out );
      raw.output( dOut );
    } catch ( IOException ioex ){
      err(ioex,mkMsg.m("generating {0}",name));
    }
  }







  void addKnown( String fileName ){
    try {
      Reader r = new InputStreamReader( ioCopy.toBuffered(new FileInputStream( fileName )) );
      try {
        addKnown( r );
      } finally {
        r.close();
      }
    } catch ( IOException ioex ){
      err(ioex,mkMsg.m("reading known classes from {0}",fileName));
    }
  }



  /**
   * Resets the tokenizer so every character is a word character, then makes only space, CR, LF and
   * tab separators. Each whitespace-separated token is marked existing exactly as written, so it
   * must match the slash form used elsewhere to have an effect.
   */
  void addKnown( Reader in ){

    try {
      StreamTokenizer tokenizer = new StreamTokenizer( in );
      tokenizer.resetSyntax();

      tokenizer.wordChars(0,Integer.MAX_VALUE);
      tokenizer.whitespaceChars( 32, 32 );
      tokenizer.whitespaceChars( 13, 13 );
      tokenizer.whitespaceChars( 10, 10 );
      tokenizer.whitespaceChars( 9, 9 );
      for ( int type = tokenizer.nextToken(); type != StreamTokenizer.TT_EOF; type = tokenizer.nextToken() ){
        noteExists( tokenizer.sval );
      }
    } catch ( IOException ioex ){
      err(ioex,mkMsg.m("reading known classes") );
    }
  }









  /**
   * Class files are keyed by the VM name from the classifier. Jars are scanned entry by entry. Any
   * other kind of file is logged and skipped, and an IOException is logged with the file name.
   */
  void addFile( String what ){


    ClassifyFiles classifier = getOpts().getClassifier();

    try {
      if ( classifier.isClassFile( what ) ){
        // this is the name of the class in the VM.
        String name = classifier.transformName( what );
        File file = classifier.mkFile(what);
        InputStream in = ioCopy.toBuffered(new FileInputStream( file ));
        try {
          add( name, in );
        } finally {
          in.close();
        }
      } else if ( classifier.isJarFile(what) ){
        File file = classifier.mkFile(what);
        InputStream in = new FileInputStream(file);

        ZipInputStream zip = new ZipInputStream( in );
        add( zip, what );
        zip.close();
      } else {
        err(mkMsg.m("unrecogized kind of file: {0}",what ) );
      }
    } catch ( IOException ioex ){
      err( ioex, "processing "+what );
    }
  }






  /**
   * Only entries the classifier accepts as class files are parsed. Each entry is closed before the
   * next is read, whether or not it was parsed.
   */
  void add( ZipInputStream jar, String what ){

    ClassifyFiles classifier = getOpts().getClassifier();

    try {
      for ( ZipEntry entry = jar.getNextEntry(); entry != null; entry = jar.getNextEntry() ){
        if ( classifier.isClassFile( entry.getName() ) ){
          add( entry.getName(), jar );
        }
        jar.closeEntry();
      }
    } catch ( IOException ioex ){
      err(ioex,mkMsg.m("processing {0}",what));
    }
  }







  /**
   * Parses the stream as a class file. Parse or read failures are logged and the class is skipped.
   */
  void add( String name, InputStream in ){
    msg(mkMsg.m("genmissing: {0}",name));
    try {
      Dig dig = new Dig( new Raw.Class(in) );
      add( name, dig.getClazz() );
	} catch ( ToolException tex ) {
      err(tex,mkMsg.m("reading {0}",in.toString()));
	} catch ( IOException ioex ){
      err(ioex,mkMsg.m("reading {0}",in.toString()));
    }
  }


  String stripArray(String className) {
    if ( className == null ){
      return className;
    } else if ( className.length() == 0 ){
      return className;
    } else if ( className.charAt(0) == '[' ){
      int x;
      for ( x = 0; x < className.length() && className.charAt(x) == '['; ++x ){;;;}
      if ( x < className.length() && className.charAt(x) == 'L' ){
        return className.substring(x+1,className.length()-1);
      } else {
        return null;
      }
    } else {
      return className;
    }

  }



  /**
   * The class being read is recorded as existing under the name from its own class file. This also
   * removes it from missingSet when an earlier input had referenced it, so order among inputs does
   * not matter.
   */
  void add( String name, Dig.Class digClass ){

    noteExists( digClass.getSlashName() );

    Dig.ConstantPool pool = digClass.getConstants();

    classReference( digClass.getSlashSuperClass() );





    // scan for class and method references.  Each referenced class
    // is looked up and recorded as existing or missing, so that we
    // don't create classes that actually do exist.
    for ( int xConstant = 1; xConstant < pool.size(); ++xConstant ){
      // Pool indices start at 1 because index 0 of a class-file constant pool is never used.
      String className;
      switch ( pool.getConstantType(xConstant) ){
      case Raw.CLASS:
        className = pool.getClass(xConstant);
        className = stripArray(className);
        classReference( className );
        break;
      case Raw.METHOD:






        // classReference must run before methodReference. A class found to exist is then already
        // in existsSet, and its methods are not recorded.
        classReference( stripArray( pool.getDeclaringClass(xConstant) ) );
        methodReference( pool.getDeclaringClass(xConstant), pool.getNameOfRef(xConstant), pool.getDescriptorOfRef(xConstant) );
        break;
      case Raw.INTERFACE_METHOD:



        interfaceReference( pool.getDeclaringClass(xConstant) );
        methodReference( pool.getDeclaringClass(xConstant), pool.getNameOfRef(xConstant), pool.getDescriptorOfRef(xConstant) );
        break;
      }
    }




    // scan interfaces.  Mark these as interfaces.

    for ( int xInterface = 0; xInterface < digClass.getInterfaceCount(); (xInterface)++ ){
      String iName = digClass.getInterface(xInterface);
      interfaceReference( iName );
    }




    // scan method descriptors for referenced classes.
    Dig.Methods methods = digClass.getMethods();
    for ( int xMethod = 0; xMethod < methods.count(); ++xMethod ){
      noteDescriptor( methods.get(xMethod).getDescriptor() );
    }


    // scan field types for referenced classes.
    Dig.Fields fields = digClass.getFields();
    for ( int xFields = 0; xFields < fields.count(); ++xFields ){
      // Only object-typed fields reference classes. Primitive field types are skipped.
      Descriptor d = new Descriptor( fields.get(xFields).getDescriptor() );
      if ( d.getFieldType().isClass() ){
        String className = d.getFieldType().name();
        classReference( className );
      }
    }
  }



  /**
   * Sorts the name like any class reference and also flags it as an interface, even if it turns
   * out to exist.
   */
  void interfaceReference( String name ){
    if ( name != null ){
      classReference( name );
      interfacesSet.add( name );
    }
  }






  /**
   * Each name is looked up at most once. Names already in either set are skipped, which also keeps
   * the two sets disjoint.
   */
  void classReference( String name ){
    // strip leading array brackets
    while ( name != null && name.length() > 0 && name.charAt(0) == '[' ){
      name = name.substring(1);
    }
    if ( name != null && !existsSet.contains(name) && !missingSet.contains(name) ){
      if ( lookFor(name) ){
        noteExists( name );
      } else {
        noteMissing( name );
      }
    }
  }



  /**
   * Searches the -classpath first. The database is queried only when it was not found there and a
   * database was supplied. The class name is mapped through dbms_java.shortname, and the class
   * counts as found if all_objects has a JAVA CLASS row with that short name. An SQLException is
   * logged and leaves found false, so the name becomes missing. Both statements are closed in
   * finally.
   */
  boolean lookFor( String name ){
    boolean found = false;

    if ( !found ){
      ClassPath cp = getOpts().getClassPath();
      ClassFile file = cp.getFile(name + ".class" );
      found = file != null && file.exists();
    }





    // if not found yet, then ask the database
    if ( !found && getState().databaseSupplied() )
    {

      CallableStatement shortNameStmt = null;
      PreparedStatement selectStmt = null;

      try
      {
        Connection conn = getState().getConnection();


        // Get the short name for this class
        shortNameStmt = conn.prepareCall( "{? = call dbms_java.shortname(?) }");
        shortNameStmt.setString( 2, name );
        shortNameStmt.registerOutParameter( 1, Types.VARCHAR );
        shortNameStmt.execute();

        String shortName = shortNameStmt.getString( 1 );


        // Now query the database to see if there is already a class
        // by that name.

        selectStmt = conn.prepareStatement("SELECT object_name FROM all_objects WHERE "+
                                           " OBJECT_TYPE = 'JAVA CLASS' AND "+
                                           " OBJECT_NAME = ? ");
        selectStmt.setString(1,shortName);
        ResultSet r = selectStmt.executeQuery();

        found = r.next();  // exists if there's a row
        r.close();
      } catch ( SQLException sqlex ){
        err(sqlex,mkMsg.m("looking for {0}", name ));
      } finally {
        try
        {
          if ( shortNameStmt != null ) shortNameStmt.close();
          if ( selectStmt != null ) selectStmt.close();
        } catch ( SQLException ignore ){}
      }
    }
    return found;
  }





  // methods that bump the current internal string values of
  // exists and missing sets.

  void typeReference( Descriptor.Type type ){
    if ( type != null && type.isClass() ){
      String name = type.name();
      classReference( name );
    }
  }

  /**
   * Sends each argument type and the return type through typeReference. Primitive types and void
   * are ignored there, and a descriptor that is not a method descriptor adds nothing.
   */
  void noteDescriptor( String descriptor ){
    Descriptor d = new Descriptor( descriptor );

    if ( d.isMethod() ){
      Descriptor.Type[] args = d.getArgs();
      for ( int xArg = 0; xArg < args.length; ++xArg ){
        typeReference( args[xArg] );
      }
      typeReference( d.getReturnType() );
    }
  }





  /**
   * Methods are recorded only for classes not known to exist. Duplicate references collapse
   * because MethodInfo equality uses name, descriptor and access. The descriptor's own class types
   * are also referenced, so generated signatures can resolve.
   */
  void methodReference( String className, String methodName, String descriptor ){

    if ( !existsSet.contains( className ) ){
      // record the method for the class that is not known to exist;
      // it is generated if the class turns out to be missing.

      JDK2.Set classMethods = (JDK2.Set) methodsMap.get( className );
      if ( classMethods == null ){
        classMethods = new JDK2.Set();
        methodsMap.put( className, classMethods );
      }
      MethodInfo m = new MethodInfo( methodName, descriptor );
      classMethods.add( m );
      noteDescriptor( descriptor );
    }

  }








  /**
   * Exists always wins. The name leaves missingSet and loses any recorded methods, so nothing is
   * generated for it.
   */
  void noteExists( String className ){
    existsSet.add(className);
    missingSet.remove(className);
    // a class that exists needs no generated methods.
    methodsMap.remove(className);
  }

  /**
   * Only classReference calls this, and only for names in neither set.
   */
  void noteMissing( String className ){
    missingSet.add(className);
  }








  LoadJavaLog getLog(){
    return getState().getLog();
  }

  void err( Exception ex, String when ){
    getLog().err(ex,when);
  }

  void err( String what ){
    getLog().err(what);
  }

  void warn( Exception ex, String when ){
    getLog().warn(ex,when);
  }

  void warn( String what ){
    getLog().warn(what);
  }

  void msg( String what ){
    getLog().msg(what);
  }









  /**
   * The shared state consumes the common arguments first. This class's own options parse the rest
   * only when they are a separate object. The known-class file is read before any input, so those
   * names are never looked up. Whatever arguments remain unused are treated as input files. A
   * ToolsError is rethrown as a ToolsException.
   */
  void command( final String[] argv )
			throws ToolsException {
    try {
      Options.Args args = new Options.Args( argv );

      // allow the state to peel off common stuff

      getState().parseArgs( args );

      if ( getOpts() != getState().getOpts() ){
        // if the state does not share our options, parse our
        // arguments ourself here.
        getOpts().parseArgs( args );
      }

      init();

      // read the known class names, if any

      String k = getOpts().getString("-knownfile");
      if ( k != null ){
        addKnown( k );
      }


      String[] files = args.unused();

      for ( int x = 0; x < files.length; ++x ){
        checkCancelled();
        addFile(files[x]);
      }

      // now generate the jar
      generateJar();
    } catch ( ToolsError tex ){
      throw new ToolsException( tex.getMessage(), tex );
    }
  }




  public void cancel( String msg ){
    getState().setCancelled( msg );
  }



  void checkCancelled(){
    getState().checkCancelled();
  }



  /**
   * Reports the failure message and any chained cause on standard error, then exits with status 1.
   */
  public static void main( final String[] argv ){
    GenMissing g = new GenMissing();
    try {
      g.command(argv);
	} catch ( ToolsException ex ){
      System.err.println("exiting  : "+ex.getMessage());
      if ( ex.getChain() != null ){
        System.err.println("exiting reason:  "+ex.getChain());
      }
      System.exit(1);
	} catch ( ToolsError ex ){
      System.err.println("exiting   "+ex.getMessage());
      System.exit(1);
    }
  }





}

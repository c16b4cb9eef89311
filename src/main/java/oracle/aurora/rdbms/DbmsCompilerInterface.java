/*
 * Gives the compiler database-backed class lookup, a log writer and an error reporter. Lookups for
 * a top-level compile go through DbmsTopFinder, which resolves names with a Resolver. Lookups on
 * behalf of a class already in the database go through DbmsFinder, which searches only that class,
 * its referenced handles and java/lang classes in the system schema. Found classes are wrapped in
 * ExternalEntityClassHandle together with forCompiler, so setForCompiler needs to run before
 * finders are used. getDestination always throws, so no output can be written through this
 * interface.
 */
package oracle.aurora.rdbms;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Vector;

import oracle.aurora.compiler.ClassFinder;
import oracle.aurora.compiler.ClassFinderBase;
import oracle.aurora.compiler.CompilerInterface;
import oracle.aurora.compiler.Destination;
import oracle.aurora.compiler.ErrorReporter;
import oracle.aurora.compiler.ExternalEntity;
import oracle.aurora.compiler.FinderFactory;
import oracle.aurora.compiler.QName;
import oracle.aurora.compiler.SimpleErrorReporter;
import oracle.aurora.compiler.TaggingErrorReporter;

public class  DbmsCompilerInterface implements CompilerInterface {
   /**
    * Null when mkResolver failed.
    */
   Resolver resolver;
   PrintWriter log;
   FinderFactory factory;
   ErrorReporter errorReporter;
   boolean forCompiler;

   public DbmsCompilerInterface( Resolver resolver, OutputStream out) {
       this.resolver = resolver;
       // Autoflush is on, so each println reaches out at once.
       this.log = new PrintWriter(new OutputStreamWriter(out), true);
   }
   
   /**
    * Builds a single "*" term that maps every name to baseSchema; a pattern or schema error is
    * swallowed and null is returned.
    */
   private static final Resolver mkResolver(Schema baseSchema) {
     Resolver r = null;

     try {
       ResolverTerm t = new ResolverTerm("*",baseSchema);
       r = new Resolver(new ResolverTerm[] { t });
     }
     catch (InvalidResolverPatternException ex) {
     }
     catch (SchemaNotFoundException ex) {
     }

     return r;
   }

   public DbmsCompilerInterface( Schema baseSchema, OutputStream out) {
     this(mkResolver(baseSchema),out);
   }

   public DbmsCompilerInterface( OutputStream out) {
     this(Schema.currentSchema(),out);
   }
   public Writer getLog() {
       return log;
   }

   public FinderFactory getFinderFactory() {
       // Created lazily on first use and then reused.
       if ( factory == null )
           factory = new DbmsFinderFactory();

       return factory;
   }
   public ErrorReporter getReporter() {
       if ( errorReporter == null ) { 
           errorReporter = new SimpleErrorReporter( getLog(), true);

           // The tagging reporter prefixes each message with the tag for its level; the third
           // level gets no prefix.
           String[] tags = { "Info: ","Warning: ","", "ABORT: "};
		   errorReporter = new TaggingErrorReporter( errorReporter,tags);
       }
       return errorReporter;
   }
   public Destination getDestination( ExternalEntity source,QName name, int kind)
        throws FileNotFoundException
   {
       throw new FileNotFoundException("DbmsCompilerInterface.getDestination not implemented");
   }
   /**
    * Consumes no arguments, so argc is returned unchanged.
    */
   public int interpretArg( String[] argv, int argc, Vector sources) {
       return argc;
   }
   public void close() { // Nothing to close
   }
   /**
    * For example "java.lang.String" becomes "java/lang/String".
    */
   static String libUnitName(QName className) { 
  	   String name = className.getName();
	   name = name.replace('.','/');
	   return name;
   }
   
   public void setForCompiler( boolean forCompiler)
   {
	   this.forCompiler = forCompiler;
   }


   class  DbmsFinderFactory implements FinderFactory {
       /**
        * A null source gets the top-level finder, a class-handle source gets a finder scoped to
        * that class, and any other source gets null.
        */
       public ClassFinder finder( ExternalEntity source) {
           if ( source == null )
               return new DbmsTopFinder();
           if ( source instanceof ExternalEntityClassHandle )
               return new DbmsFinder(((ExternalEntityClassHandle)source).getHandle());
           return null;
       }
       public void close() { }
   }

   class DbmsFinder extends ClassFinderBase implements ClassFinder {

       ClassHandle handle;
	   ClassHandle[] referencedHandles;
       DbmsFinder( ClassHandle  handle) {
          this.handle = handle;
		  try {
	       // If this fails, referencedHandles is left empty and find searches only this
	       // class and java/lang.
	       referencedHandles = handle.referencedClassHandles();
		  } catch (ObjectTypeChangedException ehe) {
			  referencedHandles = new ClassHandle[0];
			  ehe.printStackTrace();
			  System.err.println( ehe.getMessage());
		  } 
       }

       public ExternalEntity find(QName className) {
           String name = libUnitName(className);
		   ClassHandle found = null;
	       
		   // Search order is the class itself, then its referenced handles, then the java/lang
		   // fallback.
		   if ( name.equals(handle.name()))
			   found = handle;
		   // find class handle in referencedClassHandles;
		   for ( int x = 0; x < referencedHandles.length && found == null; x++)
		   {
			   // Null entries in the referenced list are skipped.
			   if (referencedHandles[x] != null && name.equals(referencedHandles[x].name()))
				   found = referencedHandles[x];
		   }
		   // For example "java/lang/Object" is found in the system schema even when it is not
		   // referenced.
		   if ( found == null && name.startsWith("java/lang/"))
			   found = Handle.lookupClass(name, DbmsRealm.theSystemSchema);
           
		   return (found != null) ? new ExternalEntityClassHandle(found, className, forCompiler) : (ExternalEntity) null;
       }
       public ExternalEntity find(QName className,int kind) {
           ExternalEntity result = null;
           // Only kind 1 is searched; any other kind returns null.
           if ( kind == 1 )
              result = find(className);
           return result;
       }
       /**
        * Hashing and equality go by handle, so two finders for the same class compare equal.
        */
       public int hashCode() {
           return handle.hashCode();
       }
       public boolean equals(Object rhs) {
           if (rhs instanceof DbmsFinder)
			   return handle.equals(((DbmsFinder)rhs).handle);
           else 
		     return super.equals(rhs);
       }
   }
 
   class DbmsTopFinder extends ClassFinderBase implements ClassFinder {
       public ExternalEntity find(QName className) {
		   String name = libUnitName(className);
           // Every name goes through the outer interface's resolver.
           ClassHandle h = Handle.lookupClass(name, resolver);
           return (h != null) ? new ExternalEntityClassHandle(h,className,forCompiler) : (ExternalEntity) null;
       }
       public ExternalEntity find(QName className,int kind) {
           ExternalEntity result = null;
           if ( kind == 1 )
               result = find(className);
           return result;
       }

       public int hashCode() {
           return resolver.hashCode();
       }

       /**
        * Two top-level finders are equal when their resolvers are equal.
        */
       public boolean equals(Object rhs) {
           if (rhs instanceof DbmsTopFinder)
               return resolver.equals(((DbmsTopFinder)rhs).getResolver()); 
           else
               return super.equals(rhs);
       }

       Resolver getResolver() { return resolver; }
   }

}

/*
 * Command-line options for GenMissing, layered over optional default options. The class path and
 * file classifier are built lazily from the parsed options and cached, so later option changes do
 * not affect them. The destination defaults to missing.jar.
 */
package oracle.aurora.server.tools.loadjava;

import oracle.aurora.util.classfile.ClassPath;
import oracle.aurora.util.tools.Options;

class GenMissingOptions extends Options {

  ClassPath classPath;
  ClassifyFiles classifier;

  public GenMissingOptions(){
    this( (Options) null );
  }

  /**
   * A missing -classpath gives an empty class path, so lookFor then depends on the database alone.
   */
  ClassPath getClassPath(){
    if ( classPath == null ){
      String cpString = getString("-classpath");
      if ( cpString == null ){
		cpString = "";
      }
      classPath = new ClassPath( cpString );
    }
    return classPath;
  }

  ClassifyFiles getClassifier(){
    if ( classifier == null ){
      classifier = new ClassifyFiles( this );
    }
    return classifier;
  }

  String getDestination(){
    String d = getString("-destination");
    if ( d == null ){
      d = "missing.jar";
    }
    return d;
  }


  public GenMissingOptions( Options defaultOpt ){
    super( oneList,
           twoList,
           substList,
           expandList,
           defaultOpt );
  }


  /**
   * The option tables are null-terminated. -help and -debug sit apart from the options whose
   * values are read with getString.
   */
  static private final String[] oneList =
  { "-help", "-debug", null };

  static private final String[] twoList =
  { "-classpath", "-knownfile", "-destination", null };

  /**
   * Read as pairs, so -cp is treated as -classpath and -d as -destination.
   */
  static private final String[] substList =
  { "-cp", "-classpath", "-d", "-destination", null };

  static private final Object[] expandList =
  { null };



}

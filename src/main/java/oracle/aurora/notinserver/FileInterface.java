/*
 * Hosts the compiler over ordinary files: it parses command-line arguments into source entities
 * and settings, supplies a class finder over the class path, a log and an error reporter, and
 * chooses where outputs are written. Settings live in mutable fields read lazily; the ClassPath
 * object is rebuilt after any class-path change, while the log and reporter are each created once
 * on first use. Output goes beside its source unless -d set a destination directory, under which
 * package names become nested directories.
 */
package oracle.aurora.notinserver;

import java.io.File;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Vector;

import oracle.aurora.compiler.CompilerInterface;
import oracle.aurora.compiler.Destination;
import oracle.aurora.compiler.ErrorPosition;
import oracle.aurora.compiler.ErrorReporter;
import oracle.aurora.compiler.ExternalEntity;
import oracle.aurora.compiler.FinderFactory;
import oracle.aurora.compiler.MemoizedFinderFactory;
import oracle.aurora.compiler.QName;
import oracle.aurora.compiler.SimpleErrorReporter;
import oracle.aurora.compiler.TooManyErrorsException;

import oracle.aurora.util.classfile.ClassPath;

public class  FileInterface implements CompilerInterface {
  String		classPathString;
  String		destDirPrefix;
  PrintWriter		out;
  ClassPath		classPath;
  ErrorReporter		errorReporter;

  public FileInterface(String classPathString) {
    setClassPathString(classPathString);
  }

  /* Implementation of CompilerInterface methods. */

  public Writer getLog() {
    // An autoflushing writer on standard output, created once and then also used by the reporter.
    if (out == null) {
      out = new PrintWriter(System.out, true);
    }
    return out;
  }

  /**
   * Each call builds a new finder and wrapper over the class path as it stands now.
   */
  public FinderFactory getFinderFactory() {
    return new MemoizedFinderFactory(new FileFinder(getClassPath()));
  }

  public ErrorReporter getReporter() {
    if (errorReporter == null) {
      errorReporter = new SimpleErrorReporter (getLog());
    }
    return errorReporter;
  }

  /**
   * Kinds other than 0, 1 and 2 get no suffix.
   */
  public Destination getDestination(ExternalEntity source, QName what, int kind) {

    String suffix;
    if (kind == 0) suffix = ".java";
    else if (kind == 1) suffix = ".class";
    else if (kind == 2) suffix = ".properties";
    else suffix = "";

    return this.getDestination(source, what, suffix);
  }

  private Destination getDestination(ExternalEntity source, QName what, String suffix) {
    String dirPrefix;
    String filePrefix;

    // Without -d the file goes into the source's own directory under the flat name; a source path
    // with no separator leaves the directory prefix empty.
    if (destDirPrefix == null) {
      dirPrefix = source.getPath();
      int index = dirPrefix.lastIndexOf(File.separatorChar);
      if (index >= 0) {
	dirPrefix = dirPrefix.substring(0, index);
      } else {
	dirPrefix = "";
      }
      filePrefix = what.getFlatName();
    } else {
      // With -d the dotted name becomes nested directories, e.g. p.A becomes "p/A" on a '/'
      // system.
      dirPrefix = destDirPrefix;
      filePrefix = what.getName().replace('.', File.separatorChar);
    }
    // Each '|' left in the file part becomes '.', after package dots were already turned into
    // separators.
    filePrefix = filePrefix.replace('|', '.');
    
    Destination destination = new FileDestination(dirPrefix + File.separatorChar + filePrefix + suffix);
    return destination;
  }

  /**
   * A too-many-errors condition is ignored here so argument parsing can go on.
   */
  void report(int level, String msg) {
    try {
      getReporter().report(ErrorPosition.none(), level, msg);
    } catch (TooManyErrorsException ex) {
    }
  }

  /**
   * Consumes one argument, or an option with its value, starting at argc and returns the next
   * index, e.g. ["-d", "out", "A.java"] at 0 returns 2. Nothing is consumed for an unrecognized
   * argument, an option lacking its value, or a class name whose source is missing, so argc comes
   * back unchanged; -1 means -d named an unusable directory.
   */
  public int interpretArg(String[] argv, int argc, Vector sources) {
    if (argc >= argv.length) return argc;

    String arg = argv[argc];
    int remaining = argv.length - argc;
    int consume = 0;
    boolean ok = true;

    if (arg.endsWith(".java") || arg.endsWith(".sqlj")) {
      sources.addElement(new ExternalSourceFile(arg));
      consume = 1;
    }
    else if (arg.equals("-classpath") && remaining >= 2) {
      setClassPathString(argv[argc + 1]);
      consume = 2;
    }
    else if (arg.equals("-classpath+") && remaining >= 2) {
      // Appends to the current path; setClassPathString drops the built ClassPath so it is
      // rebuilt.
      setClassPathString(classPathString + File.pathSeparator + argv[argc + 1]);
      consume = 2;
    }
    else if (arg.equals("-d") && remaining >= 2 ) {
      ok = setDestDir(argv[argc + 1]);
      consume = 2;
    }
    else if (arg.length() > 0 && arg.charAt(0) != '-') {
      // see if this a fully qualified class name.
      arg = arg.replace(File.separatorChar, '.');
      // The argument was taken as a class name with separators turned into dots, so "p/A" becomes
      // p.A, and its kind 0 source is looked up on the class path.
      QName name = new QName(arg);

      ExternalEntity entity = getFinderFactory().finder(null).find(name, 0);

      if (entity != null) {
	sources.addElement(entity);
	consume = 1;
      }
      else {
	report(2, "could not find source for "+name);
      }
    }

    return ok ? argc + consume : -1;
  }

  public void close() {
    // Nothing for now.
  }

  /**
   * Turns '/' into the platform separator and drops one trailing separator; the prefix is stored
   * with a separator appended even when the directory is unusable, and false tells the caller to
   * stop.
   */
  boolean setDestDir(String destDirString) {
    destDirString = destDirString.replace('/', File.separatorChar);
    if (destDirString.endsWith(File.separator)) destDirString = 
      destDirString.substring(0, destDirString.length() - 1);

    File destDirFile = new File(destDirString);

    boolean ok = true;
    try {
      if (!destDirFile.exists()) {
	getReporter().report(ErrorPosition.none(), 2, destDirString + " does not exist");
	ok = false;
      } else if (!destDirFile.isDirectory()) {
	getReporter().report(ErrorPosition.none(), 2, destDirString + " is not a directory");
	ok = false;
      }
    } catch (oracle.aurora.compiler.TooManyErrorsException ex) {
    }

    destDirPrefix = destDirString + java.io.File.separator;
    return ok;
  }

  boolean setClassPathString(String classPathString) {
    // A null argument falls back to the JVM's java.class.path property, and clearing classPath
    // makes getClassPath rebuild it on next use.
    if (classPathString == null) classPathString = System.getProperty("java.class.path");
    this.classPathString = classPathString;
    classPath = null;
    return true;
  }

    ClassPath getClassPath() {
	if (classPath == null) {
	    classPath = new ClassPath(classPathString);
	}
	return classPath;
    }

}

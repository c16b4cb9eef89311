/*
 * Finds Java sources and class files on a class path by turning a qualified name into a relative
 * file name, ".java" for kind 0 and ".class" for kind 1. One instance serves as both the factory
 * and the finder, holding no state beyond the class path. When both forms exist, find(QName) picks
 * the newer one, preferring source on a tie. Package and class listing queries are not answered
 * and raise DontKnowException.
 */
package oracle.aurora.notinserver;

import java.io.File;

import oracle.aurora.compiler.ClassFinder;
import oracle.aurora.compiler.DontKnowException;
import oracle.aurora.compiler.ExternalEntity;
import oracle.aurora.compiler.FinderFactory;
import oracle.aurora.compiler.QName;

import oracle.aurora.util.classfile.ClassFile;
import oracle.aurora.util.classfile.ClassPath;

/**
 * This class finds classes.
 */
class FileFinder implements FinderFactory, ClassFinder {

  ClassPath classPath;
    
  FileFinder(ClassPath classPath) { 
    this.classPath = classPath; 
  }

  /* Implementation FinderFactory methods. */
  public ClassFinder finder(ExternalEntity source) {
    return this;
  }

  /* Implementation of ClassFinder methods. */

  public ExternalEntity find(QName className) {

    // Look for both source (kind 0) and class file (kind 1)

    ClassFile source = null;

    // Only top-level names search for source, so for an inner name only the class file is
    // considered.
    if (!className.isInner()) {
      source = findClassFile(className, 0);
    }
    ClassFile object = findClassFile(className, 1);
    int use;
    // E.g. source modified at 200 and class at 100 chooses source, equal times also choose source,
    // and with neither found use is 0 and the result stays null.
    if (object == null) use = 0;
    else if (source == null) use = 1;
    else if (source.lastModified() >= object.lastModified()) 
      use = 0;
    else use = 1;

    ExternalEntity result = null;

    if (use == 0 && source != null) {
      result = makeExternal(source, className, use);
    }
    else if (use == 1 && object != null) {
      result = makeExternal(object, className, use);
    }

    return result;
  }

  /**
   * Searches only the requested kind and returns null when that file is absent; an inner name with
   * kind 0 looks up the outermost class's source.
   */
  public ExternalEntity find(QName className, int kind) {
    ClassFile file = findClassFile(className, kind);
    return makeExternal(file, className, kind);
  }

  private ExternalEntity makeExternal(ClassFile file, QName name, int kind) {
    if (file == null) return null;

    ExternalEntity e = new ExternalClassFile(file, name, kind);
    return e;
  }

  private ClassFile findClassFile(QName className, int kind) {
    ClassFile result;
    result = classPath.getFile(makeFileName(className, kind));
    return result;
  }

  /**
   * E.g. package "p.q" with kind 0 gives "p/q/" plus the outermost class name plus ".java" on a
   * '/' system; an empty package adds no directory, and any other kind yields just the directory
   * part.
   */
  private String makeFileName(QName className, int kind) {
    String packagePart = className.getPackagePart();
    String classPart = "";
    String suffix = "";
    if (kind == 0) {
      suffix = ".java";
      classPart = className.getOutermost();
    } else if (kind == 1) {
      suffix = ".class";
      classPart = className.getFlatName();
    }

    if (!packagePart.equals("")) {
      packagePart = packagePart.replace('.', java.io.File.separatorChar) + java.io.File.separatorChar;
    }

    String fileName = packagePart + classPart + suffix;
    return fileName;
  }

    /**
     * Any source is accepted as a possible definer of any class.
     */
    public boolean isPotentialSource(ExternalEntity source, QName className) {
	return true;
    }

  public boolean packageExists(String packageName) throws DontKnowException {
    throw new DontKnowException("FileFinder.packageExists("+packageName+")");
  }

  public String[] getAllClasses(String packageName, int kind) throws DontKnowException {
    throw new DontKnowException("FileFinder.getAllClasses("+packageName+", "+kind+")");
  }

  public String[] getAllPackages(String packageName) throws DontKnowException {
    throw new DontKnowException("FileFinder.getAllPackages("+packageName+")");
  }

  public void close() {
   // Nothing to do.
  }
  
    public String toString() {
	return classPath.toString();
    }
}

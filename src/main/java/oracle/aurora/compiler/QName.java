package oracle.aurora.compiler;

/**
 * This class name represents any source with a fully qualified package name, including
 * the default package. The QName class emphasizes the separate
 * roles in a java class name:
 * an extenal package string that will be used
 * in the file system path,
 * an optional package part that qualifies a class package
 * and a list of one or more local class names, e.g.
 * Given a name foo.baa.Car.Wheels, the package is foo.baa,
 * and the class Car.Wheels describes the outer and nested classes of the
 * source. Because qualified names were not intended to be absolutely
 * resolved, the object actually stores an optional prefix and
 * a mandatory suffix, and from these derives the other names as they
 * are needed. Small names have full names and vice versa. A name
 * without a dot (or slash) is assumed to be a local, class name
 */

public class QName {
  String name;
  String pkg = null;
  String clazz = null;
  String className = null;
  String flat = null;
  String inFile;

  public QName(String name) {
    if (name==null)
      name = "";
    this.name = name;
  }

  /**
   * A package with no trailing dot gets one added. Dots in the class name become '$'. For example,
   * ("a.b", "C.D") gives "a.b.C$D".
   */
  public QName(String packageName, String className) {
    String packagePart;
    if (packageName==null || packageName.equals(""))
       packagePart = "";
    else {
       if (packageName.endsWith("."))
         packagePart = packageName;
       else
         packagePart = new StringBuffer().append(packageName).append(".").toString();
    }
    String classPart = className;
    if (classPart==null)
      classPart = "";
    classPart = classPart.replace('.', '$');
    this.name = new StringBuffer().append(packagePart).append(classPart).toString();
  }

  public String getPackagePart() {
    if (pkg == null) {
      // An index of 0 (a leading dot) still counts as no package.
      int ix = name.lastIndexOf('.');
      if (ix>0)
        pkg = name.substring(0, ix);
      else
        pkg = "";
    }
    return pkg;
  }

  /**
   * The class part is the flat name with '$' turned back into '.'. For example, "a.b.C$D" gives
   * "C.D".
   */
  public String getClassPart() {
    if (clazz == null) {
      clazz = getFlatName();
      clazz = clazz.replace('$', '.');
    }
    return clazz;
  }

  public String toString() {
    return name;
  }

  public String getFullName() {
    String p = getPackagePart();
    String c = getClassPart();
    // With an empty package the result is just the class part; with an empty class part it is just
    // the package.
    if (p.equals(""))
      return c;
    else if (c.equals(""))
      return p;
    else
      return new StringBuffer().append(p).append(".").append(c).toString();
  }

  public String getName() {
    return name;
  }
  
  public String getClassfileName() {
    if (inFile == null) {
      // The file path uses '/' for '.', while '$' in the name is kept.
      inFile = name.replace('.', '/');
    }
    return inFile;
  }
  
  public String getFlatName() {
    if (flat == null) {
      int ix = name.lastIndexOf('.');
      if (ix>0)
        flat = name.substring(ix+1);
      else
        flat = name;
    }
    return flat;
  }

  /** The main class -- this is the one whose name matches the file name */
  public String getOutermost() {
    // The outermost class is the class part cut at its first dot. For example, "C.D" gives "C".
    if (className == null) {
      className = getClassPart();
      // find first dot
      int x = className.indexOf('.');
      if (x>=0)
        className = className.substring(0, x);
    }
    return className;
  }

  /** True if this has an inner class name */
  public boolean isInner() {
    return getClassPart().indexOf('.')>=0;
  }

  /**
   * Identity depends on the raw name string only, so "a.b.C" and "a.b.C$D" stay distinct.
   */
  public int hashCode() {
      return name.hashCode();
  }
  public boolean equals(Object other) {
      return (other instanceof QName) && name.equals(((QName)other).name);
  }

    public static QName noName()
    {
	return new QName("<<noName>>");
    }
}

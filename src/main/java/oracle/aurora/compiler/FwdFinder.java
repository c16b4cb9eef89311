/*
 * Passes every ClassFinder call, close included, unchanged to farFinder, so a subclass overrides
 * only the calls it changes.
 */
package oracle.aurora.compiler;

/**
 * To simplify the definition of classfinders, they can be stacked:
 * this finder forwards every call to another finder.
 */
public class FwdFinder implements ClassFinder 
{
  /**
   * Set once by the constructor; subclasses such as MemoizedFinder call it directly.
   */
  protected ClassFinder farFinder;
  
  public FwdFinder(ClassFinder farFinder) {
    this.farFinder = farFinder;
  }
  
  public ExternalEntity find(QName name)  {
    return farFinder.find(name);
  }

  public ExternalEntity find(QName name, int kind)  {
    return farFinder.find(name, kind);
  }

  public boolean isPotentialSource(ExternalEntity source, QName className) throws DontKnowException  {
    return farFinder.isPotentialSource(source, className);
  }

  public boolean packageExists(String packageName) throws DontKnowException  {
    return farFinder.packageExists(packageName);
  }

  public String[] getAllClasses(String packageName, int kind) throws DontKnowException  {
    return farFinder.getAllClasses(packageName, kind);
  }

  public String[] getAllPackages(String packageName) throws DontKnowException  {
    return farFinder.getAllPackages(packageName);
  }
  
  public void close() {
    farFinder.close();
  }

  public int hashCode() {
      return farFinder.hashCode();
  }
  /**
   * Equal to itself, to another forwarder around an equal finder, or to anything the wrapped
   * finder counts as equal; hashCode uses farFinder's hash to stay consistent with this.
   */
  public boolean equals(Object rhs) {
      if (rhs==this)
	  return true;
      if (rhs instanceof FwdFinder && farFinder.equals(((FwdFinder)rhs).farFinder))
	  return true;
      return farFinder.equals(rhs);
  }
}

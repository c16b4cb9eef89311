/*
 * Dispatches a call to methods chosen by the classes of its arguments. Methods are registered with
 * addMethod. On a cache miss, computeEffectiveMethod(Object[]) selects the applicable methods,
 * sorts them, combines them through the overridable computeMethodCombination and
 * computeEffectiveMethod(MethodCombination), and stores the result in the discriminator. The
 * subclass must set the discriminator before any method is added, because addMethod flushes it.
 */
package oracle.aurora.ncomp.dynamic.dispatch;

import java.util.Stack;
import java.util.Vector;

public class GenericFunction {

  public void addMethod(DynamicMethod dm) {
    // Only prints a message; a bad method is still added.
    ensureMethod(dm);
    // Cached effective methods were built from the old method set, so they are dropped before that
    // set changes.
    flushCache();
    // A method with the same specializers is replaced, not kept next to the new one.
    removeDuplicate(dm);
    methods.addElement(dm);
  }

  //----------------------------------------------------------------------------
  /* computeEffectiveMethod for actual arguments */
  //----------------------------------------------------------------------------
  // Computes the effective method for the argument classes and caches it
  // in the discriminator.
  public DynamicMethod computeEffectiveMethod(Object[] args) {
    Class[] classes;
    classes = Utilities.argsToArgClasses(args);
    DynamicMethod[] methods = computeApplicableMethodsUsingClasses(classes);
    // The base noApplicableMethod throws NoApplicableMethodError, so sorting is reached only with
    // at least one method.
    if (methods == null || methods.length == 0) noApplicableMethod(args);
    // The return value is ignored; the order used is whatever quickSort leaves in methods itself.
    sortApplicableMethods(methods);
    MethodCombination mcomb = computeMethodCombination(methods);
    if (Utilities.verbose) Utilities.trace("mcomb: "+mcomb);
    DynamicMethod applicableMethod = computeEffectiveMethod(mcomb);
    if (Utilities.verbose) Utilities.trace("eff: "+applicableMethod);
    // Keyed by the argument classes, so a later call with the same classes hits the cache. The
    // base combination methods return null, which DiscriminatorTable.put rejects with
    // NullPointerException, so subclasses must override both.
    discriminator.encacheUsingClasses(classes, applicableMethod);
    return applicableMethod;
  }

  //----------------------------------------------------------------------------
  /* computeMethodCombination */
  //----------------------------------------------------------------------------
  public MethodCombination computeMethodCombination(DynamicMethod[] methods) {
    return null;
  }

  //----------------------------------------------------------------------------
  /* computeEffectiveMethod */
  //----------------------------------------------------------------------------
  public DynamicMethod computeEffectiveMethod(MethodCombination mcomb) {
    return null;
  }

  //----------------------------------------------------------------------------
  // Finds a method whose specializers are identical to the given ones.
  //----------------------------------------------------------------------------
  public DynamicMethod findMethod(int kind, Class[] specializers) {
    int max = methods.size(); 
    for (int i = 0; i < max; i += 1) {
      DynamicMethod mthdaux = (DynamicMethod) methods.elementAt(i);
      Class[] specializersaux = mthdaux.getSpecializers();
      int j;
      int maxj = specializersaux.length; 
      // Compares by identity only over the stored method's specializer count and returns the first
      // match in registration order; the given array must be at least that long.
      for (j = 0; j < maxj; j += 1) {
	if (!(specializers[j] == specializersaux[j])) break;
      }
      if (j == maxj) {
	return mthdaux;
      }
    }
    return null;
  }

  //----------------------------------------------------------------------------
  /* removeDuplicate */
  //----------------------------------------------------------------------------
  protected void removeDuplicate(DynamicMethod jdmthd) {
    removeEqualMethod(jdmthd);
  }

  //----------------------------------------------------------------------------
  /* Ensuring it is a reasonable method */
  //----------------------------------------------------------------------------
  protected void ensureMethod(DynamicMethod dm) {
    if (dm == null || dm.getSpecializers() == null) {
      System.out.println("Bad method: "+dm);
    }
  }

  //----------------------------------------------------------------------------
  /* flushCache */
  //----------------------------------------------------------------------------
  protected void flushCache() {
    if (!discriminator.cacheIsEmpty()) {
      discriminator.flushCache();
    }
  }

  //----------------------------------------------------------------------------
  /* Error */
  //----------------------------------------------------------------------------
  protected void noApplicableMethod(Object[] args) {
    throw new NoApplicableMethodError(this, args);
  }
  //----------------------------------------------------------------------------
  protected Vector methods = new Vector();
  /**
   * Read by flushCache and computeEffectiveMethod, so it must be non-null before addMethod or
   * dispatch.
   */
  protected Discriminator discriminator; // set by subclasses



  //----------------------------------------------------------------------------
  /* removeMethod */
  //----------------------------------------------------------------------------
  protected void removeMethod(DynamicMethod dm) {
    // Vector.indexOf matches by equals, and only the first occurrence is removed.
    int pos = methods.indexOf(dm);
    if (pos >= 0) {
      methods.removeElementAt(pos);
    }
  }

  //----------------------------------------------------------------------------
  // Using it through removeDuplicate
  //----------------------------------------------------------------------------
  protected void removeEqualMethod(DynamicMethod dm) {
    DynamicMethod dmCompound = findMethod(dm.kind, dm.getSpecializers());
    if (dmCompound != null) {
      removeMethod(dmCompound);
    }
  }

  //----------------------------------------------------------------------------
  /* computeApplicableMethodsUsingClasses */
  //----------------------------------------------------------------------------
  protected DynamicMethod[] computeApplicableMethodsUsingClasses(Class[] classes) {
    Stack applicableMethods = new Stack();
    int max = methods.size(); 

    for (int i = 0; i < max; i += 1) {
      DynamicMethod mthdaux = (DynamicMethod) methods.elementAt(i);
      Class[] specializers = mthdaux.getSpecializers();
      int j;
      int maxj = specializers.length; 
      for (j = 0; j < maxj; j += 1) {
	// A method applies when every argument class passes Utilities.isSubclassOf against the
	// specializer at the same position; classes must be at least as long as each method's
	// specializers.
	if (!Utilities.isSubclassOf(classes[j], specializers[j])) break;
      }
      if (j == maxj) {
	applicableMethods.push(mthdaux);
      }
    }
    // Applicable methods keep registration order; when none applies, the result is an empty array,
    // not null.
    DynamicMethod resauxs[] = new DynamicMethod[applicableMethods.size()];
    applicableMethods.copyInto(resauxs);
    return resauxs;
  }
  //----------------------------------------------------------------------------
  static DynamicMethod[] sortApplicableMethods(DynamicMethod[] methods) {
    // Relies on Utilities.quickSort rearranging the given array itself.
    Utilities.quickSort(methods);
    return methods;
  }

}

/*
 * A method of a generic function, described by one specializer class per argument position and a
 * kind flag. GenericFunction uses the specializers to test applicability, to find duplicates and
 * to order methods from more to less specific.
 */
package oracle.aurora.ncomp.dynamic.dispatch;

public abstract class DynamicMethod {
  static int CALLS_NEXT_METHOD = 1;
  /**
   * Compared with CALLS_NEXT_METHOD by callsNextMethod; it defaults to 0.
   */
  int kind;
  private Class[] specializers;

  boolean callsNextMethod() {
    return kind == CALLS_NEXT_METHOD;
  }

  //----------------------------------------------------------------------------
  /* Setting the class specializers */
  //----------------------------------------------------------------------------
  // Specializers are only set if every class name resolves.
  public void setSpecializers(String[] specializersNames) {
    // Declared outside the try so the catch can name the entry that failed.
    int i = 0;

    try {
      Class[] specializersAux = new Class[specializersNames.length];

      for (; i < specializersNames.length; i += 1) {
	specializersAux[i] = Class.forName(specializersNames[i]);
      }
      // Reached only after every name has resolved, so a failure leaves the earlier specializers
      // as they were.
      setSpecializers(specializersAux);
    } catch (Exception e) {
      System.out.println("Bad specializer class name: "+specializersNames[i]);
    }
  }
  //----------------------------------------------------------------------------
  public void setSpecializers(Class[] specializers__) {
    specializers = specializers__;
  }

  public Class[] getSpecializers() {
    return specializers;
  }

  //----------------------------------------------------------------------------
  /* Ordering */
  //----------------------------------------------------------------------------
  public int compareTo(DynamicMethod dm) {
    return compareLexicograficallyUsingSpecializerPresedenceOrder(this, dm);
  }

  //----------------------------------------------------------------------------
  static int MORE_SPECIFIC = -1;
  static int EQUAL = 0;
  static int LESS_SPECIFIC = 1;

  static int compareLexicograficallyUsingSpecializerPresedenceOrder(DynamicMethod dm1, DynamicMethod dm2) {
    // The arity comes from dm1, so dm2 must have at least as many specializers.
    int arity = dm1.specializers.length;
    int i;

    for (i = 0; i < arity; i += 1) {
      if (!(dm1.specializers[i] == dm2.specializers[i])) break;
    }
    // Example: {Statement, Expression} against {Statement, Object} stops at position 1. If
    // Utilities.isSubclassOf reports Expression under Object, the result is MORE_SPECIFIC; any
    // other pair, unrelated classes included, gives LESS_SPECIFIC.
    if (i == arity) {
      return EQUAL;
    } else if (Utilities.isSubclassOf(dm1.specializers[i], dm2.specializers[i])) {
      return MORE_SPECIFIC;
    } else {
      return LESS_SPECIFIC;
    }
  }

  //----------------------------------------------------------------------------
  /* Call Closure using Call-Next-Method */
  //----------------------------------------------------------------------------
  DynamicMethod makeCallClosureWithNextCall(DynamicMethod[] methods, int pos) {
    // The base method ignores methods and pos and returns itself.
    return this;
  }
  //----------------------------------------------------------------------------
  /* toString */
  //----------------------------------------------------------------------------
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("{"+getClass().getName());
    toString_Attributes(buffer);
    buffer.append("}");
    return buffer.toString();
  }
  //----------------------------------------------------------------------------
  public void toString_Attributes(StringBuffer buffaux) {
    buffaux.append(" kind="+kind);
    buffaux.append(" {");
    // Needs specializers to be set. Output looks like " kind=0 {java.lang.Object}".
    int max = specializers.length; 
    for (int i = 0; i < max; i += 1) {
      if (i > 0) {
	buffaux.append(", ");
      }
      buffaux.append(specializers[i].getName());
    }
    buffaux.append("}");
  }
}

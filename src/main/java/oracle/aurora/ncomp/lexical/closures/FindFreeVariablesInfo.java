/*
 * Per-name record of a possible free variable. count starts at one use, and isLvalue is set if any
 * use assigns the name. isLocal and type stay unset until the closure-definition walker resolves
 * the name.
 */
package oracle.aurora.ncomp.lexical.closures;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;

class FindFreeVariablesInfo {
  Identifier id;
  Type type;
  int count;
  boolean isLvalue;
  boolean isLocal;

  FindFreeVariablesInfo(Identifier id, boolean isLvalue) {
    this.count = 1;
    this.isLvalue = false;
    this.isLocal = false;
    this.id = id;
    this.isLvalue = isLvalue;
  }

  /**
    * String output for display
    */
  public String toString() {
    return "{FreeInfo: id=" + id + " count=" + count + " isLvalue=" + isLvalue + " isLocal=" + isLocal + " type=" + type + " }";
  }
}

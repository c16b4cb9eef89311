/*
 * Hands out closure class names that stay unique across calls. Each name is the current class
 * name, an underscore and the closure name, with a numeric suffix added on a clash. Every issued
 * name is kept in one static table that is never cleared.
 */
package oracle.aurora.ncomp.lexical.closures;

import java.util.Hashtable;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.javac.RebindingBatchParser;
import oracle.aurora.ncomp.javac.SourceField;

/**
  * Generates unique names for the classes of closures,
  * based on the class currently being parsed
  */

class ClosureNameGenerator {

  private static Hashtable hashtable = null;

  public static Hashtable getHashtable () {
    if (hashtable == null)
      hashtable = computeHashtable();
    return hashtable;
  }

  private static Hashtable computeHashtable() {
    return new Hashtable();
  }

  static Identifier getName(RebindingBatchParser parser, SourceField sf, Identifier name) {
    Identifier uniqueName, baseName;
    String count = "";
    baseName = Identifier.lookup(count +  "" + parser.getCurrentClass().getName().getName() + "_" + name);
    uniqueName = baseName;
    int ncount = 1;
    // Example: class Foo and closure bar give Foo_bar, then Foo_bar_1, then Foo_bar_2 on repeated
    // calls.
    while (getHashtable().get(uniqueName) != null) {
      uniqueName = Identifier.lookup(count + "" + baseName + "_" + ncount);
      ncount ++;
    }
    getHashtable().put(uniqueName, uniqueName);
    return uniqueName;
  }
}

package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.java.Identifier;

public
class Variable extends Identifier {

  //------------------------------------------------------------------------

  public Variable (String name) {
    super (name);
    baseName = name;
  }

  //------------------------------------------------------------------------

  /** The public name: the identifier looked up by the current name.
   */
  public Identifier publicName() {
    return lookup (toString());
  }

  private String baseName;
  private static int suffix;

  /** Make this variable distinct from all other instances of the variable
   *  by appending a new numeric suffix to the base name.
   */
  public void changeName() {
    suffix++;
    name = baseName + "_" + suffix;
  }

  //------------------------------------------------------------------------

  static int instanceCount = 0;

  public static Variable makeNew (String init) {
    instanceCount += 1;
    return new Variable (init);
  }

  public static int getInstanceCount() {
    return instanceCount;
  }

  //------------------------------------------------------------------------
}

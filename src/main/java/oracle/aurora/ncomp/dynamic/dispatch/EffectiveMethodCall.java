/*
 * A pending call of an effective method: a subclass stores the actual arguments, and invoke
 * applies one given DynamicMethod to them. The combination is kept for subclasses and for
 * toString.
 */
package oracle.aurora.ncomp.dynamic.dispatch;

public abstract class EffectiveMethodCall {
  MethodCombination mcomb;

  public EffectiveMethodCall(MethodCombination mcomb) {
    this.mcomb = mcomb;
  }

  /**
   * Implementations cast dmthd to their own method type before calling it.
   */
  public abstract void invoke(DynamicMethod dmthd);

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
    buffaux.append(" "+mcomb);
  }
}

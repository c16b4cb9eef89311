package oracle.aurora.ncomp.jvmc;

/**
 * A shift of an int by the int on top of the stack. The macros of the target forms tell left,
 * right and unsigned right shifts apart.
 */
class Shift extends Binary {

  /**
   * True for the unsigned right shifts (iushr, lushr).
   */
  boolean isUnsigned;

  Shift(int op, int pop, String pushType, String name, boolean isUnsigned,
        InstructionTargetForm form) {
    super(op, pop, pushType, name, form);
    this.isUnsigned = isUnsigned;
  }

  public String toString() {
    return super.toString() + (isUnsigned ? " unsigned" : "");
  }
}

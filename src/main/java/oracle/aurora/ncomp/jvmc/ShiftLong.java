package oracle.aurora.ncomp.jvmc;

/**
 * A shift of a long, which takes two stack slots, by an int: the operands take three slots.
 */
class ShiftLong extends Shift {

  ShiftLong(int op, int pop, String pushType, String name, boolean isUnsigned,
            InstructionTargetForm form) {
    super(op, pop, pushType, name, isUnsigned, form);
  }
}

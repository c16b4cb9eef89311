package oracle.aurora.ncomp.jvmc;

/**
 * Field descriptors of the class file format as values on the operand stack.
 */
class JVMFieldDescriptor {

  /**
   * The stack type of a value whose descriptor starts with c, in the letters the flow states
   * use: "i" for int and the types narrower than int, "f", "xl" and "xd" for the two-slot long
   * and double, "a" for references; void ('V') pushes nothing and gives "".
   */
  static String toValueType(char c) {
    switch (c) {
    case 'Z': case 'B': case 'C': case 'S': case 'I':
      return "i";
    case 'J':
      return "xl";
    case 'F':
      return "f";
    case 'D':
      return "xd";
    case 'V':
      return "";
    case 'L': case '[':
      return "a";
    default:
      Utilities.error("bad field descriptor: " + c);
      return "a";
    }
  }
}

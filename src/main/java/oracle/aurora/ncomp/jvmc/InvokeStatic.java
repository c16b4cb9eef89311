package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.Identifier;

/**
 * invokestatic: a class method, called without a receiver.
 */
class InvokeStatic extends InvokeVirtual {

  InvokeStatic() {
    super(184, 3, "invokestatic");
  }

  boolean isStatic() {
    return true;
  }

  Identifier callMacroName(InstructionFlow flow) {
    return Utilities.methodCallStatic(flow, index);
  }
}

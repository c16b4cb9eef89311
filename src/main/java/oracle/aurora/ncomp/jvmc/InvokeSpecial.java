package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.Identifier;

/**
 * invokespecial: constructors, private methods and super calls, called without dispatch.
 */
class InvokeSpecial extends InvokeVirtual {

  InvokeSpecial() {
    super(183, 3, "invokespecial");
  }

  Identifier callMacroName(InstructionFlow flow) {
    return Utilities.methodCallSpecial(flow, index);
  }
}

package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.Identifier;

/**
 * invokeinterface: a method of an interface, dispatched on the receiver. Its operands are the
 * method's index, the count of argument slots and a zero byte.
 */
class InvokeInterface extends InvokeVirtual {

  InvokeInterface() {
    super(185, 5, "invokeinterface");
  }

  Identifier callMacroName(InstructionFlow flow) {
    return Utilities.methodCallInterface(flow, index);
  }
}

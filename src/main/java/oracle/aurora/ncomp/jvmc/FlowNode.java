/*
 * Instruction placeholder that uses the shared "FlowNode" pseudo-opcode.
 */
package oracle.aurora.ncomp.jvmc;

class FlowNode extends Instruction {

    FlowNode() {
	opcode = flowNodeOpcode;
    }

    protected static Opcode flowNodeOpcode = new Opcode(0,"FlowNode",OpcodeSignature.make(0,""),1);

}

/*
 * A single-method callback that takes a starting instruction and an end bound and returns an
 * Instruction.
 */
package oracle.aurora.ncomp.jvmc;

interface InstructionFlowWalker {
    Instruction run(Instruction inst, Instruction afterLastInst);
}

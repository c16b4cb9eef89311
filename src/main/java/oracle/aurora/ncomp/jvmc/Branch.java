package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.Constants;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.tree.IntExpression;

//-----------------------------------------------------------------------------
//    
//    Parsed byte code branch operator
//    
//-----------------------------------------------------------------------------
class Branch extends Instruction
{
    /**
     * Holds a JumpTarget with the raw offset after extract(), and the bound target instruction
     * after walk().
     */
    Instruction where;

    Branch()
    {
    }

    Branch(int o, String s, InstructionTargetForm form)
    {
	// Branches are three bytes long: the opcode plus a signed 16-bit offset read by extract().
	opcode = new Opcode(o, s, OpcodeSignature.make(1, ""), 3, form, form.getOpName());
    }
    Branch(int o, String s, Identifier id, int opc)
    {
	this(o, s, new ExpressionInstructionTargetForm(id, 3, Constants.opNames[opc]));
    }

    // definitions do not propagate automatically across a branch
    protected FlowState evalPropagateValuesOut(DataFlowWalker errwalk)
    {
	return (out.replicateStopDefinitionPropagation());
    }

    // the target is kept as a raw offset until the real
    // instruction is bound in walk()
    Instruction extract(ByteCode code)
    {
	super.extract(code);
	where = new JumpTarget(code.sb2());
	return this;
    }

    // replace the jump target with the real target instruction
	void walk(InstructionFlowWalker errwalk)
    {
      where = errwalk.run(where, this);
    }

    public String toString()
    {
        return super.toString() + " " +
                where.makeLabelName();
    }

    protected void mockC_primary(InstructionFlow flow)
    {
      // The separator is printed only when the branch pops operands, so that the label follows
      // them in the argument list.
      System.out.print((this.opcode.getPop() > 0 ? ", " : "") + 
		   where.makeLabelName());
    }

    // the branch adds a single zero operand after the collected temps
    protected void addOperands(CodeGenerator codeGenerator, ExpressionStack as)
    {
	as.push(IntExpression.zero);
    }

    public void inflate(CodeGenerator codeGenerator)
    {
	int instno = in.height();
	// The value of ntem and nuba is not used below.
	int ntem = opcode.getPush() > 0 ? 1 : 0;
        int nb1 = arity();
	int nuba = instno - nb1;

	// Collects the nb1 operands the branch consumes into a stack, then adds the trailing zero
	// before emitting the macro call.
	ExpressionStack stack = Instruction.requiredOperandsContextArg(nb1);
	collectTemps(nb1, codeGenerator, stack);
        addOperands(codeGenerator, stack);
	codeGenerator.inflateInstructionBranch(opcode.getMacroName(),
			                     stack.toArray(),
			                     codeGenerator.makeArgument(where.makeLabelName()),
                                             where.getPC());
    }

}

/*
 * Models the checkcast instruction (opcode 0xc0) for code generation, extending the inherited
 * operand list with a class inline-cache slot and a named argument.
 */
package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.tree.Syntax;

class CheckCast extends ClassMethod {
    protected String lvalueName(CodeGenerator cg) {
	return null;
    }

    CheckCast() {
	super(0xc0,1,"a","checkcast");
    }

    protected void addOperands(CodeGenerator cg,ExpressionStack operands) {
	super.addOperands(cg,operands);
	// Each call allocates a new class cache slot in the enclosing class.
	operands.push(Syntax.make(cg.getFlow().getMethod().getTranslatedClass().getInlineCache().allocateClassIC()));
	operands.push(cg.makeArgument(Instruction.lvalueName(this,cg)));
    }
}

/*
 * Handles newarray, 0xbc. extract reads the one-byte element type code, data flow marks the pushed
 * array, and code generation passes that code as a literal argument.
 */
package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.tree.Syntax;

class NewPrimitiveArray extends Instruction {
    
    NewPrimitiveArray() {
        this.opcode = new Opcode(0xbc, "newarray",
                                 OpcodeSignature.make(1, "a"), 2);
    }
    
    FlowState eval(DataFlowWalker out){
        super.eval(out);
        this.out.propagateNewAttributes(this.in.height() - this.arity());
        return this.out;
    }
    
    int type;
    
    Instruction extract(ByteCode code){
        super.extract(code);
        // The raw type code is kept unmapped, and mockC_primary prints it as is.
        this.type = code.ub1();
        return this;
    }
    
    protected void mockC_primary(InstructionFlow flow){
        System.out.print((this.opcode.getPop() > 0) ? ", " : "");
        System.out.print(this.type);
    }
    
    protected void addOperands(CodeGenerator code, ExpressionStack args){
        // The type code goes into the call as the number itself, with no class macro.
        args.push(Syntax.make(this.type));
    }
}

/*
 * Handles anewarray, 0xbd. extract reads a two-byte class index, data flow pops dimensions counts
 * and pushes one reference, and code generation passes the class macro name for that index.
 * dimensions is 1 here; NewMultiArray sets it from the bytecode.
 */
package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.javac.ExpressionStack;

class NewObjectArray extends Instruction {
    
    NewObjectArray() {
        this.opcode = new Opcode(0xbd, "anewarray",
                                 OpcodeSignature.make(1, "a"), 3);
        this.dimensions = 1;
    }
    
    FlowState eval(DataFlowWalker out){
        super.eval(out);
        this.out.propagateNewAttributes(this.in.height() - this.arity());
        return this.out;
    }
    
    int index, dimensions;
    
    Instruction extract(ByteCode code){
        super.extract(code);
        this.index = code.ub2();
        return this;
    }
    
    protected void evalPopAndPush(DataFlowWalker walker){
        /* Pop dimensions, then push result. */
        out.pop(this.dimensions);
        out.push("a");
    }
    
    protected int arity(){
        return this.dimensions;
    }
    
    protected void mockC_primary(InstructionFlow flow){
        // A comma is printed only when the opcode pops operands, followed by the class macro name
        // and the raw index.
        System.out.print((this.opcode.getPop() > 0) ? ", " : "");
        System.out.print(Utilities.classMacroName(flow, this.index)
                + ", " + this.index);
    }
    
    protected void addOperands(CodeGenerator code, ExpressionStack args){
        args.push(code.makeArgument(Utilities.classMacroName(code.getFlow(), this.index)));
    }
}

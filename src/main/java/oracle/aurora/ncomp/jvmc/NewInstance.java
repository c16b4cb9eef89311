/*
 * Models the new bytecode, 0xbb. After data-flow evaluation it marks the result slot. Code
 * generation emits one void runtime call whose arguments are the ClassMethod operands, the
 * instantiable-class cache macro, the result temporary and the type name jtc_object.
 */
package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.tree.Expression;

class NewInstance extends ClassMethod {
    
    FlowState eval(DataFlowWalker out){
        super.eval(out);
        // in.height() - arity() is the stack position the result takes once the operands are
        // popped.
        this.out.propagateNewAttributes(this.in.height() - this.arity());
        return this.out;
    }
    
    static Identifier resultTypeName = Identifier.lookup("jtc_object");
    
    NewInstance() {
        super(0xbb, 0, "a", "new");
    }
    
    protected void addOperands(CodeGenerator code, ExpressionStack args){
        super.addOperands(code, args);
        // The pushes follow the call's argument order, so reordering them reorders the generated
        // call's parameters.
        args.push(code.makeArgument
                  (Utilities.classMacroNameForInstantiatableCache
                          (code.getFlow(), this.classIndex)));
        args
            .push(code.makeResult
                  (this.out.lvalueTempLocName
                          (this, this.in.height() - this.arity(), code.getFlow())))
            .push(code.makeArgument(resultTypeName));
    }
    
    public void inflate(CodeGenerator code){
        Expression[] args = this.inflateArguments(code);
        code.inflateVoidCallStatement(this.operatorName(code), args);
    }    // inflate
}

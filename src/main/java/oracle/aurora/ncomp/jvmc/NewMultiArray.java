/*
 * Handles multianewarray, 0xc5, by reusing NewObjectArray. It reads the dimension count from the
 * bytecode, which sets how many counts are popped and picks the runtime macro, e.g.
 * MAKE_MULTIARRAY_2.
 */
package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.runtime.JTCRuntime;

class NewMultiArray extends NewObjectArray {
    
    protected Identifier operatorName(CodeGenerator code){
        return JTCRuntime.make("MAKE_MULTIARRAY_" + this.dimensions);
    }
    
    Instruction extract(ByteCode code){
        super.extract(code);
        // Read after super.extract, which consumes the two-byte class index that precedes this
        // byte.
        this.dimensions = code.ub1();
        return this;
    }
    
    NewMultiArray() {
        this.opcode = new Opcode(0xc5, "multianewarray",
                                 OpcodeSignature.make(0, "a"), 4);
    }
}

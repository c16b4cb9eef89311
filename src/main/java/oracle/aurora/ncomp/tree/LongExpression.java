/*
 * Represents a long literal: it is long-typed, boxes its value for getValue, loads it with ldc2_w
 * from a Long constant, and prints it with an L suffix, so 5 prints as 5L.
 */
package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.asm.Assembler;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.SourcePrintStream;

/** Long literal
 *
 */
public class LongExpression extends ConstantExpression {
    long value;
    
    public LongExpression(int where, long value) {
        super(LONGVAL, where, Type.tLong);
        this.value = value;
    }
    
    public Object getValue() {
        return new Long(value);
    }
    
    public long longValue() {
        return value;
    }
    
    /**
     * The int is widened to long before the comparison, so equals(0) holds only for 0L.
     */
    public boolean equals(int i) {
        return value == (long)i;
    }
    
    public boolean equalsDefault() {
        return value == 0;
    }
    
    public void codeValue(Environment env, Context ctx, Assembler asm) {
        asm.add(where, opc_ldc2_w, new Long(value));
    }
    
    public void print(SourcePrintStream out) {
        out.print(value + "L");
    }
    
   public static LongExpression zero = new LongExpression(0, 0);
}

package oracle.aurora.ncomp.asm;

import java.io.DataOutputStream;
import java.io.IOException;

import oracle.aurora.ncomp.java.Environment;

/*
 *
 * A Integer, Float, Double, or Long constant. 
 * (String is handled specially)
 *
 */

final 
class NumberConstantData extends ConstantPoolData {
    Number num;

    NumberConstantData(ConstantPool tab, Number num) {
	this.num = num;
    }

    void write(Environment env, DataOutputStream out, ConstantPool tab) throws IOException {
	// Any other Number subclass falls through with nothing written, not even a tag.
	if (num instanceof Integer)  {
	    out.writeByte(3);	// CONSTANT_Integer
	    out.writeInt(num.intValue());
	} else if (num instanceof Long) {
	    // A Long or Double entry takes two pool slots, so the next index has to skip one.
	    out.writeByte(5);	// CONSTANT_Long
	    out.writeLong(num.longValue());
	} else if (num instanceof Float) {
	    out.writeByte(4);	// CONSTANT_Float
	    out.writeFloat(num.floatValue());
	} else if (num instanceof Double) {
	    out.writeByte(6);	// CONSTANT_Double
	    out.writeDouble(num.doubleValue());
	}
    }
 
    int order() {
        // Single-width numbers take order 0 and the two-slot kinds take order 3, so wide entries
        // sort after narrow ones.
        return (width() == 1) ? 0 : 3; // sort doubles and longs after single-width numbers
    }

    /**
     * Get the width of the constant in pool slots.
     * (for sorting purposes).
     */
    int width() {
	// Only Long and Double are two slots wide; every other kind counts as one.
	return ((num instanceof Long) || (num instanceof Double)) ? 2 : 1;
    }
}

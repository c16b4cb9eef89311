package oracle.aurora.ncomp.asm;

import java.io.DataOutputStream;
import java.io.IOException;

import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.tree.StringExpression;

/*
 *
 * A string literal constant.  It is written out as a reference
 * to the pool entry holding the string's value.
 *
 */


final 
class StringExpressionConstantData extends ConstantPoolData {
    StringExpression str;

    /**
     * The Utf8 value is put into the pool now, since write() needs its index.
     */
    StringExpressionConstantData(ConstantPool tab, StringExpression str) {
	this.str = str;
	tab.put(str.getValue());
    }

    void write(Environment env, DataOutputStream out, ConstantPool tab) throws IOException {
	// Tag 8 is followed by the pool index of the Utf8 entry that holds the text.
	out.writeByte(8);	// CONSTANT_String
	out.writeShort(tab.index(str.getValue()));
    }

    int order() {
	return 0;
    }

    public String toString() {
	return "StringExpressionConstantData["+str.getValue()+"]="+str.getValue().hashCode();
    }
}

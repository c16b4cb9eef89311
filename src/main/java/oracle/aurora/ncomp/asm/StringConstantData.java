package oracle.aurora.ncomp.asm;

import java.io.DataOutputStream;
import java.io.IOException;

import oracle.aurora.ncomp.java.Environment;

/*
 *
 * A string constant.  These are written out using writeUTF()
 * where as other constants are handled in NumberConstantData.
 *
 */


final 
class StringConstantData extends ConstantPoolData {
    String str;

    StringConstantData(ConstantPool tab, String str) {
	this.str = str;
    }

    void write(Environment env, DataOutputStream out, ConstantPool tab) throws IOException {
	out.writeByte(1);	// CONSTANT_Utf8
	// writeUTF writes a two-byte length and modified UTF-8, so an encoding longer than 65535 bytes
	// throws UTFDataFormatException.
	out.writeUTF(str);
    }

    int order() {
	// At order 4 these Utf8 entries sort after every other kind of constant.
	return 4;
    }

    public String toString() {
	return "StringConstantData["+str+"]="+str.hashCode();
    }
}

/*
 * Builds a CONSTANT_NameAndType pool entry from a field's name and its type signature, and hands
 * both strings to the pool as soon as it is constructed.
 */
package oracle.aurora.ncomp.asm;

import java.io.DataOutputStream;
import java.io.IOException;

import oracle.aurora.ncomp.java.Environment;

/*
 *
 * A NameAndType constant for CONSTANT_NameAndType.
 *
 */

final 
class NameAndTypeConstantData extends ConstantPoolData {
    String name;
    String type;

    NameAndTypeConstantData(ConstantPool tab, NameAndTypeData n) {
	name	= n.field.getName().toString();
	type	= n.field.getType().getTypeSignature();

	// Both strings must already be in the pool when write runs, because write asks tab.index for
	// them.
	tab.put(name);
	tab.put(type);
    }

    void write(Environment env, DataOutputStream out, ConstantPool tab) throws IOException {
	out.writeByte(12);	// CONSTANT_NameAndType
	out.writeShort(tab.index(name));
	out.writeShort(tab.index(type));
    }

    int order() {
	return 3;
    }
}

/*
 * Wraps a field definition as a key that compares by the field's name and type only, so two fields
 * with equal names and equal types are equal keys.
 */
package oracle.aurora.ncomp.asm;

import oracle.aurora.ncomp.java.FieldDefinition;

/*
 *
 * A name and type constant for a ConstantVariable or a ConstantMember.
 *
 */

final class NameAndTypeData {
    FieldDefinition field;

    NameAndTypeData(FieldDefinition field) {
	this.field = field;
    }

    public int hashCode() {
	// Multiplying the name hash by the type hash uses only the two parts that equals compares, so
	// equal keys always get equal hash codes.
	return field.getName().hashCode() * field.getType().hashCode();
    }

    public boolean equals(Object obj) {
	if (obj != null && obj instanceof NameAndTypeData) {
	    NameAndTypeData nt = (NameAndTypeData)obj;
	    return field.getName().equals(nt.field.getName())
		&& field.getType().equals(nt.field.getType());
	}
	return false;
    }

    public String toString() {
        return "%%"+field.toString()+"%%";
    }
}

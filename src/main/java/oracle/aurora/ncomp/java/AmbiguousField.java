package oracle.aurora.ncomp.java;

/**
 * A name matches fields of two classes or interfaces.
 */

public
class AmbiguousField extends Exception {
    public FieldDefinition field1;
    public FieldDefinition field2;

    public AmbiguousField(FieldDefinition field1, FieldDefinition field2) {
	super(field1.getName() + " and " + field2.getName());
	this.field1 = field1;
	this.field2 = field2;
    }
}

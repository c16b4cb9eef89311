package oracle.aurora.ncomp.java;

/**
 * The formal parameters of a method: their names and types.
 */

public
class ParameterList {
    Identifier names[];
    Type types[];

    public ParameterList(Identifier names[], Type types[]) {
	this.names = names;
	this.types = types;
    }

    public Identifier[] getNames() {
	return names;
    }

    public Type[] getTypes() {
	return types;
    }
}

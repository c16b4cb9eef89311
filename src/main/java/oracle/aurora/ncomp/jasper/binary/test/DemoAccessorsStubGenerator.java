/*
 * Driver variant that builds the accessor-wrapper class and names it after the class base name
 * plus "Accessor", so Foo becomes FooAccessor.
 */
package oracle.aurora.ncomp.jasper.binary.test;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.tree.Syntax;

class
DemoAccessorsStubGenerator extends DemoStubGeneratorDriver {
    DemoAccessorsStubGenerator(DemoStubGenerator g) {
	super(g);
    }
    Syntax build() {
	return new DemoAccessorsStubBuilder().build(this);
    }

protected Identifier computeStubName() {
	return Identifier.lookup(""+classBaseName()+"Accessor");
}
}

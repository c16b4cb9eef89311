/*
 * Driver variant that builds the C source stub and gives it the ".c" file extension.
 */
package oracle.aurora.ncomp.jasper.binary.test;

import oracle.aurora.ncomp.tree.Syntax;

class
DemoCStubGenerator extends DemoStubGeneratorDriver {
    DemoCStubGenerator(DemoStubGenerator g) {
	super(g);
    }
    Syntax build() {
	return new DemoCStubBuilder().build(this);
    }
String fileExtension() {
	return ".c";
}
}

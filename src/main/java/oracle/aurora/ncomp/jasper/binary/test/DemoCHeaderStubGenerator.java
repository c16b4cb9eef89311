/*
 * Driver variant that builds the C header stub and gives it the ".h" file extension.
 */
package oracle.aurora.ncomp.jasper.binary.test;

import oracle.aurora.ncomp.tree.Syntax;

class
DemoCHeaderStubGenerator extends DemoStubGeneratorDriver {
    DemoCHeaderStubGenerator(DemoStubGenerator g) {
	super(g);
    }
    Syntax build() {
	return new DemoCHeaderStubBuilder().build(this);
    }
String fileExtension() {
	return ".h";
}
}

/*
 * Base for the stub drivers: it names the output file, builds a header and a syntax tree, and
 * passes them to the stub generator for emitting. Subclasses override build and may override
 * fileExtension or computeStubName.
 */
package oracle.aurora.ncomp.jasper.binary.test;

import java.util.Date;

import oracle.aurora.ncomp.jasper.binary.BinaryFieldInspector;
import oracle.aurora.ncomp.java.BinaryField;
import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.javac.SourceFile;
import oracle.aurora.ncomp.tree.Syntax;
import oracle.aurora.ncomp.tree.c.SectionComment;
import oracle.aurora.ncomp.tree.documentation.Documentation;

/** 
 * Stub-generator driver
 */

class DemoStubGeneratorDriver {

    // back-pointer to stub generator:
    private DemoStubGenerator stubGenerator = null;
    public void setStubGenerator(DemoStubGenerator stubGenerator) {this.stubGenerator = stubGenerator; }
    public DemoStubGenerator getStubGenerator() { return stubGenerator; }

    // root-name of stubs to generate:
    private Identifier stubName = null;
    public void setStubName(Identifier stubName) { this.stubName = stubName; }
    public Identifier getStubName() { return stubName; }

    /**
     * The back-pointer is set first because computeStubName reads the definition through it; a
     * subclass override of computeStubName runs here, before that subclass's own field
     * initializers.
     */
    DemoStubGeneratorDriver(DemoStubGenerator stubGenerator) {
	setStubGenerator(stubGenerator);
	setStubName(computeStubName());
    };

    String fileExtension() { return(".java"); };

    Identifier classBaseName() {
	return getStubGenerator().getDefinition().getName().getName();
    }

    /**
     * Appends _impl to the base name: a class whose base name is Foo gets the stub name Foo_impl
     * and, by default, the file Foo_impl.java.
     */
    protected Identifier computeStubName() {
	return Identifier.lookup(""+classBaseName()+"_impl");
    }

        protected Documentation fileHeader() {
	return new SectionComment(getStubName() + 
				  ": generated stub for \n" +
				  getStubGenerator().getDefinition() + 
				  "\n\nGenerated on " + new Date());
    }
    
    Syntax build() {
	return(null); // back-off if the user fails to over-ride
    }

    /**
     * Follows the field chain from getFirstField through getNextField until null and passes only
     * BinaryField members to the inspector; an empty chain does nothing.
     */
    void forEachField(BinaryFieldInspector blinks) { // TODO: better name:

	// run a given field-inspector against each of our fields:

	FieldDefinition fd = getStubGenerator().getDefinition().getFirstField();

	for (; (fd != null); fd = fd.getNextField()) {
	    if (fd != null) {
		if (fd instanceof BinaryField) {
		    blinks.run((BinaryField)fd);
		}
	    }
	};
    }

    void generate() {
	generate(getStubName() + fileExtension(),
		 fileHeader(),
		 build());
    }

    /**
     * Wraps the tree in a SourceFile with the given name and header and emits it through the stub
     * generator; subclasses also call this directly for extra files.
     */
    protected void generate(String fileName,
			    Documentation fileHeader,
			    Syntax built) 
    {
	// (0) make a SourceFile
	SourceFile sf = new SourceFile(fileName, fileHeader);
	
	// (1) insert the build
	sf.add(built);
	
	// (2) emit the thing:
	getStubGenerator().emit(sf);
    };
}

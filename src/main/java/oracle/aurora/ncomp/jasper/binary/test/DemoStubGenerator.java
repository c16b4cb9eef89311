/*
 * Receives one binary class at a time and generates four stub outputs for it in a fixed order: the
 * accessors stub, the Java stub, the C stub and the C header. Each driver keeps a back-pointer to
 * this object, reads the environment and definition from it, and writes its files through emit.
 */
package oracle.aurora.ncomp.jasper.binary.test;

import oracle.aurora.ncomp.jasper.binary.BinaryClassInspector;
import oracle.aurora.ncomp.java.BinaryClass;
import oracle.aurora.ncomp.java.ClassDefinition;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.javac.SourceFile;

/**
 * Generate stubs for the methods of a binary class
 */

public class DemoStubGenerator implements BinaryClassInspector {

    private Environment env = null;
    public void setEnv(Environment env) { this.env = env; }
    public Environment getEnv() { return env; }

    private ClassDefinition definition = null;
    public void setDefinition(ClassDefinition definition) { this.definition = definition; }
    public ClassDefinition getDefinition() { return definition; }

    public BinaryClassInspector init(Environment env) {
        setEnv(env);
	return this;
    }

    public void emit(SourceFile sf) {
	 (new Emitter(sf)).emit();
    }

    /**
     * setDefinition has to come before the drivers are constructed, because each driver computes
     * its stub name from the definition inside its constructor.
     */
    public void run(BinaryClass bc) {
	System.out.println("-- definition: " + bc);
	// save off the definition:
	setDefinition(bc);
	// generate the accessorsStub.java:
	(new DemoAccessorsStubGenerator(this)).generate();
	// generate the stub.java:
	(new DemoJavaStubGenerator(this)).generate();
	// generate the stub.c:
	(new DemoCStubGenerator(this)).generate();
	// generate the stub.h:
	(new DemoCHeaderStubGenerator(this)).generate();
    }
}

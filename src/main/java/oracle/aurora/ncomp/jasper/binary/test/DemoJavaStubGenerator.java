/*
 * Writes the Java stub file and then one file per defined source class in the environment.
 * generate first writes the stub through the inherited path, whose build step runs the field
 * mapper that registers the closure classes. Only after that does it walk the environment's
 * classes, which is how those closure classes get emitted.
 */
package oracle.aurora.ncomp.jasper.binary.test;

import java.util.Enumeration;

import oracle.aurora.ncomp.java.ClassDeclaration;
import oracle.aurora.ncomp.java.ClassDefinition;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.javac.BatchEnvironment;
import oracle.aurora.ncomp.javac.SourceClass;
import oracle.aurora.ncomp.tree.Syntax;
import oracle.aurora.ncomp.tree.c.SectionComment;

/**
 * Generate the Java stub wrapper
 */

class DemoJavaStubGenerator extends DemoStubGeneratorDriver {

    DemoJavaStubGenerator (DemoStubGenerator gen) {
	super(gen);
    }

    Syntax build() {
	return new DemoJavaStubBuilder().build(this);
    }

    void generate() {

	super.generate();
	generateMethodCallClosures();

    }
    private void generateMethodCallClosures() {
        Environment env = getStubGenerator().getEnv();

	// Nothing beyond the stub is emitted unless the environment is a BatchEnvironment, since that
	// is the type offering getClasses.
	if (env != null) {
	    
	    if (env instanceof BatchEnvironment) {
		BatchEnvironment batEnv = (BatchEnvironment)env;

		Enumeration classesEnum = batEnv.getClasses();

		while (classesEnum.hasMoreElements()) {

		    ClassDeclaration classDecl = (ClassDeclaration)classesEnum.nextElement();

		    Identifier name = classDecl.getName();
		    System.out.println("-- name: " + name);
		    
		    System.out.println("-- decl: " + classDecl);

		    if (classDecl.isDefined()) {

			System.out.println("-- defined decl: " + classDecl);

			generateMethodCallClosure(classDecl);

		    }

		}

	    }
	}
    }

    private void generateMethodCallClosure(ClassDeclaration classDecl) {
	ClassDefinition cd = classDecl.getClassDefinition();
	if ((cd != null) && 
	    (cd instanceof SourceClass)) {
			    
	    SourceClass sourceClassDef = (SourceClass)cd;
			
	    // The file is named from the class name's getName() plus .java, and the SourceClass
	    // becomes its content under a section comment.
	    generate(classDecl.getName().getName() + fileExtension(),
		     new SectionComment("Method call closure " + classDecl),
                     sourceClassDef);
	}
    }

}

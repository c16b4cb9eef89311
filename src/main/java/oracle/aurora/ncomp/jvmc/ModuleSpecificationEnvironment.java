/*
 * Batch environment for reading module specification files: each file it parses goes through a
 * ModuleSpecificationParser, and the class declarations that parsing leaves behind are then
 * listed, looked up or reported. Lookups return null instead of throwing, so callers test for null
 * rather than catching ClassNotFound.
 */
package oracle.aurora.ncomp.jvmc;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import oracle.aurora.ncomp.java.ClassDeclaration;
import oracle.aurora.ncomp.java.ClassDefinition;
import oracle.aurora.ncomp.java.ClassFile;
import oracle.aurora.ncomp.java.ClassNotFound;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.javac.BatchEnvironment;
import oracle.aurora.ncomp.javac.BatchParser;
import oracle.aurora.ncomp.javac.IdentifierStack;
import oracle.aurora.ncomp.tree.Syntax;

public class ModuleSpecificationEnvironment extends BatchEnvironment {

    /**
     * Create a parser.
     */
    protected BatchParser makeParser() {
	// Overriding this factory is how getParser picks up the module syntax.
	return new ModuleSpecificationParser();
    }

    /**
     * Get a parser.
     */
    protected BatchParser getParser(ClassFile file, InputStream in) throws IOException {
	BatchParser p = makeParser();
	// Each file gets a new parser with its own Environment bound to that file, reading through a
	// buffer.
	p.initialize(new Environment(this, file), new BufferedInputStream(in));
	return p;
    }

    public void show()
    {
	// Prints nothing unless verbose; a declaration without a definition is reported by name and
	// skipped.
	if (!verbose()) {
	    return;
	}

	for (Enumeration e = getClasses(); e.hasMoreElements() ; ) {
	    ClassDeclaration c = (ClassDeclaration)e.nextElement();
	    ClassDefinition d = c.getClassDefinition();
	    if (d == null) {
		System.out.println("-- module class has no def: "+c);
		continue;
	    }

	    System.out.println("-- module class: "+Syntax.toString(d));
	}
    }

    public ClassDefinition lookupClass(Identifier cid)
    {
	ClassDefinition rc = null;

	try {
	    rc = getClassDefinition(cid);
	} catch (ClassNotFound cnf) {
	}

	return rc;
    }

    public Syntax lookupAttribute(ClassDefinition cd, Identifier nm)
    {
	if (cd == null) {
	    return null;
	}

	return cd.getFirstMatch(nm);
    }

    public Identifier[] getClassNames() {
        IdentifierStack stack = new IdentifierStack(10);

        // add all classes with status 4 that have a definition

        for (Enumeration e = getClasses(); e.hasMoreElements() ; ) {
            ClassDeclaration d = (ClassDeclaration)e.nextElement();
	    ClassDefinition cd = d.getClassDefinition();

	    // Names come out in the environment's class enumeration order.
	    if (d.getStatus() == 4 && cd != null) {
		stack.push(d.getName());
	    }
        }

        return stack.toArray();
    }
}

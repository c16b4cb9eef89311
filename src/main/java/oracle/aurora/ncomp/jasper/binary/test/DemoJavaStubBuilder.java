/*
 * Builds the Java stub class for the binary class held by a DemoJavaStubGenerator. build first
 * creates a SourceClass with a delegee field, a constructor and a toString_Attributes method. It
 * then sets the class's package and imports. Finally it runs a DemoJavaStubGeneratorFieldMapper
 * over the binary fields, so each method gains a forwarding wrapper. The returned class is what
 * the generator writes out as the stub file.
 */
package oracle.aurora.ncomp.jasper.binary.test;

import oracle.aurora.ncomp.java.ClassDeclaration;
import oracle.aurora.ncomp.java.Constants;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Imports;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.ClassDeclarationStack;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.javac.IdentifierStack;
import oracle.aurora.ncomp.javac.SourceClass;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.javac.StatementStack;
import oracle.aurora.ncomp.javac.TypeStack;
import oracle.aurora.ncomp.tree.AddExpression;
import oracle.aurora.ncomp.tree.AssignExpression;
import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.ExpressionStatement;
import oracle.aurora.ncomp.tree.FieldExpression;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.MethodExpression;
import oracle.aurora.ncomp.tree.StringExpression;
import oracle.aurora.ncomp.tree.SuperExpression;
import oracle.aurora.ncomp.tree.Syntax;
import oracle.aurora.ncomp.tree.ThisExpression;
import oracle.aurora.ncomp.tree.documentation.Documentation;

/**
 * Build a Java stub from a binary classfile.
 */

class DemoJavaStubBuilder {

    /**
     * Taken from the parent's DemoStubGenerator in build, and passed by buildClass and the field
     * mapper to SourceClass.add and SourceField, so it must be set before either of them runs.
     */
    Environment env;
    DemoJavaStubGenerator gen;   // backpointer to our parent

    /**
     * The class has to exist before the field mapper is created, because the mapper adds every
     * wrapper method to this same SourceClass instance.
     */
    Syntax build(DemoJavaStubGenerator gen) {
	this.env = gen.getStubGenerator().getEnv();
	this.gen = gen;

	SourceClass sc = buildClass();
	setPackageAndImports(sc);

	// forEachField hands only BinaryField members to the mapper, and the mapper skips anything
	// that is not a method; for each method it also registers a closure class in env as a side
	// effect.
	gen.forEachField(new DemoJavaStubGeneratorFieldMapper(sc).init(env)); // map all methods

	return sc;
    }

    private void setPackageAndImports(SourceClass sc) {
	// Runs after buildClass and sets the package to my.java.stub.pkg and the imports to a fresh
	// Imports holding only the package buzz.
	sc.setClassPackage(Identifier.lookup("my.java.stub.pkg")); // TODO:
	Imports imports = new Imports();
	imports.addPackage(Identifier.lookup("buzz"));
	sc.setImports(imports);
    }

    /**
     * The delegee's type is the class type named by the binary class's base name, the same
     * identifier that buildClass uses as the superinterface.
     */
    private Type buildDelegeeType() {
	return (Type.tClass(gen.classBaseName()));
    }

    /**
     * For a binary class whose base name is Foo, the driver's stub name is Foo_impl. This yields
     * oracle.aurora.ncomp.jasper.binary.test.Foo_impl, which extends java.lang.Object and
     * implements Foo. Each add returns the class, which keeps the chain going. The chain adds a
     * delegee field, then a constructor whose single parameter mcomb is stored into this.mcomb.
     * Last comes a public void toString_Attributes(StringBuffer buf) that calls
     * super.toString_Attributes(buf) and then appends a space followed by mcomb.
     */
    private SourceClass buildClass() {
	// TODO: factor out the names:
	Identifier stubName = gen.getStubName();
	Identifier baseName = gen.classBaseName();
	Type delegeeType = buildDelegeeType();

	// build the output class:
	return (new SourceClass(env, 0, 
				new ClassDeclaration(Identifier.lookup(Identifier.lookup(Identifier.lookup(Identifier.lookup(Identifier.lookup(Identifier.lookup(Identifier.lookup("oracle"),
																								 Identifier.lookup("aurora")),
																			       Identifier.lookup("ncomp")),
															     Identifier.lookup("jasper")),
											   Identifier.lookup("binary")),
							 Identifier.lookup("test")),
						       stubName)), // fully-qualified output class name
				new Documentation("\n\n"),
				0,
				new ClassDeclaration(Identifier.lookup(Identifier.lookup(Identifier.lookup("java"),
											 Identifier.lookup("lang")),
						       Identifier.lookup("Object"))), // superclass
				new ClassDeclarationStack(1).
				push(new ClassDeclaration(baseName)).toArray(), // superinterfaces
				null, // source file
				Identifier.lookup(Identifier.lookup(Identifier.lookup(Identifier.lookup(Identifier.lookup(Identifier.lookup("oracle"),
																			  Identifier.lookup("aurora")),
												        Identifier.lookup("ncomp")),
								      Identifier.lookup("jasper")),
						    Identifier.lookup("binary")),
						  Identifier.lookup("test")) // qualified name
				)).
	    add(env, new SourceField(0,
				     null,
				     null,
				     0,
				     delegeeType,
				     Identifier.lookup("delegee"),
				     null,
				     null,
				     null)).
	    add(env, new SourceField(env,
                            	     null,
				     null,
                                     0,
                                     Type.tMethod(Type.tType("L<IdReifier \"name\">;"), new TypeStack(1).
						  push(Type.tType("LMethodCombination;")). // TODO: temporary
						  toArray()),
                                     Constants.idInit, // name
                                     new IdentifierStack(1).
				     push(Identifier.lookup("mcomb")). // TODO: unify these names
				     toArray(),
				     new IdentifierStack(0).
				     toArray(),
				     new CompoundStatement(0,
							   new StatementStack(1).
							   push(new ExpressionStatement(0, 
											new AssignExpression(0, 
													     new FieldExpression(0,
																 new ThisExpression(0), 
																 Identifier.lookup("mcomb")),
													     new IdentifierExpression(0,
																      Identifier.lookup("mcomb"))))).
							   toArray()))).
	    add(env, new SourceField(env,
							   null,
							   null,
							   Constants.M_PUBLIC,
							   Type.tMethod(Type.tType("V"), new TypeStack(1).
									push(Type.tType("LStringBuffer;")).
									toArray()),
							   Identifier.lookup("toString_Attributes"),
							   new IdentifierStack(1).
							   push(Identifier.lookup("buf")). // TODO: unify these names
							   toArray(),
							   new IdentifierStack(0).
							   toArray(),
							   new CompoundStatement(0,
										 new StatementStack(2).
										 push(new ExpressionStatement(0, 
													      new MethodExpression(0, new SuperExpression(0), 
																   Identifier.lookup("toString_Attributes"), // TODO: incorrect
																   new ExpressionStack(1).
																   push(new IdentifierExpression(0, Identifier.lookup("buf"))).
																   toArray())))
										 .push(new ExpressionStatement(0,
													       new MethodExpression(0, new IdentifierExpression(0, Identifier.lookup("buf")), // TODO: correct
																    Identifier.lookup("append"), // TODO: correct
																    new ExpressionStack(1).
																    push(new AddExpression(0, 
																			   new StringExpression(0, " "), 
																			   new IdentifierExpression(0, Identifier.lookup("mcomb")))).
																    toArray())))
										 .
										 toArray())));
    };
}

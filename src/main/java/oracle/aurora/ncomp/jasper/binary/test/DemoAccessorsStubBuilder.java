/*
 * Builds, as a syntax tree, a source class in package oracle.aurora.ncomp.jasper.binary.test that
 * wraps the inspected class. The class is named by the generator's stub name, extends
 * java.lang.Object, and holds a private field delegee typed by the class base name, a constructor,
 * and an initAttributes method. A field mapper passed to the generator's forEachField then adds
 * accessors to this same class object. Last, every class constant in the inspected binary class's
 * constant pool is added as an import. The environment and generator fields are set at the start
 * of build and used by every helper.
 */
package oracle.aurora.ncomp.jasper.binary.test;

import java.util.Stack;

import oracle.aurora.ncomp.java.AmbiguousClass;
import oracle.aurora.ncomp.java.BinaryClass;
import oracle.aurora.ncomp.java.BinaryConstantPool;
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
import oracle.aurora.ncomp.tree.AssignExpression;
import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.ExpressionStatement;
import oracle.aurora.ncomp.tree.FieldExpression;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.MethodExpression;
import oracle.aurora.ncomp.tree.SuperExpression;
import oracle.aurora.ncomp.tree.Syntax;
import oracle.aurora.ncomp.tree.ThisExpression;
import oracle.aurora.ncomp.tree.documentation.Documentation;

//
// DemoAccessorsStubBuilder: builds wrapper.
//

class
DemoAccessorsStubBuilder {
    //
    // Builder
    //
    Environment                   env;
    /**
     * Set on each build call; its stub generator supplies both the environment and the binary
     * class being wrapped.
     */
    DemoAccessorsStubGenerator    gen;
    Syntax build(DemoAccessorsStubGenerator demoAccessorsStubGenerator) {
	gen = demoAccessorsStubGenerator;
	env = gen.getStubGenerator().getEnv();
	// The environment must be set before this call, since buildClass passes env to every member it
	// adds; the class must exist before the mapper is created so the mapper has a class to add to.
	SourceClass demoClass = buildClass();
	DemoAccessorsStubGeneratorFieldMapper fieldMapper =
	         (DemoAccessorsStubGeneratorFieldMapper) new DemoAccessorsStubGeneratorFieldMapper(demoClass).init(env);
	gen.forEachField(fieldMapper);
	Imports imports = new Imports();
	ClassDeclaration[] dcls = getClassDeclarations();
	for (int i = 0, ui = dcls.length;
	     i < ui;
	     i++) {
	    ClassDeclaration dcl = dcls[i];
	    try {
		// A class that makes the import ambiguous is skipped silently, so the stub still builds
		// but lacks that import.
		imports.addClass(dcl.getName());
	    } catch (AmbiguousClass ambiguousClass) {
	    }
	}
	demoClass.setImports(imports);
	return demoClass;
    }
    public ClassDeclaration[] getClassDeclarations() {
	ClassDeclaration[] decls = null;
	// The cast requires the wrapped definition to be a BinaryClass, or a ClassCastException is
	// thrown.
	BinaryClass bc = (BinaryClass) gen.getStubGenerator().getDefinition();
	BinaryConstantPool p = bc.getConstants();
	int size = p.size();
	// generic collector
	Stack s = new Stack();
	for (int i = 0; i < size; i++) {
	    // 7: class constant
	    if (p.getConstantType(i) == 7) {
		// Each class entry is resolved through the environment; the stack keeps pool order, and
		// copyInto puts the bottom element first, so the array follows pool order.
		s.push(p.getConstant(i, env));
	    }
	}
	decls = new ClassDeclaration[s.size()];
	s.copyInto(decls);
	return decls;
    }
    //
    // interior synthesizers
    //

    private SourceClass buildClass() {
	// The delegee field's type comes from the generator's class base name.
	Type             delegeeType      = buildDelegeeType();
	Identifier       stubClassName    = gen.getStubName();
	// Declares the class under the test package and adds three members in turn: the private
	// (access flag 2) delegee field; a constructor taking mcomb whose body assigns this.mcomb =
	// mcomb; and a public (flag 1) void, no-argument initAttributes whose body calls
	// super.toString_Attributes(buf). The last constructor argument repeats the package
	// identifier.
	return new SourceClass(
	   env,
           // int ms:
           0,
	   // ClassDeclaration thisClass:
	   new ClassDeclaration(Identifier.lookup(Identifier.lookup(Identifier.lookup(Identifier.lookup(Identifier.lookup(Identifier.lookup(Identifier.lookup("oracle"),
Identifier.lookup("aurora")), Identifier.lookup("ncomp")), Identifier.lookup("jasper")), Identifier.lookup("binary")), Identifier.lookup("test")),
stubClassName)),
	   // Documentation doc:
	  new Documentation("\n\nAccessor-wrapper for " + gen.getStubGenerator().getDefinition()+"\n\n"),
	   // int           modifiers:
	   0,
	   // ClassDeclaration superClass:
	   new ClassDeclaration(Identifier.lookup(Identifier.lookup(Identifier.lookup("java"), Identifier.lookup("lang")), Identifier.lookup("Object"))),
	   // ClassDeclaration[] interfaces:
	   new ClassDeclarationStack( 0).toArray(),
	   // IdentifierToken source:
	   null,
	   // Identifier   name:
	   Identifier.lookup(Identifier.lookup(Identifier.lookup(Identifier.lookup(Identifier.lookup(Identifier.lookup("oracle"), Identifier.lookup("aurora")), Identifier.lookup("ncomp")), Identifier.lookup("jasper")), Identifier.lookup("binary")), Identifier.lookup("test"))
         ).add(env,
	  new SourceField(
	   0,
           null,
           null,
	   // int modifiers:
	   2,
	   // Type         type:
	   delegeeType,
	   // Identifier   name:
	   Identifier.lookup("delegee"),
	   // Identifier[] argNames:
	   null,
	   // Type[] argTypes:
	   null,
           // Statement body:
          null
          )).add(env,
          new SourceField(
	   env,
            null,                // Documentation doc:
	   // Identifier   coveredField:
            null,
	   // int modifiers:
	   0,
	   // Type         type:
	   Type.tMethod(
		        Type.tType("L<IdReifier \"name\">;" ),
		        new TypeStack(1).push(Type.tType("LMethodCombination;")).toArray() ),
	   // Identifier   name:
           Constants.idInit,
	   // Identifier[] argnames:
	   new IdentifierStack(1).push(Identifier.lookup("mcomb")).toArray(),
	   // Type[] argTypes:
	   new IdentifierStack(0).toArray(),
	   // Statement body:
	   new CompoundStatement(
            0,
	   // StatementStack statements:
	   new StatementStack(1).push(new ExpressionStatement(
                                          0,
                                          new AssignExpression(
                                       0,
                                         new oracle.aurora.ncomp.tree.FieldExpression(
                                         0,
                                         new ThisExpression(0),
                                         Identifier.lookup("mcomb") ),
                                         new IdentifierExpression(0, Identifier.lookup("mcomb")) ) )
              ).toArray() ) )
          ).add(env,
          new SourceField(
	   env,
            null,                // Documentation doc:
	   // Identifier   coveredField:
            null,
	   // int modifiers:
           1,
	   // Type         type:
	   Type.tMethod(
		     Type.tType("V"),
                     new TypeStack(0).toArray()),
	   // Identifier   name:
           Identifier.lookup("initAttributes"),
	   // Identifier[] argnames:
	   new IdentifierStack(0).toArray(),
	   // Type[] argTypes:
	   new IdentifierStack(0).toArray(),
	   // Statement body:
                     /* 
                       super.toString_Attributes(buf);
                     */
	     new CompoundStatement(
              0,
             //StatementStack statements:
             new StatementStack(1).push(
               new ExpressionStatement(
                0,
		// Expression expr:
                new MethodExpression( 0,
	         //Expression       ref:
	         new SuperExpression( 0 ),
	         //Identifier       method:
	         Identifier.lookup("toString_Attributes"),
	         //ExpressionStack args:
        	 new ExpressionStack(1).push(new IdentifierExpression(0, Identifier.lookup("buf"))).toArray()
                 )
               )
             ).toArray()
             )
          ));
    }
	private Type buildDelegeeType() {
      // For example, a base name of Foo gives the class type Foo for the delegee field.
      return Type.tClass( gen.classBaseName() );
    }
}

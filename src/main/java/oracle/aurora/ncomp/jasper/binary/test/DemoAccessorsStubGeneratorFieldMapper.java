package oracle.aurora.ncomp.jasper.binary.test;

import oracle.aurora.ncomp.jasper.binary.BinaryFieldInspector;
import oracle.aurora.ncomp.java.BinaryField;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.IdentifierStack;
import oracle.aurora.ncomp.javac.SourceClass;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.javac.StatementStack;
import oracle.aurora.ncomp.javac.TypeStack;
import oracle.aurora.ncomp.macros.AccessorUtilities;
import oracle.aurora.ncomp.tree.AssignExpression;
import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.ExpressionStatement;
import oracle.aurora.ncomp.tree.FieldExpression;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.ReturnStatement;

/**
 * Field inspector that gives each variable field of the inspected binary class a getter and a
 * setter, both added straight to the stub class being built. The getter returns delegee.<field>
 * and the setter assigns value to delegee.<field>, where delegee is the field
 * DemoAccessorsStubBuilder declares. Method members are ignored. The stub class comes from the
 * constructor and the environment from init; both must be set before run, because adding members
 * and building SourceField objects use env.
 */
class
DemoAccessorsStubGeneratorFieldMapper implements BinaryFieldInspector {
    /**
     * This is the same object the builder returns, so members added here appear in the final
     * syntax.
     */
    SourceClass generatedClass;
    Environment env;
    DemoAccessorsStubGeneratorFieldMapper(SourceClass stubClass) {
	generatedClass = stubClass;
    }
    /**
     * Returns this so construction and init can be chained in one expression.
     */
    public BinaryFieldInspector init(Environment e) {
	env = e;
	return this;
    }
    public void run(BinaryField f) {
	buildAccessorsIfVariable(f);
    }
    private void buildAccessorsIfVariable(BinaryField f) {
	// Only variable fields get accessors; methods pass through with nothing added.
	if (f.isVariable()) {
	    // The getter is always added before the setter, which fixes their order in the generated
	    // class.
	    generatedClass.add(env, buildGetter(f));
	    generatedClass.add(env, buildSetter(f));
	}
    }
    /**
     * The getter name comes from AccessorUtilities.makeGetter. The getter takes no arguments,
     * returns the field's own type, and has modifiers 0 (package access); its body is return
     * delegee.<name>.
     */
    private FieldDefinition buildGetter(FieldDefinition f) {
      Type type = f.getType();
      Identifier name = f.getName();
      Identifier getterName = AccessorUtilities.makeGetter(name);
      return new SourceField(
	   env,
           // Documentation  doc:
           null,
	   // Identifier     coveredField:
           null,
	   // int            modifiers:
           0,
	   // Type           type:
	   Type.tMethod(type,
                        new TypeStack(0).toArray()),
	   // Identifier     name:
           getterName,
	   // Identifier[]   argNames:
	   new IdentifierStack(0).toArray(),
	   // Type[]         argTypes:
	   new IdentifierStack(0).toArray(),
	   // Statement      body:
            new CompoundStatement(
             0,
             //StatementStack statements:
             new StatementStack(1).push(
               new ReturnStatement(
                0,
		// Expression expr:
                new FieldExpression( 0,
                   new IdentifierExpression(0, Identifier.lookup("delegee")),
                   name ) ) ).toArray() ) );
    }
    /**
     * The setter name comes from AccessorUtilities.makeSetter. The setter returns void and takes
     * one parameter named value of the field's type, with modifiers 0; its body is delegee.<name>
     * = value.
     */
    private FieldDefinition buildSetter(FieldDefinition f) {
	      Type type = f.getType();
	      Identifier name = f.getName();
	      Identifier setterAsVoid = AccessorUtilities.makeSetter(name);
	      return new SourceField(
	   env,
            // Documentation  doc:
            null,
	   // Identifier     coveredField:
           null,
	   // int            modifiers:
           0,
	   // Type           type:
	   Type.tMethod(Type.tType("V"),
                     new TypeStack(1).push(type).toArray()),
	   // Identifier     name:
           setterAsVoid,
	   // Identifier[]   argNames:
	   new IdentifierStack(1).push(
	         Identifier.lookup("value")).toArray(),
	   // Type[]         argTypes:
	   new IdentifierStack(0).toArray(),
	     //Statement body:
                     /* 
                       delegee.name = value;
                     */
	     
              new CompoundStatement( 0,
             //StatementStack statements:
             new StatementStack(1).push(
                new ExpressionStatement(
                0,
                      new AssignExpression( 0, 
                           new FieldExpression( 0,
                               new IdentifierExpression(0, Identifier.lookup("delegee")),
                               name ),
                           new IdentifierExpression(0, Identifier.lookup("value")) ) 
                )
             ).toArray() ) );
    }
}

/*
 * Adds two members to a source class, built from its non-static variables in declaration order.
 * The first is a constructor that takes one parameter per variable and assigns each parameter to
 * the field of the same name. The second is a public toString that joins each field's name and
 * value. run first collects the fields into parallel stacks and a growing string expression, then
 * builds both members from them. None of this state is ever cleared, so one instance serves
 * exactly one class, which matches how BatchClassProcessor uses it.
 */
package oracle.aurora.ncomp.jasper;

import oracle.aurora.ncomp.java.Constants;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.IdentifierStack;
import oracle.aurora.ncomp.javac.SourceClass;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.javac.StatementStack;
import oracle.aurora.ncomp.javac.TypeStack;
import oracle.aurora.ncomp.tree.AddExpression;
import oracle.aurora.ncomp.tree.AssignExpression;
import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.ExpressionStatement;
import oracle.aurora.ncomp.tree.FieldExpression;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.ReturnStatement;
import oracle.aurora.ncomp.tree.StringExpression;
import oracle.aurora.ncomp.tree.Syntax;
import oracle.aurora.ncomp.tree.ThisExpression;

// Example Jasper class that generates a constructor given the instance
// fields, plus a toString method printing those fields.
// The constructor is made public only for public classes.

public class GenAggregateConsructorClassTransformer
	implements ClassTransformer
{
	public ClassInspector
	init(Environment env)
	{
		this.env = env;
		return this;
	}

	public void
	run(SourceClass c)
	{
		definition= c;
		// Fields must be gathered first, because both new members are built from the stacks this
		// step fills.
		doInstanceFields();
		addContructor();
	}

	//////////////////////////////////////
	// Internals
	//////////////////////////////////////

	StatementStack ctorInitializers= new StatementStack(4);
	/**
	 * Grows by one name and value per field. For fields a and b the result is "{" + " a: " + a + "
	 * b: " + b, and toString then appends "}", giving "{ a: 1 b: 2}" when a is 1 and b is 2.
	 */
	Expression printValue= Syntax.make("{");
	/**
	 * Kept in step with fieldNames, so the type at index i belongs to the name at index i and the
	 * constructor parameters line up.
	 */
	TypeStack fieldTypes = new TypeStack(4);
	IdentifierStack fieldNames = new IdentifierStack(4);
	SourceClass definition;
	Environment env;

	private void
	doInstanceFields()
	{
		for (
			FieldDefinition f= definition.getFirstField();
			f != null;
			f= f.getNextField()
		) {
			// Methods and static fields are skipped.
			if (f.isVariable() && !f.isStatic()) {
				Identifier fieldId= f.getName();
				System.out.println("-- f: " + f);
				// The parameter has the same name as the field and hides it, so the target needs
				// an explicit this.
				ctorInitializers.push(
					new ExpressionStatement(
						0,
						new AssignExpression(
							0,
							new FieldExpression(0, new ThisExpression(0), fieldId),
							new IdentifierExpression(0, fieldId))));
				fieldTypes.push(f.getType());
				fieldNames.push(fieldId);
				printValue=
					new AddExpression(
						0,
						new AddExpression(
							0,
							printValue,
							Syntax.make(" " + fieldId + ": ")),
						new IdentifierExpression(0, fieldId));
			}
		}
	}

	private void
	addContructor()
	{
		// The constructor's return type is the class's own type and its parameters are the
		// collected names and types. It has no modifiers, so it keeps package access unless the
		// check below makes it public.
		SourceField ctor =
		  new SourceField(
			env,
			null,		// no doc comment
			null,		// no super definition
			0,			// no modifiers
			Type.tMethod(		// type
				definition.getType(),
				(new TypeStack(1)).push(fieldTypes.toArray()).toArray()),
			Constants.idInit,	// name
			(new IdentifierStack(1)).push(fieldNames.toArray()).toArray(),
			(new IdentifierStack(0)).toArray(),	// no exceptions
			new CompoundStatement(				// body
				0,
				(new StatementStack(1)).push(ctorInitializers.toArray()).toArray()));
		if (definition.isPublic())
			ctor.setModifiers(Constants.M_PUBLIC);
		definition.add(env, ctor);

		// toString must be public, because it overrides Object.toString.
		definition.add(
			env,
			new SourceField(
			  env,
			  null,									// no doc comment
			  null,									// no super definition
			  Constants.M_PUBLIC,					// modifiers
			  Type.tMethod(						// type
				  Type.tType("Ljava/lang/String;"),
				  (new TypeStack(0)).toArray()),
			  Identifier.lookup("toString"),	// name
			  (new IdentifierStack(0)).toArray(),
			  (new IdentifierStack(0)).toArray(),	// no exceptions
			  new CompoundStatement(				// body
				  0,
				  (new StatementStack(1))
					.push(
						new ReturnStatement(
							0,
							new AddExpression(
								0,
								printValue,
								new StringExpression(0, "}"))))
					.toArray())));
	}
}

/*
 * Regenerates a traverse method for a source class by handing the work to a builder. init chooses
 * the builder class: the environment value "TraverseMethodBuilder" if set, otherwise
 * SimpleTraverseMethodBuilder. It then creates the builder and gives it a reference back to this
 * transformer. run drops every field the builder prunes, asks the builder for one statement per
 * instance variable, and adds the built method only when at least one statement was produced.
 */
package oracle.aurora.ncomp.jasper;

import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.javac.SourceClass;
import oracle.aurora.ncomp.javac.StatementStack;

// Example Jasper class that generates an instance traverse method

public
class GenTraverseMethodClassTransformer implements ClassTransformer
{
	public ClassInspector
	init(Environment env)
	{
		this.env = env;
		initBuilder();
		return this;
	}

	public void
	run(SourceClass c)
	{
		definition= c;
		// Pruning comes before the new method is added, so a method produced by an earlier run is
		// removed rather than doubled.
		removeTraverseMethod();
		doInstanceFields();
		addTraverseMethod();
	}

	//////////////////////////////////////
	// Internals
	//////////////////////////////////////

	StatementStack slotRemapStatements= new StatementStack(4);
	SourceClass definition;
	Environment env;

	TraverseMethodBuilder builder;
	String builderName = "oracle.aurora.ncomp.jasper.SimpleTraverseMethodBuilder";

	private String
	customBuilderName()
	{
		return (String) env.getValue("TraverseMethodBuilder");		
	}

	private void
	initBuilderName()
	{
		String customBuilderName = customBuilderName();
		if (customBuilderName != null) 
			builderName = customBuilderName;
		System.out.println("-- builderName: " + builderName);
	}

	private void
	initBuilder()
	{
		initBuilderName();
		builder = (TraverseMethodBuilder) env.newClosureInstance(builderName);
		// The builder receives this transformer, so it is tied to this instance from the start.
		builder.init(this);
	}

	private void
	doInstanceFields()
	{
		for (
			FieldDefinition f= definition.getFirstField();
			f != null;
			f= f.getNextField()
		) {
			// Only non-static variables get a follow statement.
			if (f.isVariable() && !f.isStatic()) {
				f.getName();
				System.out.println("-- f: " + f);
				slotRemapStatements.push(builder.makeFollowFieldStatement(f));
			}
		}
	}

	private void
	removeTraverseMethod()
	{
		for (
			FieldDefinition f= definition.getFirstField();
			f != null;
			f= f.getNextField()
		) {
			if (builder.prune(f))
				definition.removeField(f);
		}
	}

	private void
	addTraverseMethod()
	{
		// Classes with no instance variables get no traverse method.
		if (slotRemapStatements.size() > 0)
			definition.add(env, builder.make());
	}
}

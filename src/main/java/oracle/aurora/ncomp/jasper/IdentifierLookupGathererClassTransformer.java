/*
 * Replaces strings in method bodies with references to shared static Identifier constants. The
 * walker passes each string it handles to IdentifierLookupGathererMutator, which calls
 * substituteByStaticConstant. That method records one generated identifier per distinct string in
 * the constants table and returns an expression naming it. Once every method has been walked, one
 * private static final field per recorded string is added, initialized with Identifier.lookup of
 * that string. Walking must finish before the fields are added, since the walk fills the table.
 */
package oracle.aurora.ncomp.jasper;

import java.util.Enumeration;
import java.util.Hashtable;

import oracle.aurora.ncomp.java.Constants;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.javac.SourceClass;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.MethodExpression;
import oracle.aurora.ncomp.tree.Syntax;
import oracle.aurora.ncomp.tree.walkers.SubstituteIdentifierLookupString;

public class IdentifierLookupGathererClassTransformer
	implements ClassTransformer
{
	SourceClass definition;
	Environment env;
	SubstituteIdentifierLookupString walker;

	public ClassInspector
	init(Environment env)
	{
		this.env = env;
		walker= new SubstituteIdentifierLookupString(
			new IdentifierLookupGathererMutator(this));
		return this;
	}

	public void
	run(SourceClass c)
	{
		definition= c;
		gather();
	}

	private void
	gather()
	{
		mutateCodeCollectConstants();
		addConstants();
	}

	private void
	mutateCodeCollectConstants()
	{
		for (
			FieldDefinition f= definition.getFirstField();
			f != null;
			f= f.getNextField()
		) {
			// Methods without a value have no body to walk.
			if (f.isMethod() && f.getValue() != null) {
				f.getValue().traverse(walker);
			}
		}
	}
	
	private void
	addConstants()
	{
		// Pairs the table's keys and elements by walking both enumerations in step, so the table
		// must not change during the loop.
		for (
			Enumeration nameNamEnu= constants.keys(),
						idEnu= constants.elements();
						(
							nameNamEnu.hasMoreElements() &&
							idEnu.hasMoreElements()
						);
		) {
			Expression nameNam= Syntax.make((String) nameNamEnu.nextElement());
			Identifier ident= (Identifier) idEnu.nextElement();

			// For the string "foo" this adds private static final Identifier _genId_foo =
			// Identifier.lookup("foo").
			SourceField f= new SourceField(
				0,
				null /* no doc comment */,
				null /* no inherited conditions */,
				Constants.M_PRIVATE | Constants.M_STATIC | Constants.M_FINAL,
				Type.tType("Loracle/aurora/ncomp/java/Identifier;"),
				ident,
				null /* no argument declarations */,
				null /* no exception declarations */,
				new MethodExpression(
					0,
					new IdentifierExpression(0, Identifier.lookup("Identifier")),
					Identifier.lookup("lookup"),
					new ExpressionStack(1).push(nameNam).toArray()));
			definition.add(env, f);
		}
	}


	//////////////////////////////////////
	// Internals
	//////////////////////////////////////

	private Hashtable constants= new Hashtable();

	Expression
	substituteByStaticConstant(String v)
	{
		// A repeated string reuses its identifier, so each distinct string yields exactly one
		// field.
		Identifier ident= (Identifier) constants.get(v);
		if (ident == null) {
			ident= makeIdentifierConstantName(v);
			constants.put(v, ident);
		}
		return new IdentifierExpression(0, ident);
	}

	private String uniquePrefix= "_genId_";
	private Identifier
	makeIdentifierConstantName(String v)
	{
		// The prefix is prepended to the string, so "foo" becomes _genId_foo.
		return Identifier.lookup("" + uniquePrefix + v);
	}
}

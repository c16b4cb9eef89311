/*
 * Turns each method of a binary class into a C wrapper skeleton and hands it to a Splicer. The
 * mapper is built with the Splicer, given the environment through init, and then run is called
 * once per field; fields that are not methods are ignored. For each method, run builds a
 * SourceField whose body calls initialize_call, declares a local res of the C return type and
 * returns res, then adds it to the Splicer.
 */
package oracle.aurora.ncomp.jasper.binary.test;

import oracle.aurora.ncomp.jasper.binary.BinaryFieldInspector;
import oracle.aurora.ncomp.java.BinaryField;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.javac.IdentifierStack;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.javac.StatementStack;
import oracle.aurora.ncomp.javac.TypeStack;
import oracle.aurora.ncomp.jvmc.JavaName;
import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.DeclarationStatement;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.ExpressionStatement;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.MethodExpression;
import oracle.aurora.ncomp.tree.ReturnStatement;
import oracle.aurora.ncomp.tree.Splicer;
import oracle.aurora.ncomp.tree.Syntax;

/**
 * Maps from a binary field to the source field representing the method's C-wrapper:
 */
class DemoCStubGeneratorFieldMapper implements BinaryFieldInspector {

    private Splicer splicer = null;
    public void setSplicer(Splicer splicer) { this.splicer = splicer; }
    public Splicer getSplicer() { return splicer; }

    /**
     * Set only by init and passed to the SourceField constructor in run, so init has to be called
     * before run.
     */
    Environment env;

    // TODO:  factor out:
    String prefix = "JeyDebussy";

    DemoCStubGeneratorFieldMapper(Splicer splicer) {
	setSplicer(splicer);
    }

    public BinaryFieldInspector init(Environment env) {
	this.env = env;
	return this;
    }

    public void run(BinaryField field) {
	if (field.isMethod()) {
	    System.out.println("-- C-wrapping f: " + field);

	    // AugmentedMethodInfo supplies the C return and argument types that form the wrapper's
	    // signature, the argument names used as its parameters, and the argument expressions
	    // forwarded to initialize_call.
	    AugmentedMethodInfo mi = new AugmentedMethodInfo(field);
	    Type retType = mi.getCReturnType();
	    Type argTypes[] = mi.getCArgTypes();
	    Identifier argNames[] = mi.getArgNames();
	    Expression argExprs[] = mi.getArgExprs();

	    // compute C-wrapper name:
	    Identifier retTypeName = Identifier.lookup(""+retType.getName());
	    // The prefix and the method name are joined with an underscore before JavaName.toC
	    // converts them; for a method foo the string handed to toC is JeyDebussy_foo.
	    Identifier name = Identifier.lookup(""+JavaName.toC(prefix + "_" + field.getName()));

	    // classNameLiteral holds the method's name and fieldNameLiteral the declaring class's
	    // name; the body pushes fieldNameLiteral first, so initialize_call receives the class
	    // name, then the method name, then the argument expressions.
	    Expression classNameLiteral = Syntax.make(field.getName().toString());
	    Expression fieldNameLiteral = Syntax.make(field.getClassDefinition().getName().toString());

	    // create the SourceField:
	    SourceField cf = new SourceField(env, null,
					     " \nskeleton " + name +
					     " for method \n" + field + " \n",
					     0, Type.tMethod(retType, new TypeStack(1).push(argTypes).toArray()),
					     name,
					     new IdentifierStack(1).push(argNames).toArray(),
					     new IdentifierStack(0).toArray(),
					     new CompoundStatement(0,
								   new StatementStack(3).
								   push(new ExpressionStatement(0,
												new MethodExpression(0, null, Identifier.lookup("initialize_call"),
														     new ExpressionStack(3).
														     push(fieldNameLiteral).
														     push(classNameLiteral).
														     push(argExprs).
														     toArray())))
								   .push(new DeclarationStatement(0, 0,
												  new IdentifierExpression(0, retTypeName),
												  new ExpressionStack(1).
												  push(new IdentifierExpression(0, Identifier.lookup("res"))).
												  toArray()))
								   .push(new ReturnStatement(0,  
											     new IdentifierExpression(0, Identifier.lookup("res"))))
								   .toArray()));
	    // add it to the Splicer:
	    getSplicer().add(cf);
	}
    }
}

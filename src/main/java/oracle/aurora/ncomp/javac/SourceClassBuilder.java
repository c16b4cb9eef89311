/*
 * Builds an expression tree that, when evaluated, constructs a SourceClass and then adds each
 * field of the given class to it, one chained add call per field.
 */
package oracle.aurora.ncomp.javac;

import oracle.aurora.ncomp.java.ClassDeclaration;
import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Imports;
import oracle.aurora.ncomp.tree.ExprExpression;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.IntExpression;
import oracle.aurora.ncomp.tree.MethodExpression;
import oracle.aurora.ncomp.tree.NewInstanceExpression;
import oracle.aurora.ncomp.tree.NullExpression;
import oracle.aurora.ncomp.tree.Syntax;
import oracle.aurora.ncomp.tree.documentation.Documentation;

class SourceClassBuilder {

    public SourceClassBuilder() {}

    public Expression make(SourceClass theClass, int accessPos,
			   ClassDeclaration declaredClass,
			   Documentation doc, int locSuper,
			   ClassDeclaration superClass,
			   ClassDeclaration[] superInterfaces,
			   Imports imports,
			   Identifier pkg) {
	
	// The constructor arguments, in order, are the env identifier, an IntExpression, the declared
	// class, the documentation, the superclass location, the superclass, the interfaces, a null
	// expression and the package. That makes nine, matching the stack's capacity.
	return addField
	    (theClass.getFirstField(),
	     new ExprExpression(0,
				new NewInstanceExpression(0,
							  new IdentifierExpression(0, Identifier.lookup("SourceClass")),
							  new ExpressionStack(9)
							      .push(new IdentifierExpression(0, Identifier.lookup("env")))
							      .push(new IntExpression(0))
							      .push(Syntax.make(declaredClass))
							      .push(Syntax.make(doc))
							      .push(Syntax.make(locSuper))
							      .push(Syntax.make(superClass))
							      .push(Syntax.make(superInterfaces))
							      .push(new NullExpression(0))
							      .push(Syntax.make(pkg))
							      .toArray())));
    }
    
    /**
     * Walks the field chain recursively. For fields f1 then f2 the result is ((new
     * SourceClass(...)).add(env, f1)).add(env, f2), so the first field's call is innermost and the
     * recursion depth equals the field count.
     */
    private Expression addField(FieldDefinition sf, Expression ex) {
	return (sf == null)
	    ? ex
	    : addField(sf.getNextField(),
		       new MethodExpression(0,
					    new ExprExpression(0, ex),
					    Identifier.lookup("add"),
					    new ExpressionStack(2)
						.push(new IdentifierExpression(0, Identifier.lookup("env")))
						.push(Syntax.make(sf))
						.toArray()));
    }
}

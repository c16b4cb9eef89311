/*
 * Rewrites a parsed method so that it first calls the superclass method of the same name and then
 * runs the user's own body. init stores the Control, binds this handler by name in that Control's
 * parser field map, and returns it. parse skips the macro token, parses the member that follows
 * and passes it to expand. expand replaces the field's value in place and returns the same field.
 */
package oracle.aurora.ncomp.macros;

import java.io.IOException;

import oracle.aurora.ncomp.java.Field;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.javac.StatementStack;
import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.ExpressionStatement;
import oracle.aurora.ncomp.tree.MethodExpression;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.SuperExpression;
import oracle.aurora.ncomp.tree.walkers.StreamlineStatementFlow;

class AFTER_Field extends ParserExtension {
    //
    // AFTER member executes the super method followed by the execution
    // of the method body.
    //
    // @AFTER method ( ... ) { ... } becomes 
    // @AFTER method ... 
    // {
    //    super.method( ... ) ;
    //    <user method body>
    // }

    Control	control;

    public 
    AFTER_Field () {
	super();
    }

    public
    AFTER_Field (ParserExtension parent) {
	super();
	init(parent);
    }

    public ParserExtension 
    init (String name, Control control) {
	// control must be set first, because the field map is reached through its parser.
	this.control = control;
	ParserExtensionMap emap = this.control.getParser().getFieldMap();
	init(name, emap);
	emap.bind(name, this);
	return this;
    }

    public Field
    expand(SourceField field) {
        Identifier fieldName = field.getName();
	// The parameter names become the call's arguments, so each parameter is forwarded by name; for
	// example, method(int a, String b) produces super.method(a, b).
	Expression[] args = Control.toExpressionArray(field.getArgumentNames());
	// The super call is pushed before the original body, which gives super-then-body order; the
	// result of the super call is discarded.
	CompoundStatement accessor = 
	    new CompoundStatement(0,			
				  new StatementStack(2)
				  .push(new ExpressionStatement(0,
								new MethodExpression(0,
										     new SuperExpression(0),
										     fieldName,
										     new ExpressionStack(1).push(args).toArray()))
					)
				  .push((Statement) field.getValue())
				  .toArray());

	// The combined block passes through StreamlineStatementFlow, and its result becomes the
	// field's new body.
	field.setValue(new StreamlineStatementFlow().follow(accessor));
	return field;
    }

    public Object 
    parse(Identifier token) 
	throws IOException, SyntaxError {
	// The token is skipped so that parseSourceField starts at the member declaration itself.
	parser.scan(); // skip the <macro name> token
	return expand(parser.parseSourceField());
    }
}

/*
 * Rewrites a parsed method so that its own body runs first and is then followed by a call to the
 * superclass method of the same name with the same arguments. init binds it in the parser field
 * map of a Control. parse parses the member after the macro token and expands it in place.
 */
package oracle.aurora.ncomp.macros;

import java.io.IOException;

import oracle.aurora.ncomp.java.Field;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.javac.StatementStack;
import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.ExpressionStatement;
import oracle.aurora.ncomp.tree.MethodExpression;
import oracle.aurora.ncomp.tree.ReturnStatement;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.SuperExpression;
import oracle.aurora.ncomp.tree.walkers.StreamlineStatementFlow;

class BEFORE_Field extends ParserExtension {
    //
    // BEFORE member executes the method body followed by a call
    // of the super method, returning its value for non-void methods.
    // 

    Control	control;

    public 
    BEFORE_Field () {
	super();
    }

    public
    BEFORE_Field (ParserExtension parent) {
	super();
	init(parent);
    }

    public ParserExtension 
    init (String name, Control control) {
	this.control = control;
	ParserExtensionMap emap = this.control.getParser().getFieldMap();
	init(name, emap);
	emap.bind(name, this);
	return this;
    }

    public Field
    expand(SourceField field) {
	// The return type from the method type decides what form the closing super call takes.
	Type fieldType = field.getType().getReturnType();
	Identifier fieldName = field.getName();
	// Parameter names are forwarded as the call's arguments.
	Expression[] args = Control.toExpressionArray(field.getArgumentNames());

	Statement followup = null;
 
	// For a void method the super call is a plain statement. Otherwise its value is returned, so
	// int size() with body B becomes { B; return super.size(); }.
	if (fieldType == Type.tVoid) {
	    followup = new ExpressionStatement(0,
					     new MethodExpression(0, 
								  new SuperExpression(0),
								  fieldName,
								  new ExpressionStack(1).push(args).toArray()));
	} else {
	    followup = new ReturnStatement(0, 
					   new MethodExpression(0, 
								new SuperExpression(0), 
								fieldName, 
								new ExpressionStack(1).push(args).toArray()));
	    
	}

	// The body comes first and the follow-up second. A return inside the body leaves the method
	// before the super call runs.
	CompoundStatement accessor = 
	    new CompoundStatement(0,			
				  new StatementStack(2)
				  .push((Statement) field.getValue())
				  .push(followup)
				  .toArray());
	// The streamlined block replaces the field's value, and the same field is returned.
	field.setValue(new StreamlineStatementFlow().follow(accessor));
	return field;
    }

    public Object 
    parse(Identifier token) 
	throws IOException, SyntaxError {
	parser.scan(); // skip the <macro name> token
	return expand(parser.parseSourceField());
    }
}

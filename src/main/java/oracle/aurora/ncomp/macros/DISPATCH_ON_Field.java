/*
 * Registers a field-level parser extension that rewrites the field declared just before the macro
 * into a type-dispatching value. init binds the instance into the field map of the parser held by
 * control, so that parser calls parse when it meets the bound name. parse reads an expression, two
 * identifiers and a statement, and expand wraps the field's old value in an IF_INSTANCEOF test
 * built from them.
 */
package oracle.aurora.ncomp.macros;

import java.io.IOException;

import oracle.aurora.ncomp.java.Field;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.Statement;

class DISPATCH_ON_Field extends ParserExtension {	
	/**
	 * Set only by init(String, Control); its parser supplies the field map this extension is bound
	 * into.
	 */
	Control control; 	

	public DISPATCH_ON_Field() {}
	public DISPATCH_ON_Field(ParserExtension macro) { init(macro); }
    
	/**
	 * Binding under className in the parser's field map is what makes the parser route that name
	 * to parse; returns this so calls can chain.
	 */
	public ParserExtension init(String className, Control control) {
		this.control = control;
		ParserExtensionMap map = control.getParser().getFieldMap();
		super.init(className, map);
		map.bind(className, this);
		return this;	
	}	

	// Detaches the given field from its class and replaces its value with an
	// IF_INSTANCEOF test on topExp; the field's previous value becomes the
	// statement executed when the test fails.
	public Field expand(SourceField from, Expression topExp,
			    Identifier instanceOfVar, Identifier newTypeVar,
			    Statement defaultStatement) { 
		// Removing the field first means the returned field is no longer a member of its class;
		// the caller gets it back with its rewritten value.
		from.getClassDefinition().removeField(from);
		Statement casesStatement = (Statement)from.getValue();
		IfInstanceOfSpec instanceOfSpec = new IfInstanceOfSpec(this);
		instanceOfSpec.className = instanceOfVar;
		instanceOfSpec.localVariable = newTypeVar;
		instanceOfSpec.expression = topExp;
		instanceOfSpec.ifTrue = defaultStatement;
		instanceOfSpec.ifFalse = casesStatement;
		// All spec fields are filled before this call, which reads them to build the statement.
		Statement ifInstance = new IF_INSTANCEOF_Statement(this).expand(instanceOfSpec);
		from.setValue(ifInstance);
		return from;
	}
    
	public Object parse(Identifier className) throws IOException , SyntaxError {
		parser.scan();
		// Captured before any argument is parsed, so it is the last field the current class held
		// when the macro token was seen.
		SourceField from = getParser().getCurrentClass().getLastField(); 
		Expression topExp = parser.parseExpression();
		Identifier instanceOfVar = parser.parseIdentifier();
		Identifier newTypeVar = parser.parseIdentifier();
		Statement cStatement = parser.parseStatement();
		return expand(from,topExp,instanceOfVar,newTypeVar,cStatement);
	}
}

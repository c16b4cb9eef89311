/*
 * Field macro that turns a parsed declaration into a public factory method. The parsed name is
 * used as the class to instantiate, and the factory is named new plus that name. It keeps the
 * parsed return type and parameters, and its body returns a new instance built from the parameters
 * in order. expand builds a separate SourceField, so the parsed member's own body is not used.
 */
package oracle.aurora.ncomp.macros;

import java.io.IOException;

import oracle.aurora.ncomp.java.Field;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.javac.IdentifierStack;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.javac.StatementStack;
import oracle.aurora.ncomp.javac.TypeStack;
import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.NewInstanceExpression;
import oracle.aurora.ncomp.tree.ReturnStatement;

class CONSTRUCTOR_Field extends ParserExtension {
    //
    // The CONSTRUCTOR macro generates a factory method that creates
    // a new instance using the declared parameters.
    //

    // 
    // @CONSTRUCTOR <name> <parameter list>
    // public class ...
    // { 
    // <name> new<name>(<parameter list>) { return new <name>(<parameter list>) ; }
    // }

    Components components;

    public 
    CONSTRUCTOR_Field () {
	super();
    }

    public
    CONSTRUCTOR_Field (ParserExtension parent) {
	super();
	init(parent);
    }

    public ParserExtension 
    init (String name, Components components) {
	this.components = components;
	ParserExtensionMap emap = this.components.getParser().getFieldMap();
	init(name, emap);
	emap.bind(name, this);
	return this;
    }

    public Field
    expand(SourceField field) {
        // The member's name doubles as the class name in the new expression.
        Identifier className 	= field.getName();
	Type rawMethodType 	= field.getType().getReturnType();
	Type[] rawMethodArgTypes = field.getType().getArgumentTypes();
	Identifier[] args 	= field.getArgumentNames();

	// For a parsed name Point, the factory is called newPoint.
	Identifier newCName = Identifier.lookup(new StringBuffer().append("new").append(className).toString());
	
	// The modifier value 1 is marked public, and the exception list is empty. With parameters x
	// and y the body is return new Point(x, y).
	SourceField accessor = 
	    new SourceField(env, 
			    null, 
			    null, 
			    1 /*public*/, 
			    Type.tMethod(/*return type*/ rawMethodType, 
					 new TypeStack(1).push(rawMethodArgTypes).toArray()), 
			    /*method name*/ newCName,   
			    new IdentifierStack(1).push(args).toArray(), // arg names
			    new IdentifierStack(0).toArray(),	         // exceptions	
			    new CompoundStatement(0,			
						  new StatementStack(1)
						  .push(new ReturnStatement(0,
									    new NewInstanceExpression(0,
												      new IdentifierExpression(0,className), 
												      new ExpressionStack(1).push(IdentifierExpression.makeArray(args)).toArray())))
						  .toArray()));
	return accessor;
    }

    public Object 
    parse(Identifier token) 
	throws IOException, SyntaxError {
	// Skipping the macro token lets parseSourceField read the declaration that follows.
	parser.scan(); // skip the <macro name> token
	return expand(parser.parseSourceField());
    }
}

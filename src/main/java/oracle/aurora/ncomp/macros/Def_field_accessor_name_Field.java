/*
 * Registers a field macro that takes a method name and a statement and forwards them to
 * Def_CPP_Macro_Field, using the name itself as the expression, so its expansion is that class's
 * lazily initialised field and getter.
 */
package oracle.aurora.ncomp.macros;

import java.io.IOException;

import oracle.aurora.ncomp.java.Field;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.Syntax;

class Def_field_accessor_name_Field extends ParserExtension {
	/**
	 * Set by init(String, RuntimeMacros); its parser's field map holds this extension.
	 */
	RuntimeMacros runtimemacros;

	public Def_field_accessor_name_Field() {}
	public Def_field_accessor_name_Field(ParserExtension fcn) { init(fcn); }

	public ParserExtension init(String name, RuntimeMacros runtimemacros) {
		this.runtimemacros = runtimemacros;
		ParserExtensionMap map = runtimemacros.getParser().getFieldMap();
		super.init(name, map);
		map.bind(name, this);
		return this;	
	}	

	// (<identifier>, <statement>) returns (field)
	// #def_field_accessor_name( <method-name>  <statement> )
	// Delegates to Def_CPP_Macro_Field, using the method name itself as the expression.

	public Field expand(Identifier methodName, Statement statement) { 

		// Syntax.make turns the name's own text into the expression the generated getter passes to
		// JTCRuntime.make; a new Def_CPP_Macro_Field is built from this extension for each
		// expansion.
		return (new Def_CPP_Macro_Field(this).
			expand(methodName, Syntax.make(methodName.toString()),statement)); 
	    }

	public Object parse(Identifier macro) throws IOException, SyntaxError {
		parser.scan();
		Identifier methodName = parser.parseIdentifier();  
		Statement statement = parser.parseStatement();
		return expand(methodName,statement);
	}
    }

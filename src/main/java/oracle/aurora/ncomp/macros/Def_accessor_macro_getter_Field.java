/*
 * Generates, from a macro giving a method name and an identifier, a public static final method
 * that maps a Type to an Identifier by its type code. Each switch case calls, with no receiver,
 * the accessor whose name RuntimeMacros.makeFieldAccessorName builds from the identifier and a
 * kind string, and returns that call's result. init binds the extension into the parser's field
 * map; parse reads the arguments and hands them to expand, which returns the new method as a
 * field.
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
import oracle.aurora.ncomp.tree.AddExpression;
import oracle.aurora.ncomp.tree.CaseStatement;
import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.FieldExpression;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.MethodExpression;
import oracle.aurora.ncomp.tree.ReturnStatement;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.StringExpression;
import oracle.aurora.ncomp.tree.SwitchStatement;

class Def_accessor_macro_getter_Field extends ParserExtension {
	/**
	 * Set by init(String, RuntimeMacros); its parser supplies the field map used for registration.
	 */
	RuntimeMacros runtimemacros;

	public Def_accessor_macro_getter_Field() {}
	public Def_accessor_macro_getter_Field(ParserExtension fcn) { init(fcn); }

	/**
	 * Registers under name in the field map, so the parser routes that macro name to parse;
	 * returns this for chaining.
	 */
	public ParserExtension init(String name, RuntimeMacros runtimemacros) {
		this.runtimemacros = runtimemacros;
		ParserExtensionMap map = runtimemacros.getParser().getFieldMap();
		super.init(name, map);
		map.bind(name, this);
		return this;	
	}	

	// (<identifier>, <identifier>, <statement>) returns (field)
	// #def( <method-name> <identifier> <statement> )
	// Generates a static method that switches on the type code of its Type
	// argument and returns the result of the matching field accessor.

	public Field expand(Identifier methodName, Identifier rvalue, Statement statement) { 

		// Method descriptor: one argument of type oracle.aurora.ncomp.java.Type, result
		// oracle.aurora.ncomp.java.Identifier.
		Type methodType = Type.tMethod(Type.tType("Loracle/aurora/ncomp/java/Identifier;"),
					       new TypeStack(1).push(Type.tType("Loracle/aurora/ncomp/java/Type;")).toArray());    

		// Flags 25 are public (1) plus static (8) plus final (16); the switch reads the parameter
		// fieldJavaType through getTypeCode(). The 24 entries are ten case/return pairs (20), then
		// TC_NULL, TC_VOID, default and one shared return (4). TC_CLASS and TC_ARRAY both call the
		// OBJECT accessor; the shared return passes the OBJECT accessor's result plus
		// "_OF_BAD_TYPE" to Identifier.lookup. A TC_INT code, for example, returns the call to the
		// accessor named from rvalue and "INT".
		Field field = (new SourceField(this.env, 
				     null,		// documentation
				     null,
				     25,		// public static final
				     methodType,
				     methodName,
				     new IdentifierStack(1).push(Identifier.lookup("fieldJavaType")).toArray(),
				     new IdentifierStack(0).toArray(),
				     new CompoundStatement(0, 
					   new StatementStack(1)
				                      .push(new SwitchStatement(0, 
							    new MethodExpression(0, 
										 new IdentifierExpression(0, Identifier.lookup("fieldJavaType")), 
										 Identifier.lookup("getTypeCode"), new ExpressionStack(0).toArray()), 
							    new StatementStack(24)
								.push(new CaseStatement(0,new FieldExpression(0, new IdentifierExpression(0,Identifier.lookup("Type")), Identifier.lookup("TC_BOOLEAN"))))
								.push(new ReturnStatement(0, new MethodExpression(0, null, RuntimeMacros.makeFieldAccessorName(rvalue,"BOOLEAN"), new ExpressionStack(0).toArray())))
								.push(new CaseStatement(0, new FieldExpression(0, new IdentifierExpression(0,Identifier.lookup("Type")), Identifier.lookup("TC_BYTE"))))
								.push(new ReturnStatement(0, new MethodExpression(0, null, RuntimeMacros.makeFieldAccessorName(rvalue,"BYTE"), new ExpressionStack(0).toArray())))
								.push(new CaseStatement(0, new FieldExpression(0, new IdentifierExpression(0,Identifier.lookup("Type")), Identifier.lookup("TC_CHAR"))))
								.push(new ReturnStatement(0, new MethodExpression(0, null, RuntimeMacros.makeFieldAccessorName(rvalue,"CHAR"), new ExpressionStack(0).toArray())))
								.push(new CaseStatement(0, new FieldExpression(0, new IdentifierExpression(0,Identifier.lookup("Type")), Identifier.lookup("TC_SHORT"))))
								.push(new ReturnStatement(0, new MethodExpression(0, null, RuntimeMacros.makeFieldAccessorName(rvalue,"SHORT"), new ExpressionStack(0).toArray())))
								.push(new CaseStatement(0, new FieldExpression(0, new IdentifierExpression(0,Identifier.lookup("Type")), Identifier.lookup("TC_INT"))))
								.push(new ReturnStatement(0, new MethodExpression(0, null, RuntimeMacros.makeFieldAccessorName(rvalue,"INT"), new ExpressionStack(0).toArray())))
								.push(new CaseStatement(0, new FieldExpression(0, new IdentifierExpression(0,Identifier.lookup("Type")), Identifier.lookup("TC_LONG"))))
								.push(new ReturnStatement(0, new MethodExpression(0, null, RuntimeMacros.makeFieldAccessorName(rvalue,"LONG"), new ExpressionStack(0).toArray())))
								.push(new CaseStatement(0, new FieldExpression(0, new IdentifierExpression(0,Identifier.lookup("Type")), Identifier.lookup("TC_FLOAT"))))
								.push(new ReturnStatement(0, new MethodExpression(0, null, RuntimeMacros.makeFieldAccessorName(rvalue,"FLOAT"), new ExpressionStack(0).toArray())))
								.push(new CaseStatement(0, new FieldExpression(0, new IdentifierExpression(0,Identifier.lookup("Type")), Identifier.lookup("TC_DOUBLE"))))
								.push(new ReturnStatement(0, new MethodExpression(0, null, RuntimeMacros.makeFieldAccessorName(rvalue,"DOUBLE"), new ExpressionStack(0).toArray())))
								.push(new CaseStatement(0, new FieldExpression(0, new IdentifierExpression(0,Identifier.lookup("Type")), Identifier.lookup("TC_CLASS"))))
								.push(new ReturnStatement(0, new MethodExpression(0, null, RuntimeMacros.makeFieldAccessorName(rvalue,"OBJECT"), new ExpressionStack(0).toArray())))
								.push(new CaseStatement(0, new FieldExpression(0, new IdentifierExpression(0,Identifier.lookup("Type")), Identifier.lookup("TC_ARRAY"))))
								.push(new ReturnStatement(0, new MethodExpression(0, null, RuntimeMacros.makeFieldAccessorName(rvalue,"OBJECT"), new ExpressionStack(0).toArray())))
								.push(new CaseStatement(0, new FieldExpression(0, new IdentifierExpression(0,Identifier.lookup("Type")), Identifier.lookup("TC_NULL"))))
								.push(new CaseStatement(0, new FieldExpression(0, new IdentifierExpression(0,Identifier.lookup("Type")), Identifier.lookup("TC_VOID"))))
								.push(new CaseStatement(0,null))
					   			.push(new ReturnStatement(0, new MethodExpression(0, new IdentifierExpression(0,Identifier.lookup("Identifier")), Identifier.lookup("lookup"), new ExpressionStack(1).push(new AddExpression(0, new MethodExpression(0, null, RuntimeMacros.makeFieldAccessorName(rvalue,"OBJECT"), new ExpressionStack(0).toArray()),new StringExpression(0,"_OF_BAD_TYPE"))).toArray()))).toArray()))
					.toArray())));
		// The new field is returned without being added to any class here.
		return field;
	}

	/**
	 * Reads method name, identifier and statement in the order of expand's parameters.
	 */
	public Object parse(Identifier macro) throws IOException, SyntaxError {
		parser.scan();
		Identifier methodName = parser.parseIdentifier();  
		Identifier rvalue = parser.parseIdentifier();
		Statement statement = parser.parseStatement();
		return expand(methodName,rvalue,statement);
	}

}

/*
 * Turns a macro naming an identifier and an expression into a lazily initialised static Identifier
 * and its getter. expand builds a scratch SourceClass oracle.aurora.ncomp.macros.fields extending
 * java.lang.Object. It adds a private static field set to null, then a public static no-argument
 * getter that assigns JTCRuntime.make(expression) to the field when it is null and returns it. The
 * result of detachAllFields on the scratch class is returned. init must bind the extension into
 * the parser's field map before parse can be reached.
 */
package oracle.aurora.ncomp.macros;

import java.io.IOException;

import oracle.aurora.ncomp.java.ClassDeclaration;
import oracle.aurora.ncomp.java.Field;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.ClassDeclarationStack;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.javac.IdentifierStack;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.javac.SourceClass;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.javac.StatementStack;
import oracle.aurora.ncomp.javac.TypeStack;
import oracle.aurora.ncomp.tree.AssignExpression;
import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.EqualExpression;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.ExpressionStatement;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.IfStatement;
import oracle.aurora.ncomp.tree.MethodExpression;
import oracle.aurora.ncomp.tree.NullExpression;
import oracle.aurora.ncomp.tree.ReturnStatement;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.documentation.Documentation;

class Def_CPP_Macro_Field extends ParserExtension 
    {
	/**
	 * Set by init(String, RuntimeMacros); its parser provides the field map in which this
	 * extension is registered.
	 */
	RuntimeMacros runtimemacros;	

	public Def_CPP_Macro_Field() {}
	public Def_CPP_Macro_Field(ParserExtension fcn) { init(fcn); }

	/**
	 * Registers under name in the field map so the parser dispatches that macro name to parse;
	 * returns this for chaining.
	 */
	public ParserExtension init(String name, RuntimeMacros runtimemacros) {
		this.runtimemacros = runtimemacros;
		ParserExtensionMap map = runtimemacros.getParser().getFieldMap();
		super.init(name, map);
		map.bind(name, this);
		return this;	
	}	
	
	// (<identifier>, <expression>, <statement>) returns (field)
	//  #def ( <scanproc-name>    <type>       <body> )

	public Field expand(Identifier name, Expression expression, Statement body) {
	    Statement if_s;
	    Type type = null;
	    // Name of the generated getter, derived from the macro's identifier by
	    // AccessorUtilities.makeGetter; the field itself keeps the plain name.
	    Identifier getter_name = AccessorUtilities.makeGetter(name);

	    // define class
	    //   -------------

	    ClassDeclaration class_decl = 
		new ClassDeclaration(Identifier.lookup(Identifier.lookup(Identifier.lookup(Identifier.lookup(Identifier.lookup("oracle"),
										      Identifier.lookup("aurora")),
										      Identifier.lookup("ncomp")),
										      Identifier.lookup("macros")),
										      Identifier.lookup("fields")));
	    
	    // define superclass

	    ClassDeclaration globalDeclaration = 
		new ClassDeclaration(Identifier.lookup(Identifier.lookup(Identifier.lookup("java"),
										      Identifier.lookup("lang")),
										      Identifier.lookup("Object")));
	    // An empty stack gives an empty interface list, so the scratch class implements nothing.
	    ClassDeclarationStack implement_clauses = 
		new ClassDeclarationStack(0);

	    // The scratch class only hosts the generated members while they are built; its package
	    // identifier is oracle.aurora.ncomp.macros.
	    SourceClass src_class = 
		(new SourceClass(this.env,
				 0,
				 class_decl,	
				 new Documentation("generated"),
				 0,
				 globalDeclaration,
				 implement_clauses.toArray(),
				 null,
				 Identifier.lookup(Identifier.lookup(Identifier.lookup(Identifier.lookup("oracle"),
										       Identifier.lookup("aurora")),
										       Identifier.lookup("ncomp")),
										       Identifier.lookup("macros"))));

	    // add returns the class to keep using, hence the reassignment. Flags 10 are private (2)
	    // plus static (8); the field is typed Identifier and starts as null, which the getter's
	    // test relies on.
	    src_class = 
		src_class.add(this.env,
			      new SourceField(0,
					      null,
					      null,
					      10,	// private static
					      Type.tType("LIdentifier;"),
					      name,
					      null,
					      null,
					      new NullExpression(0)));
	    
	    // create getter
	    //   ----------
	    
	    // getter returns Identifier and takes no parameters
	    type = Type.tMethod(Type.tType("LIdentifier;"), new TypeStack(0).toArray());

	    // define parameters and exceptions
	    //   ------------------------
	    IdentifierStack paramNames = new IdentifierStack(0);
	    // Both stacks stay empty, so the getter takes no parameters and declares no exceptions; it
	    // is added below with flags 9, public (1) plus static (8).
	    IdentifierStack exceptions = new IdentifierStack(0);

	    // define statement bodies
	    //   --------------------
	    StatementStack body_stats = new StatementStack(2);
	    // Builds if (name == null) name = JTCRuntime.make(expression); with no else branch, so
	    // make runs only while the field is still null and later calls reuse the stored value.
	    if_s = new IfStatement(0,
				   new EqualExpression(0,
						       new IdentifierExpression(0,
										name),
						       new NullExpression(0)),
				   new ExpressionStatement(0,
							   new AssignExpression(0,
										new IdentifierExpression(0,
													 name),
										new MethodExpression(0,
												     new IdentifierExpression(0,
															      Identifier.lookup("JTCRuntime")),
												     Identifier.lookup("make"),
												     new ExpressionStack(1).
												     push(expression).
												     toArray()))),
				   null);      
	    
	    // The test is pushed before the return; in the other order the first call would return
	    // null before the assignment ran.
	    body_stats.push(if_s).push(new ReturnStatement(0,
							   new IdentifierExpression(0,
										    name)));
	    
	    //    body
	    //   -----
	    Statement methodBody = new CompoundStatement(0, body_stats.toArray());

	    // define the method member
	    //   ----------------------
	    SourceField field = new SourceField(env,
						       null,
						       null,
						       9,	// public static
						       type,
						       getter_name,
						       paramNames.toArray(),
						       exceptions.toArray(),
						       methodBody);

	    // add the member to the class
	    //   -----------------------------

	    src_class = src_class.add(this.env, field);

	    // detach the generated fields from the class
	    //   ------------------------------
	    return src_class.detachAllFields();
	}

	/**
	 * Arguments are read in the order name, expression, statement, matching expand's parameters.
	 */
	public Object parse(Identifier macro) throws IOException, SyntaxError {
		parser.scan();
		Identifier name = parser.parseIdentifier();  
		Expression expression = parser.parseExpression();
		Statement body = parser.parseStatement();
		return expand(name, expression, body);
	}
    }

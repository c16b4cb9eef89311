/*
 * Generates, for each method of a binary class, a forwarding method in the stub class and a
 * separate closure class. buildMethod produces the stub method; its body either constructs the
 * closure around delegee and calls apply, or brackets a direct delegee call with ORB.callPrologue
 * and ORB.callEpilogue. buildMethodCallClosure then builds the closure class and registers its
 * definition in the environment, where DemoJavaStubGenerator later finds and emits it. Both steps
 * get the closure's name from makeMethodCallClosureName for the same field, which ties the stub's
 * new-expression to the generated class.
 */
package oracle.aurora.ncomp.jasper.binary.test;

import oracle.aurora.ncomp.jasper.binary.BinaryFieldInspector;
import oracle.aurora.ncomp.java.BinaryField;
import oracle.aurora.ncomp.java.ClassDeclaration;
import oracle.aurora.ncomp.java.Constants;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.ClassDeclarationStack;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.javac.IdentifierStack;
import oracle.aurora.ncomp.javac.SourceClass;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.javac.StatementStack;
import oracle.aurora.ncomp.javac.TypeStack;
import oracle.aurora.ncomp.tree.AssignExpression;
import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.DeclarationStatement;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.ExpressionStatement;
import oracle.aurora.ncomp.tree.FieldExpression;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.IfStatement;
import oracle.aurora.ncomp.tree.MethodExpression;
import oracle.aurora.ncomp.tree.NewInstanceExpression;
import oracle.aurora.ncomp.tree.ReturnStatement;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.ThisExpression;
import oracle.aurora.ncomp.tree.documentation.Documentation;

/**
 * Maps from a binary field to the source field representing the method's Java-wrapper:
 */

class DemoJavaStubGeneratorFieldMapper implements BinaryFieldInspector {

    /**
     * The stub class built by DemoJavaStubBuilder; each method passed to run adds one wrapper to
     * it, so it must exist when the mapper is constructed.
     */
    SourceClass generatedClass;
    /**
     * Set by init and used for SourceField construction, exception-name lookup and closure
     * registration, so init has to be called before run.
     */
    Environment env;

    DemoJavaStubGeneratorFieldMapper(SourceClass generatedClass) {
	this.generatedClass = generatedClass;
    }

    /**
     * Returns this so construction and init can be chained, as DemoJavaStubBuilder does when
     * handing the mapper to forEachField.
     */
    public BinaryFieldInspector init(Environment env) {
	this.env = env;
	return this;
    };

    /**
     * For each method the wrapper is added to the stub class first, then the closure class is
     * built and registered; fields that are not methods have no effect.
     */
    public void run(BinaryField field) {
	if (field.isMethod()) {
	    generatedClass.add(env, buildMethod(field));
	    buildMethodCallClosure(field);
	}
    }

    /**
     * Build a generator for the given method.  Generates code
     * corresponding to the pattern:
     *
     *   <retType> foo(<args>) throws <exceptionTypes> {
     *         if (MyORB.useClosures()) {
     *            return new Closure_methodname(delegee).apply(args)
     *         } else {
     *            ORB.callPrologue(this);
     *            <retType> result = delegee.foo(args)
     *            ORB.callEpilogue(this)
     *            return result;
     *         }
     *    }
     */
    private FieldDefinition buildMethod(FieldDefinition fd) {
	// name of the method:
	Identifier methodName = fd.getName();

	// information about the method:  abstraction for java & c
	MethodInfo mi = new MethodInfo(fd);

	// return type:
	Type returnType  = mi.getReturnType();
	// The return type name becomes a declared type name for result. For a void method the call is
	// made as a plain statement instead.
	Identifier retTypeName = Identifier.lookup(""+returnType.getName());

	// args:
	Type argTypes[] = mi.getArgTypes();
	// The argument names become the wrapper's parameter names. The argument expressions are pushed
	// as call arguments in both branches, to the closure's apply and to delegee's method, so both
	// receive the same values in the same order.
	Identifier argNames[] = mi.getArgNames();
	// In the closure branch the closure is constructed with delegee as its only argument, matching
	// the single delegee parameter of the constructor that buildMethodCallClosure gives the
	// closure class.
	Expression argExprs[] = mi.getArgExprs();

	// closure-name:
	Identifier closureName = makeMethodCallClosureName(fd);

	// exceptions:
	Identifier exceptionNames[] = fd.getExceptionNames(env);

	// if-else statement:
	return new SourceField(env, null,
			       null,
			       0,
			       Type.tMethod(returnType, new TypeStack(1).push(argTypes).toArray()),
			       methodName,
			       new IdentifierStack(1).push(argNames).toArray(),
			       new IdentifierStack(1).push(exceptionNames).toArray(),
			       new CompoundStatement(0,
						     new StatementStack(1).
						     push(new IfStatement(0, 
									  new MethodExpression(0, 
											       new IdentifierExpression(0, Identifier.lookup("MyORB")), 
											       Identifier.lookup("useClosures"),
											       new ExpressionStack(0).toArray()),
									  new CompoundStatement(0,
												new StatementStack(1).
												push(new ReturnStatement(0, 
															 new MethodExpression(0, 
																	      new NewInstanceExpression(0, 
																					new IdentifierExpression(0, closureName),
																					new ExpressionStack(1).
																					push(new IdentifierExpression(0, Identifier.lookup("delegee"))).
																					toArray()),
																	      Identifier.lookup("apply"),
																	      new ExpressionStack(1).
																	      push(argExprs).
																	      toArray()))).
												toArray()),
									  new CompoundStatement(0,
												new StatementStack(4).
												push(new ExpressionStatement(0,
															     new MethodExpression(0, 
																		  new IdentifierExpression(0, Identifier.lookup("ORB")), 
																		  Identifier.lookup("callPrologue"),
																		  new ExpressionStack(1).
																		  push(new ThisExpression(0)).
																		  toArray())))
												.push(returnType == Type.tVoid
												      ? (Statement) new ExpressionStatement(0, new MethodExpression(0, new IdentifierExpression(0, Identifier.lookup("delegee")), methodName, new ExpressionStack(1).push(argExprs).toArray()))
												      : new DeclarationStatement(0, 0,
																	       new IdentifierExpression(0, retTypeName),
																	       new ExpressionStack(1).
																	       push(new AssignExpression(0,
																					 new IdentifierExpression(0, // TODO: unify these names
																								  Identifier.lookup("result")), 
																					 new MethodExpression(0, 
																							      new IdentifierExpression(0, Identifier.lookup("delegee")), 
																							      methodName,
																							      new ExpressionStack(1).
																							      push(argExprs).
																							      toArray()))).
																	       toArray()))
												.push(new ExpressionStatement(0,
															      new MethodExpression(0, 
																		   new IdentifierExpression(0, Identifier.lookup("ORB")), 
																		   Identifier.lookup("callEpilogue"),
																		   new ExpressionStack(1).
																		   push(new ThisExpression(0)).
																		   toArray())))
												.push(new ReturnStatement(0, 
															  returnType == Type.tVoid ? null : new IdentifierExpression(0, Identifier.lookup("result"))))
												.

												toArray())))
						     .toArray()));
	};

    /**
     * Builds Closure_ followed by the method's toString(), with each of the characters [ ] . space
     * ( ) and comma turned into an underscore; all other characters stay as they are. If
     * toString() gave int foo(int, java.lang.String), the result would be
     * Closure_int_foo_int__java_lang_String_. When that text includes the parameter list, as in
     * this example, overloads of one name get different closure names.
     */
    private Identifier makeMethodCallClosureName(FieldDefinition fd) {
	return (Identifier.lookup("Closure_"+fd.toString().
				  replace('[','_').
				  replace(']','_').
				  replace('.','_').
				  replace(' ','_').
				  replace('(', '_').
				  replace(')','_').
				  replace(',','_')));
    };

    /**
     * Generate the closure for this method:
     */
    private void buildMethodCallClosure(FieldDefinition fd) {

	// name:
	Identifier methodName = fd.getName();

	// information about the method:  abstraction for java & c
	MethodInfo mi = new MethodInfo(fd);

	// return type:
	Type returnType  = mi.getReturnType();
	Identifier retTypeName = Identifier.lookup(""+returnType.getName());

	// args:
	Type argTypes[] = mi.getArgTypes();
	// The closure's apply declares these argument names and the method's exceptions, and returns
	// the result of calling the same method on delegee with these argument expressions.
	Identifier argNames[] = mi.getArgNames();
	// The closure class lives in oracle.aurora.ncomp.jasper.binary.test, extends java.lang.Object
	// and implements Closure. Its delegee field has the type of the method's declaring class. Its
	// constructor assigns delegee to this.delegee before calling set_args with no arguments. The
	// class is registered under its own name through env.getClassDeclaration with state CS_PARSED.
	Expression argExprs[] = mi.getArgExprs();

	// closure-name:
	Identifier closureName = makeMethodCallClosureName(fd);

	// delegee type, as the stub's delegee field has it:
	Type delegeeType = Type.tClass(fd.getClassDeclaration().getName());

	// A closure class is created in the same fixed package, implementing Closure. Its constructor
	// keeps the delegee, as the stub calls it, and calls set_args; its apply method takes the
	// method's arguments and forwards them to delegee.
	SourceClass sc = new SourceClass(env, 0, 
					 new ClassDeclaration(Identifier.lookup(Identifier.lookup(Identifier.lookup(Identifier.lookup(Identifier.lookup(Identifier.lookup(Identifier.lookup("oracle"),
																									  Identifier.lookup("aurora")),
																				        Identifier.lookup("ncomp")),
																	      Identifier.lookup("jasper")),
												    Identifier.lookup("binary")),
								  Identifier.lookup("test")),
								closureName)),
					 new Documentation("generated"),
					 0,
					 new ClassDeclaration(Identifier.lookup(Identifier.lookup(Identifier.lookup("java"),
												  Identifier.lookup("lang")),
								Identifier.lookup("Object"))), // superclass
					 new ClassDeclarationStack(1).
					 push(new ClassDeclaration(Identifier.lookup("Closure"))).toArray(), // superinterfaces
					 null, // source file
					 Identifier.lookup(Identifier.lookup(Identifier.lookup(Identifier.lookup(Identifier.lookup(Identifier.lookup("oracle"),
																				   Identifier.lookup("aurora")),
													         Identifier.lookup("ncomp")),
									       Identifier.lookup("jasper")),
							     Identifier.lookup("binary")),
							   Identifier.lookup("test")) // qualified name
					 )
	    .add(env, new SourceField(0, null, null, 0, delegeeType, Identifier.lookup("delegee"), null, null, null))
	    .add(env, new SourceField(env, 						      // classEnv
				      null,			// doc
				      null,
				      0,		// modifiers
				      Type.tMethod(Type.tVoid, new TypeStack(1).
						   push(delegeeType).
						   toArray()),
				      Constants.idInit, // name
				      new IdentifierStack(1).
				      push(Identifier.lookup("delegee")).
				      toArray(),
				      new IdentifierStack(0).toArray(),
				      new CompoundStatement(0,
							    new StatementStack(2).
							    push(new ExpressionStatement(0,
											 new AssignExpression(0,
													      new FieldExpression(0, new ThisExpression(0), Identifier.lookup("delegee")),
													      new IdentifierExpression(0, Identifier.lookup("delegee")))))
							    .
							    push(new ExpressionStatement(0, 
											 new MethodExpression(0, 
													      null,
													      Identifier.lookup("set_args"),
													      new ExpressionStack(0).
													      toArray())))
							    .
							    toArray())))
	    .add(env, new SourceField(env,
				      null,
				      null,
				      0,	        // TODO: maybe public?
				      Type.tMethod(returnType, new TypeStack(1).
						   push(argTypes).
						   toArray()),
				      Identifier.lookup("apply"),
				      new IdentifierStack(1).push(argNames).toArray(),
				      new IdentifierStack(1).push(fd.getExceptionNames(env)).toArray(),
				      new CompoundStatement(0,
							    new StatementStack(1).
							    push(new ReturnStatement(0, new MethodExpression(0, 
													     new IdentifierExpression(0, Identifier.lookup("delegee")), 
													     methodName, 
													     new ExpressionStack(1).
													     push(argExprs).
													     toArray())))
							    .toArray())));
	// register it, for DemoJavaStubGenerator to emit:
	env.getClassDeclaration(sc.getName()).setDefinition(sc, Constants.CS_PARSED);
    }
}

/*
 * Generates C source for a translated class from the output of four helper builders, followed by
 * two C functions that use those tables. One function returns a pointer into the bidirectional
 * table. The other allocates a loadable container and fills it with each method pointer
 * interleaved with its stub pointer. Everything in make() shares the TranslatedClass and
 * Translator given at construction, plus lazily cached Environment and NameMapper lookups.
 */
package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.ClassDefinition;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.javac.IdentifierStack;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.javac.StatementStack;
import oracle.aurora.ncomp.javac.TypeStack;
import oracle.aurora.ncomp.tree.AddExpression;
import oracle.aurora.ncomp.tree.ArrayAccessExpression;
import oracle.aurora.ncomp.tree.AssignExpression;
import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.DeclarationStatement;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.ExpressionStatement;
import oracle.aurora.ncomp.tree.ForStatement;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.IntExpression;
import oracle.aurora.ncomp.tree.LessExpression;
import oracle.aurora.ncomp.tree.MethodExpression;
import oracle.aurora.ncomp.tree.MultiplyExpression;
import oracle.aurora.ncomp.tree.PostIncExpression;
import oracle.aurora.ncomp.tree.ReturnStatement;
import oracle.aurora.ncomp.tree.Splicer;
import oracle.aurora.ncomp.tree.StringExpression;
import oracle.aurora.ncomp.tree.Syntax;

/**
 * ClassFptrLoaderBuilder builds the C function that fills a loadable
 * container with the class's method and stub function pointers, and
 * the function that returns the class's bidirectional method table.
 *
 */
public class ClassFptrLoaderBuilder {
    /**
     * Set once by the constructor and handed unchanged to every helper builder that make()
     * creates.
     */
    private TranslatedClass tClass;
    private Translator translator;
    
    /**
     * Convenience functions to and caching for faster access.
     */    
    private Environment env = null;
    /**
     * Fetched from the translator on first call and then reused; a null result is fetched again on
     * the next call.
     */
    public Environment getEnv() {
	if (env == null) {
	    env = computeEnv();
	}
	return env;
    }
    protected Environment computeEnv() {
	return translator.getEnv();
    }    

    private NameMapper nameMapper = null;
    /**
     * Cached the same way as the environment; make() resolves all generated function and table
     * names through it.
     */
    public NameMapper getNameMapper() {
	if (nameMapper == null) {
	    nameMapper = computeNameMapper();
	}
	return nameMapper;
    }
    protected NameMapper computeNameMapper() {
	return translator.getNameMapper();
    }    
    
    public ClassFptrLoaderBuilder(TranslatedClass tClass, Translator translator) { 
	this.tClass = tClass;
	this.translator = translator;
    }

    /**
     * Builds the whole splice in a fixed order: helper tables first, then the table-returning
     * function, then the container loader. numberOfMethods counts every method of the class and
     * sizes both the loader's container and its loop.
     */
    public Syntax make() {
	Splicer s = new Splicer();
	int numberOfMethods = tClass.getAllMethods().length;
	ClassDefinition def = tClass.getClassDefinition();
	
	Identifier initFuncDecl =
	    getNameMapper().classMethodFptrLoaderInitFunc(def);	

	// The three helper outputs are added before the two functions that refer to tables by name.
	s.add(new ClassMethodFptrTableBuilder(tClass, translator).make())
	    .add(new TranslatedClassInterpreterStubsBuilder(tClass, translator).make())
	    .add(new InterpreterStubTableBuilder(tClass, translator).make());

	// Kept in a local because its bag and table name are still needed after its output is added.
	ClassMethodBidirectionalFptrTableBuilder b = 
	    new ClassMethodBidirectionalFptrTableBuilder(tClass, translator);
	s.add(b.make());
	// Offset from the table start to its midpoint, using integer division: a bag of size 7 gives
	// (7-1)/2 = 3, and size 1 gives 0.
	int numberOfBidirectionalMethods = (b.getBag().size()-1)/2;
	
	// The getter function's name and the name of the table it returns are both derived from the
	// class definition, so other generated code can refer to them.
	Identifier bidirectTableFuncDecl =
	    getNameMapper().classMethodBidirectTableFunc(def);
	Expression bidirectTableFptr =
	    new IdentifierExpression(0, b.makeTableName());
	
	// The generated function takes ctx and runs the JTC_PROLOGUE macro with a label and its own
	// name. It returns the table address advanced by that offset, not the table start.
	s.add
	    (new SourceField
	     (env,
	      null,
	      "\nReturn bidirectional table of methods.\n", 0,
	      Type.tMethod(Type.tType("Loracle/aurora/ncomp/jvmc/jtc_ptr_to_fptr_generic;"), 
		      new TypeStack(1).push(Type.tType("Loracle/aurora/ncomp/jvmc/jtc_context;")).toArray()),
		      bidirectTableFuncDecl,
		      new IdentifierStack(1).push(_genId_ctx).toArray(),
		      new IdentifierStack(0).toArray(),
		      new CompoundStatement
		      (0,
		       new StatementStack(2).push
			(new ExpressionStatement
			 (0,
			  new MethodExpression
			  (0, null, _genId_JTC_PROLOGUE,
			   new ExpressionStack(2)
			   .push(new StringExpression(0, "enter get table "))
			   .push(Syntax.make(bidirectTableFuncDecl.toString()))
			   .toArray()
			   )))
			.push(new ReturnStatement
			      (0,
			       new AddExpression
			       (0,
				bidirectTableFptr,
				Syntax.make(numberOfBidirectionalMethods))))
			      .toArray())));

	// The generated loader declares counter i and creates farray with room for 2 * numberOfMethods
	// generic function pointers. For each i it stores method pointer i at slot 2i and stub pointer
	// i at slot 2i+1. With three methods, the six slots hold method, stub, method, stub, method,
	// stub. It ends with JTC_EPILOGUE and returns farray, so callers find method k at 2k and its
	// stub at 2k+1.
	s.add(new SourceField
	      (env,
	       null,
	       "\nIntializer for an array of function pointers\n",
	       0,		      
	       Type.tMethod(Type.tType("Loracle/aurora/ncomp/jvmc/jtc_array_fptr;"), 
			    new TypeStack(1).push(Type.tType("Loracle/aurora/ncomp/jvmc/jtc_context;")).toArray()),
	       initFuncDecl,
	       new IdentifierStack(1).push(_genId_ctx).toArray(),
	       new IdentifierStack(0).toArray(),
	       new CompoundStatement
	       (0,
		new StatementStack(6).push
		( new ExpressionStatement
		  (0,
		   new MethodExpression
		   (0, null, _genId_JTC_PROLOGUE,
		    new ExpressionStack(2)
		    .push(new StringExpression(0, "enter fptr loader "))
		    .push(Syntax.make(initFuncDecl.toString()))
		    .toArray()
		    )))
		 .push(new DeclarationStatement
		       (0, 0,
			new IdentifierExpression(0, _genId_ub4),
			new ExpressionStack(1)
			.push(new IdentifierExpression(0, _genId_i)).toArray()))
		 .push(new DeclarationStatement
		       (0, 0,
			new IdentifierExpression(0, _genId_jtc_array_fptr),
			new ExpressionStack(1)
			.push(new AssignExpression
			      (0,
			       new IdentifierExpression(0, _genId_farray),
			       new MethodExpression
			       (0, null, _genId_JTC_NEW_LOADABLE_FPTR_CONTAINER,
				new ExpressionStack(2).push
				(new IdentifierExpression(0, _genId_jtc_fptr_generic))
				.push
				(new MultiplyExpression
				 (0,
				  new IntExpression(2),
				  Syntax.make(numberOfMethods)))
				  .toArray())))
				  .toArray()))
				  .push(new ForStatement
					(0,
					 new ExpressionStatement
					 (0,
					  new AssignExpression
					  (0,
					   new IdentifierExpression(0, _genId_i),
					   new IntExpression(0))),
					   new LessExpression
					   (0,
					    new IdentifierExpression(0, _genId_i),
					    Syntax.make(numberOfMethods)),
					    new PostIncExpression
					    (0, new IdentifierExpression(0, _genId_i)),
					    new CompoundStatement
					    (0,
					     new StatementStack(2).push
						 (new ExpressionStatement
						  (0,
						   new MethodExpression
						   (0, null, _genId_JTC_SETREF_LOADABLE_FPTR_CONTAINER,
						    new ExpressionStack(3)
						    .push(new IdentifierExpression(0, _genId_farray))
						    .push(new MultiplyExpression
							  (0,
							   new IntExpression(2),
							   new IdentifierExpression(0, _genId_i)))
							   .push
							   (new ArrayAccessExpression
							    (0,
							     new IdentifierExpression
							     (0, getNameMapper().classFptrTable(def)), 
							     new IdentifierExpression(0, _genId_i)))
							     .toArray())))
						     .push
						     (new ExpressionStatement
						      (0,
						       new MethodExpression
						       (0, null, _genId_JTC_SETREF_LOADABLE_FPTR_CONTAINER,
							new ExpressionStack(3)
							.push
							(new IdentifierExpression(0, _genId_farray))
							.push
							(new AddExpression
							 (0,
							  new MultiplyExpression
							  (0,
							   new IntExpression(2),
							   new IdentifierExpression(0, _genId_i)),
							   new IntExpression(1))) // stub => +1
							   .push(new ArrayAccessExpression
								 (0,
								  new IdentifierExpression
								  (0, getNameMapper().classStubFptrTable(def)),
								  new IdentifierExpression(0, _genId_i)))
								  .toArray()))).toArray())))
								  .push
								  (new ExpressionStatement
								   (0,
								    new MethodExpression
								    (0, null, _genId_JTC_EPILOGUE,
								     new ExpressionStack(1)
								     .push(new StringExpression(0, "leave fptr loader "))
								     .toArray()
								     ))) 
								     .push(new ReturnStatement(0, new IdentifierExpression(0, _genId_farray))).toArray())));	
	
	return s;
    }
    
    /**
     * Interned names used verbatim in the generated C: the ctx parameter, the local farray, the
     * loop counter i, the types of those locals and the JTC macros that are called.
     */
    private final static Identifier _genId_ub4 = Identifier.lookup("ub4");
    private final static Identifier _genId_jtc_array_fptr = Identifier.lookup("jtc_array_fptr");
    private final static Identifier _genId_jtc_fptr_generic = Identifier.lookup("jtc_fptr_generic");
    private final static Identifier _genId_ctx = Identifier.lookup("ctx");
    private final static Identifier _genId_JTC_EPILOGUE = Identifier.lookup("JTC_EPILOGUE");
    private final static Identifier _genId_farray = Identifier.lookup("farray");
    private final static Identifier _genId_JTC_NEW_LOADABLE_FPTR_CONTAINER = 
	Identifier.lookup("JTC_NEW_LOADABLE_FPTR_CONTAINER");
    private final static Identifier _genId_JTC_SETREF_LOADABLE_FPTR_CONTAINER = 
	Identifier.lookup("JTC_SETREF_LOADABLE_FPTR_CONTAINER");
    private final static Identifier _genId_JTC_PROLOGUE = Identifier.lookup("JTC_PROLOGUE");
    private final static Identifier _genId_i = Identifier.lookup("i");

}

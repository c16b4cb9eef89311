/*
 * Generates the C interpreter stub for a translated method. The stub takes ctx, current_class,
 * args and rp and returns JTC_DEFISTUB. Its body runs the prologue, optionally declares a stack
 * frame, declares a local for each argument and for the result, and loads the arguments from the
 * args stack array. It then calls the translated function, stores the result into rp, runs the
 * epilogue and returns JON_ERROR_OCCURRED(ctx). The argument names, types and return type come
 * from the fields the superclass constructor caches.
 */
package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.javac.IdentifierStack;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.javac.StatementStack;
import oracle.aurora.ncomp.javac.TypeStack;
import oracle.aurora.ncomp.tree.AssignExpression;
import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.DeclarationStatement;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.ExpressionStatement;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.IntExpression;
import oracle.aurora.ncomp.tree.MethodExpression;
import oracle.aurora.ncomp.tree.ReturnStatement;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.Syntax;

public class
TranslatedMethodInterpreterStubBuilder extends TranslatedMethodInvocationBuilder {

    TranslatedMethodInterpreterStubBuilder(TranslatedMethod t, Translator tt)
    {
        super(t, tt);
    }
    
    public
    Syntax make()
    {
        // The stub name is also passed as a string to the prologue macro.
        Identifier name = 
            translatedMethod.getStubName(translator);
    	Statement[] args = makeArgumentDeclarations();
	Statement result = makeResultDecl();
	Statement[] getArgs = makeArgumentGetters();
	Expression funcall = makeFuncall();
	Expression setResult = makeResultSetter();
	Statement jtcFrameDecl;
	// A frame declaration exists only when the configuration maintains a stack; it declares prev
	// of type jtc_frame, initialised from JTC_ISTUB_PROLOGUE_GET_STACK_FRAME().
	if (translator.getTranslationConfiguration().maintainStack())
	    jtcFrameDecl = new DeclarationStatement(0, 0,
		    new IdentifierExpression(0, _genId_jtc_frame),
		    new ExpressionStack(1).push(
			new AssignExpression(0,
			    new IdentifierExpression(0, _genId_prev),
			    new MethodExpression(0, null, 
				_genId_JTC_ISTUB_PROLOGUE_GET_STACK_FRAME,
				new ExpressionStack(0).toArray()))).toArray());
	else
	    jtcFrameDecl = null;

	// The body order matters: locals must be declared before the getters fill them, the call must
	// run before the setter reads result, and the epilogue precedes the error-status return.
	return new SourceField(env, null, // syntax
	    null, // doc comments
	    0,  
	    Type.tMethod(
		Type.tType("Loracle/aurora/ncomp/jvmc/JTC_DEFISTUB;"), 
		new TypeStack(4).
		    push(Type.tType("Loracle/aurora/ncomp/jvmc/jtc_context;")).
		    push(Type.tType("Loracle/aurora/ncomp/jvmc/jtc_clint;")).
		    push(Type.tType("Loracle/aurora/ncomp/jvmc/jtc_stack_item_ptr;")).
		    push(Type.tType("Loracle/aurora/ncomp/jvmc/jtc_stack_item_ptr;")).toArray()),
	    name, 
	    new IdentifierStack(4).push(_genId_ctx).push(_genId_current_class).
		push(_genId_args).push(_genId_rp).toArray(), 
	    new IdentifierStack(0).toArray(), 
	    new CompoundStatement(0,   
		new StatementStack(10).
		    push(new ExpressionStatement(0,
			new MethodExpression(0, null,
			    _genId_JTC_ISTUB_PROLOGUE, 
			    new ExpressionStack(1).push(
				Syntax.make(name.toString())).toArray()))).
		    push(jtcFrameDecl).
		    push(new ExpressionStatement(0, null)).  // spacer
		    push(args).
		    push(result).
		    push(getArgs).
		    push(new ExpressionStatement(0, funcall)).
		    push(new ExpressionStatement(0, setResult)).
		    push(new ExpressionStatement(0, 
			new MethodExpression(0, null,
			    _genId_JTC_ISTUB_EPILOGUE, 
			    new ExpressionStack(0).toArray()))).
		    push(new ReturnStatement(0, 
			new MethodExpression(0, null,
			    _genId_JON_ERROR_OCCURRED, 
			    new ExpressionStack(1).push(
				new IdentifierExpression(0, _genId_ctx)).toArray()))).
		    toArray()));
    }
    
    private
    Statement[] makeArgumentDeclarations()
    {
        // One declaration per cached argument, with its C type name and argument name and no
        // initializer, so the getters must assign them before the call.
        Statement[] decls = new Statement[argNames.length];
        for (int i = 0; i < decls.length; i++) {
            decls[i] = new DeclarationStatement(0, 0,
                new IdentifierExpression(0, argTypeNames[i]),
                new ExpressionStack(1).push(
                    new IdentifierExpression(0, argNames[i])).toArray());
        }
        return decls;
    }
    
    private
    Statement[] makeArgumentGetters()
    {
        // Each getter reads one argument from args at a running slot offset into its local
        // variable, using the reader macro chosen for that argument's type.
        Statement[] stmts = new Statement[argNames.length];
        int aOff = 0; // argument offset
        for (int i = 0; i < stmts.length; i++) {
            stmts[i] = new ExpressionStatement(0,
                new MethodExpression(0, null,
                    RuntimeNames.javaStackArrayGetterFor(argTypes[i]),
                    new ExpressionStack(3).
                        push(new IdentifierExpression(0, _genId_args)).
                        push(new IdentifierExpression(0, 
                                Identifier.lookup(""+aOff))).
                        push(new IdentifierExpression(0, argNames[i])).toArray()));
	    // Double and sb8 arguments take two slots and all others one, so arguments (int, double,
	    // int) are read at offsets 0, 1 and 3.
	    aOff += (argTypes[i] == EoType.eoDouble ||
                 argTypes[i] == EoType.sb8) ? 2 : 1;
        }
        return stmts;
    }
    
    private
    Expression makeFuncall()
    {
        // The calling-convention arguments go first, matching the leading parameters that
        // cacheArguments skipped when collecting argNames.
        Expression[] jtcCallArgs =
            translator.getCallingConventions().getJtcCallRequiredArguments();
        // A void function is called as a plain statement; otherwise its value is assigned to the
        // local result.
        if (returnType == EoType.eoVoid)
            return new MethodExpression(/*syntax*/ 0, null,
                function.getName(),
                new ExpressionStack(2).push(jtcCallArgs).push(makeFuncallArgs()).toArray());
        else
            return new AssignExpression(/*syntax*/ 0,
                new IdentifierExpression(0, _genId_result),
                new MethodExpression(0, null,
                    function.getName(),
                    new ExpressionStack(2).
                       push(jtcCallArgs).
                       push(makeFuncallArgs()).toArray()));
    }
    
    private
    Statement makeResultDecl()
    {
        // Void methods get no result local, so null is returned.
        if (returnType == EoType.eoVoid)
            return null;
        return new DeclarationStatement(0, 0, 
            new IdentifierExpression(0, returnTypeName),
            new ExpressionStack(1).push(
                new IdentifierExpression(0, _genId_result)).toArray());
    }
    
    private
    Expression makeResultSetter()
    {
        if (returnType == EoType.eoVoid)
            return null;
        // The result is written into slot 0 of rp with the setter macro chosen for the return
        // type.
        return new MethodExpression(0, null,
                    RuntimeNames.javaStackArraySetterFor(returnType),
                    new ExpressionStack(3).
                        push(new IdentifierExpression(0, _genId_rp)).
                        push(new IntExpression(0)).
                        push(new IdentifierExpression(0, _genId_result)).toArray());
    }
    
    /**
     * Builds a one-off builder for the method and returns the stub it makes.
     */
    public static
    Syntax make(TranslatedMethod t, Translator tt)
    {
        return 
            (new TranslatedMethodInterpreterStubBuilder(t, tt)).make();
    }

    /**
     * Identifiers used in the generated C are interned once and shared by every stub.
     */
    private static final Identifier _genId_result =
            Identifier.lookup("result");
    private static final Identifier _genId_ctx =
            Identifier.lookup("ctx");
    private static final Identifier _genId_JTC_ISTUB_PROLOGUE_GET_STACK_FRAME = 
	    Identifier.lookup("JTC_ISTUB_PROLOGUE_GET_STACK_FRAME");
    private static final Identifier _genId_current_class =
            Identifier.lookup("current_class");
    private static final Identifier _genId_args =
            Identifier.lookup("args");
    private static final Identifier _genId_prev =
            Identifier.lookup("prev");
    private static final Identifier _genId_JON_ERROR_OCCURRED =
	    Identifier.lookup("JON_ERROR_OCCURRED");
    private static final Identifier _genId_JTC_ISTUB_PROLOGUE =
	    Identifier.lookup("JTC_ISTUB_PROLOGUE");
    private static final Identifier _genId_jtc_frame =
	    Identifier.lookup("jtc_frame");
    private static final Identifier _genId_JTC_ISTUB_EPILOGUE = 
	    Identifier.lookup("JTC_ISTUB_EPILOGUE");
    private static final Identifier _genId_rp = 
	    Identifier.lookup("rp");

}

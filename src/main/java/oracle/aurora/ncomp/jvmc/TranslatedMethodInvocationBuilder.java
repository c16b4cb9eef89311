/*
 * Builds a C #define macro that invokes a translated Java method. The constructor caches the
 * argument names, types and type names from the method's FunctionDefinition, leaving out the
 * leading arguments the calling conventions require, and also caches the return type. make then
 * chooses an interface, direct or virtual call macro based on the method's class and modifiers.
 * Each macro's parameters are the cached argument names. The interpreter stub builder subclass
 * reuses the same cached fields.
 */
package oracle.aurora.ncomp.jvmc;

import java.util.Enumeration;
import java.util.Vector;

import oracle.aurora.ncomp.java.ClassDefinition;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.runtime.JTCRuntime;
import oracle.aurora.ncomp.tree.CastExpression;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.MethodExpression;
import oracle.aurora.ncomp.tree.Syntax;
import oracle.aurora.ncomp.tree.c.FunctionDefinition;

public
class TranslatedMethodInvocationBuilder extends MethodInvocationBuilder {
    /**
     * All of these are set once in the constructor and read by the call builders and subclasses.
     */
    protected TranslatedMethod translatedMethod;
    protected FieldDefinition method;
    protected FunctionDefinition function;
    protected Translator translator;
    protected Environment env;
    
    protected Identifier[] argNames;
    protected Identifier[] argTypeNames;
    protected Type[] argTypes;
    protected Type returnType;
    protected Identifier returnTypeName;

    /**
     * The method must already have a FunctionDefinition, since the return type and arguments are
     * read from it rather than from the Java method.
     */
    public TranslatedMethodInvocationBuilder(TranslatedMethod t, Translator tt)
    {
        translator = tt;
        env = tt.getEnv();
        translatedMethod = t;
        method = t.getMethod();
        function = t.getFunction();
        cacheArguments();
        returnType = function.getType().getReturnType();
        returnTypeName = 
            Identifier.lookup(returnType.typeString("", true, true));
    }
    
    private
    void cacheArguments()
    {
        Vector args = function.getArgs();
        int nJtcCallArgs = 
            translator.getCallingConventions().getJtcCallNumberOfRequiredArguments();
        // With a function of five arguments and two required by the calling conventions, three
        // names, types and type names are cached, in declaration order.
        int argCount = args.size()-nJtcCallArgs;
        Identifier[] names     = new Identifier[argCount];
        Identifier[] typeNames = new Identifier[argCount];
        Type[] types           = new Type[argCount];
        Enumeration en = args.elements();
        // skip the arguments required by the calling conventions
        for (int i = 0; i < nJtcCallArgs; i++)
            en.nextElement();
        for (int i = 0; en.hasMoreElements(); i++)  {
            FieldDefinition elm = (FieldDefinition)en.nextElement();
            names[i] = elm.getName();
            types[i] = elm.getType();
            typeNames[i] =
                Identifier.lookup(elm.getType().typeString("", true, true));
        }
        argNames = names;
        argTypeNames = typeNames;
        argTypes = types;
    }
    //
    // Make the arguments for a call to be generated
    //
    protected
    Expression[] makeFuncallArgs()
    {
    	// Primitive arguments pass through unchanged, while every other argument is cast to its
    	// cached C type name.
    	Expression[] funcallArgs = new Expression[argNames.length];
    	for (int i = 0; i < funcallArgs.length; i++) {
	    if (EoType.isPrimitive(argTypes[i]))
	    	funcallArgs[i] = 
	    		new IdentifierExpression(0, argNames[i]);
	    else
            	funcallArgs[i] = 
           		new CastExpression(0,
               	   new IdentifierExpression(0, argTypeNames[i]),
               	   new IdentifierExpression(0, argNames[i]));
        }
        return funcallArgs;
    }

    private
    Expression makeFuncall()
    {
        // Interface membership is tested first, then static; every remaining method, whether or
        // not it is a constructor, goes through the virtual call.
        ClassDefinition cls = method.getClassDefinition();
        if (cls.isInterface())
            return makeFuncallInterface(cls, returnTypeName);
        if (method.isStatic() == true)
            return makeFuncallDirect(returnTypeName);
        return makeFuncallVirtual(returnTypeName);
    }
    
    /**
     * The call macro is named from the direct-call root and the argument count, and it takes the
     * return type, the mapped function name and then the arguments.
     */
    private
    Expression makeFuncallDirect(Identifier retType)
    {
        Expression[] args = makeFuncallArgs();
        Identifier callName = translator.getNameMapper().functionName(method);
        Identifier callMacro = 
            JTCRuntime.make(RuntimeNames.CALL_DIRECT_ROOT, args.length);
        return new MethodExpression(0, null,
                    callMacro,
                    new ExpressionStack(3).
                        push(new IdentifierExpression(0, retType)).
                        push(new IdentifierExpression(0, callName)).
                        push(args).toArray());
    }
    
    private
    Expression makeFuncallVirtual(Identifier retType)
    {
        // The vtable getter name from the name mapper stands in for a function name; the macro is
        // chosen by argument count.
        Expression[] args = makeFuncallArgs();
            Identifier getVtbl =
            translator.getNameMapper().methodVtblGetter(method);
        Identifier callMacro = 
            JTCRuntime.make(RuntimeNames.CALL_VIRTUAL_ROOT, args.length);
        return new MethodExpression(0, null,
                    callMacro,
                    new ExpressionStack(3).
                        push(new IdentifierExpression(0, retType)).
                        push(new IdentifierExpression(0, getVtbl)).
                        push(args).toArray());
    }
    
    private
    Expression makeFuncallInterface(ClassDefinition cls, Identifier retType)
    {
        // The interface index macro for the declaring class and the method's vtable setter both
        // precede the arguments.
        Expression[] args = makeFuncallArgs();
        Identifier setVtbl = translator.getNameMapper().methodVtblSetter(method);
        Identifier callMacro = 
            JTCRuntime.make(RuntimeNames.CALL_INTERFACE_ROOT, args.length);
        Identifier intf = 
            Identifier.lookup(Translator.interfaceToInterfaceIndexMacroName(cls));
        return new MethodExpression(0, null,
                    callMacro,
                    new ExpressionStack(4).
                        push(new IdentifierExpression(0, retType)).
                        push(new IdentifierExpression(0, intf)).
                        push(new IdentifierExpression(0, setVtbl)).
                        push(args).toArray());
    }
  
    /**
     * The macro is named by the name mapper's methodCall and takes argNames as parameters, so the
     * call expressions inside refer to those same names.
     */
    public
    Syntax make()
    {
    	return translator.makePoundDefineMacro(null,
            translator.getNameMapper().methodCall(method), argNames, makeFuncall());
    }

    public static
    Syntax make(TranslatedMethod t, Translator tt)
    {
        return (new TranslatedMethodInvocationBuilder(t, tt)).make();
    }
    
}

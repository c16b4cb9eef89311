package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.javac.StatementStack;
import oracle.aurora.ncomp.runtime.JTCRuntime;
import oracle.aurora.ncomp.tree.AssignExpression;
import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.ExpressionStatement;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.MethodExpression;
import oracle.aurora.ncomp.tree.Statement;

/**
 * The body of a native method: a system native method (one of SystemNativeMethodInfo's) calls
 * the C function that implements it, any other asks the runtime to call the native code.  The
 * body is either the body of the method's own C function, whose arguments it passes on, or the
 * body of a call driver in the file of another class (setCurrentClass), whose arguments are
 * self, a1, a2... (see XrefMethodInvocationBuilder).
 */
public class BinaryNativeMethodTranslator extends BinaryJavaMethodTranslator {

    private boolean inOwnFunction;
    private int systemNativeIndex;

    public BinaryNativeMethodTranslator(TranslatedMethod method) {
	this(method, true);
    }

    public BinaryNativeMethodTranslator(TranslatedMethod method, boolean inOwnFunction) {
	super(method);
	this.inOwnFunction = inOwnFunction;
	this.systemNativeIndex = findSystemNativeMethod(method.getMethod());
    }

    /**
     * The class whose C file the body goes into.
     */
    public void setCurrentClass(TranslatedClass tc) { }

    public boolean isSystemNativeMethod() { return systemNativeIndex >= 0; }

    /**
     * The index of the method in SystemNativeMethodInfo's tables, by class, name and signature;
     * -1 when it isn't there.
     */
    private static int findSystemNativeMethod(FieldDefinition m) {
	String name = m.getClassDefinition().getName() + "." + m.getName();
	String signature = m.getType().getTypeSignature();
	for (int i = 0; i < SystemNativeMethodInfo.javaNames.length; i++)
	    if (SystemNativeMethodInfo.javaNames[i].equals(name)
		&& SystemNativeMethodInfo.javaSignatures[i].equals(signature))
		return i;
	return -1;
    }

    /**
     * The method's arguments as the body sees them, the receiver first.
     */
    private Expression[] makeArguments(Translator translator) {
	if (!inOwnFunction)
	    return getTranslatedMethod().makeFuncallArguments(Identifier.lookup("self"));
	Identifier[] names = getTranslatedMethod().getFunction().getArgumentNames();
	int skip = translator.getCallingConventions().getJtcCallNumberOfRequiredArguments();
	ExpressionStack args = new ExpressionStack(names.length);
	for (int i = skip; i < names.length; i++)
	    args.push(new IdentifierExpression(0, names[i]));
	return args.toArray();
    }

    /**
     * The C function of a system native method called with the context and the arguments, else
     * the runtime's NATIVE_CALL with them: in the method's own function RETURNING_<type>(call),
     * in a call driver result = call (call alone for a void method).
     */
    public Statement translateBodyNative(Translator translator) {
	Identifier function = isSystemNativeMethod()
	    ? Identifier.lookup(SystemNativeMethodInfo.cNames[systemNativeIndex])
	    : JTCRuntime.make("NATIVE_CALL");
	Expression call = new MethodExpression(0, null, function,
	    new ExpressionStack(2).push(RuntimeNames.contextArgumentExpression)
	    .push(makeArguments(translator)).toArray());
	if (inOwnFunction) {
	    Identifier wrapper =
		CodeGenerator.withReturningValueWrapperMacroName(getTranslatedMethod(), translator);
	    call = new MethodExpression(0, null, wrapper, new ExpressionStack(1).push(call).toArray());
	} else if (getMethod().getType().getReturnType() != Type.tVoid) {
	    call = new AssignExpression(0, new IdentifierExpression(0, Identifier.lookup("result")), call);
	}
	return new CompoundStatement(0,
	    new StatementStack(1).push(new ExpressionStatement(0, call)).toArray());
    }
}

package oracle.aurora.ncomp.jvmc;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.javac.StatementStack;
import oracle.aurora.ncomp.runtime.JTCRuntime;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.DeclarationStatement;
import oracle.aurora.ncomp.tree.ExpressionStatement;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.MethodExpression;
import oracle.aurora.ncomp.tree.Statement;

/**
 * The C locals of a translated method: the temps that stand for operand stack locations
 * (itemp0, atemp1, ...), the local variables (i1, a2, ...) that are not arguments of the
 * method's function, and what the method's code needs of the runtime: locals the runtime
 * defines (JTC_DEFINE_...) and what the method does on entry, undone by the return (see
 * CodeGenerator.inflateInstructionReturn). The code generation collects them; declarations()
 * then opens the function's body with them.
 */
public class LocalCVariables {

    private TranslatedMethod method;

    public LocalCVariables(TranslatedMethod method) {
	this.method = method;
	// a method of a class that runs with its definer's rights (see TranslationEnvironment)
	// pushes the definer's frame
	needDefinersId = method != null && method.getTranslatedClass() != null
	    && method.getTranslatedClass().isDefiners();
    }

    //
    // Temps and local variables, in the order they were collected, with their type letters.
    //
    private Vector temps = new Vector();
    private Vector variables = new Vector();
    private Hashtable types = new Hashtable();

    public void collectTemp(String name, char type, int index) {
	collect(temps, name, type);
    }

    public void collectVariable(String name, char type, int index) {
	collect(variables, name, type);
    }

    private void collect(Vector names, String name, char type) {
	if (types.get(name) == null) {
	    types.put(name, String.valueOf(type));
	    names.addElement(name);
	}
    }

    //
    // What the code needs
    //
    private boolean
	needCheckStackOverflow = false,
	needCpoolAccessCache = false,
	needDefinersId = false,
	needFieldAccessCache = false,
	needFrameStackForms = false,
	needMethodExecutionCache = false,
	needRememberCatchFrame = false,
	needSyncronizedClass = false,
	needSyncronizedThis = false,
	needFloatPositiveInfinity = false,
	needFloatNegativeInfinity = false,
	needFloatNAN = false,
	needFloatNegativeZero = false,
	needDoublePositiveInfinity = false,
	needDoubleNegativeInfinity = false,
	needDoubleNAN = false,
	needDoubleNegativeZero = false;

    public boolean needCheckStackOverflow() { return needCheckStackOverflow; }
    public boolean needCpoolAccessCache() { return needCpoolAccessCache; }
    public boolean needDefinersId() { return needDefinersId; }
    public boolean needFieldAccessCache() { return needFieldAccessCache; }
    public boolean needFrameStackForms() { return needFrameStackForms; }
    public boolean needMethodExecutionCache() { return needMethodExecutionCache; }
    public boolean needRememberCatchFrame() { return needRememberCatchFrame; }
    public boolean needSyncronizedClass() { return needSyncronizedClass; }
    public boolean needSyncronizedThis() { return needSyncronizedThis; }
    public boolean needFloatPositiveInfinity() { return needFloatPositiveInfinity; }
    public boolean needFloatNegativeInfinity() { return needFloatNegativeInfinity; }
    public boolean needFloatNAN() { return needFloatNAN; }
    public boolean needFloatNegativeZero() { return needFloatNegativeZero; }
    public boolean needDoublePositiveInfinity() { return needDoublePositiveInfinity; }
    public boolean needDoubleNegativeInfinity() { return needDoubleNegativeInfinity; }
    public boolean needDoubleNAN() { return needDoubleNAN; }
    public boolean needDoubleNegativeZero() { return needDoubleNegativeZero; }

    public void needCheckStackOverflow(boolean value) { needCheckStackOverflow = value; }
    public void needCpoolAccessCache(boolean value) { needCpoolAccessCache = value; }
    public void needFieldAccessCache(boolean value) { needFieldAccessCache = value; }
    public void needFrameStackForms(boolean value) { needFrameStackForms = value; }
    public void needMethodExecutionCache(boolean value) { needMethodExecutionCache = value; }
    public void needRememberCatchFrame(boolean value) { needRememberCatchFrame = value; }
    public void needSyncronizedClass(boolean value) { needSyncronizedClass = value; }
    public void needSyncronizedThis(boolean value) { needSyncronizedThis = value; }
    public void needFloatPositiveInfinity(boolean value) { needFloatPositiveInfinity = value; }
    public void needFloatNegativeInfinity(boolean value) { needFloatNegativeInfinity = value; }
    public void needFloatNAN(boolean value) { needFloatNAN = value; }
    public void needFloatNegativeZero(boolean value) { needFloatNegativeZero = value; }
    public void needDoublePositiveInfinity(boolean value) { needDoublePositiveInfinity = value; }
    public void needDoubleNegativeInfinity(boolean value) { needDoubleNegativeInfinity = value; }
    public void needDoubleNAN(boolean value) { needDoubleNAN = value; }
    public void needDoubleNegativeZero(boolean value) { needDoubleNegativeZero = value; }

    /**
     * A method that catches, or keeps the frame stack, saves the runtime's dynamic state on entry
     * and restores it when it returns.
     */
    public boolean requireDynamicState() {
	return needRememberCatchFrame() || needFrameStackForms();
    }

    //
    // Declarations
    //

    /**
     * The type letters of the temps and variables, with their target types.
     */
    private static final char[] typeLetters = { 'i', 'l', 'f', 'd', 'a' };
    private static final Type[] letterTypes =
    { EoType.sb4, EoType.sb8, EoType.eoFloat, EoType.eoDouble, EoType.object };

    /**
     * The statements that open the method's body: the declarations of the temps and variables,
     * one for each type, the runtime's locals, then what the method does on entry, in the reverse
     * of the order its return undoes it.
     */
    public Statement[] declarations() {
	StatementStack statements = new StatementStack(8);
	Hashtable arguments = new Hashtable();
	if (method != null && method.getFunction() != null) {
	    Identifier[] names = method.getFunction().getArgumentNames();
	    for (int i = 0; i < names.length; i++)
		arguments.put(names[i].toString(), names[i]);
	}
	for (int t = 0; t < typeLetters.length; t++) {
	    ExpressionStack declared = new ExpressionStack(8);
	    declare(declared, temps, typeLetters[t], arguments);
	    declare(declared, variables, typeLetters[t], arguments);
	    if (declared.size() > 0)
		statements.push(new DeclarationStatement(0, 0,
		    new IdentifierExpression(0,
			Identifier.lookup(letterTypes[t].typeString("", true, true))),
		    declared.toArray()));
	}

	if (needCpoolAccessCache() || needFieldAccessCache())
	    statements.push(macro(JTCRuntime.make("DEFINE_CPOOL_ACCESS_CACHE"),
				  RuntimeNames.getClassPoolVariableExpression()));
	if (needMethodExecutionCache())
	    statements.push(macro(JTCRuntime.make("DEFINE_METHOD_EXECUTION_CACHE"),
				  new IdentifierExpression(0, RuntimeNames.methodVariableName)));
	if (needRememberCatchFrame())
	    statements.push(macro(JTCRuntime.make("DEFINE_REMEMBER_CATCH_FRAME"), null));
	if (needFloatPositiveInfinity())
	    statements.push(macro(JTCRuntime.make("DEFINE_FLOAT_POSITIVE_INFINITY"), null));
	if (needFloatNegativeInfinity())
	    statements.push(macro(JTCRuntime.make("DEFINE_FLOAT_NEGATIVE_INFINITY"), null));
	if (needFloatNAN())
	    statements.push(macro(JTCRuntime.make("DEFINE_FLOAT_NAN"), null));
	if (needFloatNegativeZero())
	    statements.push(macro(JTCRuntime.make("DEFINE_FLOAT_NEGATIVE_ZERO"), null));
	if (needDoublePositiveInfinity())
	    statements.push(macro(JTCRuntime.make("DEFINE_DOUBLE_POSITIVE_INFINITY"), null));
	if (needDoubleNegativeInfinity())
	    statements.push(macro(JTCRuntime.make("DEFINE_DOUBLE_NEGATIVE_INFINITY"), null));
	if (needDoubleNAN())
	    statements.push(macro(JTCRuntime.make("DEFINE_DOUBLE_NAN"), null));
	if (needDoubleNegativeZero())
	    statements.push(macro(JTCRuntime.make("DEFINE_DOUBLE_NEGATIVE_ZERO"), null));

	if (requireDynamicState())
	    statements.push(macro(RuntimeNames.SAVE_DYNAMIC_STATE, null));
	if (needFrameStackForms())
	    statements.push(macro(RuntimeNames.setFrameStackTopForm, null));
	if (needCheckStackOverflow())
	    statements.push(macro(JTCRuntime.make("CHECK_STACK_OVERFLOW"), null));
	if (needSyncronizedClass())
	    statements.push(macro(JTCRuntime.make("PUSH_SYNCHRONIZED_CLASS"), null));
	if (needSyncronizedThis())
	    statements.push(macro(JTCRuntime.make("PUSH_SYNCHRONIZED_THIS"), null));
	if (needDefinersId())
	    statements.push(macro(JTCRuntime.make("PUSH_DEFINERS_FRAME"), null));
	return statements.toArray();
    }

    private void declare(ExpressionStack declared, Vector names, char type, Hashtable arguments) {
	for (Enumeration e = names.elements(); e.hasMoreElements();) {
	    String name = (String) e.nextElement();
	    if (((String) types.get(name)).charAt(0) == type && arguments.get(name) == null)
		declared.push(new IdentifierExpression(0, Identifier.lookup(name)));
	}
    }

    private static Statement macro(Identifier name, Expression argument) {
	ExpressionStack arguments = new ExpressionStack(1);
	if (argument != null)
	    arguments.push(argument);
	return new ExpressionStatement(0, new MethodExpression(0, null, name, arguments.toArray()));
    }
}

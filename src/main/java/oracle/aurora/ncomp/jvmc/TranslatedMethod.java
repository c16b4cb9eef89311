/*
 * Wraps one Java method's FieldDefinition with the state needed to turn it into a C function. A
 * JavaMethodTranslator is created lazily from the Translator and reused by preTranslate and
 * retranslate. The result is a FunctionDefinition stored here, which other builders read to emit
 * stubs, invocation macros and declarations. The temporaries and the C function name are computed
 * on first use and cached. After translation, releaseResources frees memory in a way that depends
 * on whether monolithic mode is on.
 */
package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.javac.IdentifierStack;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.Syntax;
import oracle.aurora.ncomp.tree.c.FunctionDefinition;

public
class TranslatedMethod extends TranslatedField {

    public
    TranslatedMethod(FieldDefinition method, TranslatedClass tc) {
        super (method, tc);
    }
    /**
     * Works like the two-argument constructor but also records the given index, which otherwise
     * stays 0.
     */
    public
    TranslatedMethod(FieldDefinition method, int index, TranslatedClass tc) {
        super (method, tc);
        setClassArrayIndex(index);
    }

    /**
     * Created on demand by ensureMethodTranslator and dropped by releaseResources outside
     * monolithic mode.
     */
    private JavaMethodTranslator methodTranslator = null;
    public  void setMethodTranslator(JavaMethodTranslator t)
    { methodTranslator = t; }
    public  JavaMethodTranslator getMethodTranslator()
    { return methodTranslator; }

    private int classArrayIndex = 0;
    public  void setClassArrayIndex(int i)
    { classArrayIndex = i; }
    public  int getClassArrayIndex()
    { return classArrayIndex; }

    private
    void ensureMethodTranslator(Translator t)
    {
        // Only creates a translator when none is set, so preTranslate and a later translation
        // share one instance and whatever state preTranslate left in it.
        if (getMethodTranslator() == null)
            setMethodTranslator(t.makeMethodTranslator(this));
    }

    //
    // Method back-pointer...
    //
    public  FieldDefinition getMethod()
    { return getField(); }

    public
    String toString()
    {
        return "<TranslatedMethod for "+getMethod()+
                " in "+getMethod().getClassDeclaration()+">";
    }

    //
    // The function for the method
    //
    private FunctionDefinition function = null;
    public  void setFunction(FunctionDefinition def) { function = def; }
    public  FunctionDefinition getFunction() { return function; }
    /**
     * Counts as translated only when a function exists and still has a body value; monolithic
     * releaseResources clears that value, so a later ensureIsTranslated translates the method
     * again.
     */
    boolean isTranslated() {
        FieldDefinition function = getFunction();
        if (function == null) return false;
        if (function.getValue() == null) return false; 
        return true;
    }
    
    //
    // base method 
    //
    private boolean isBaseMethod = false;
    public  boolean isBaseMethod() { return isBaseMethod; }
    public  void isBaseMethod(boolean f)
    { isBaseMethod = f; }
    
    public
    boolean isInstanceMethod()
    {
	    return false;
    }

    /**
     * Does nothing if the method is already translated, unlike retranslate, which always runs.
     */
    public final
    void translate(Translator tt)
    {
        ensureIsTranslated(tt);
    }

    //
    // Ensure that the function is ready to go...
    //
    public final
    void preTranslate(Translator t)
    {
        ensureMethodTranslator(t);
        getMethodTranslator().preTranslate(t);
    }
    public
    void ensureIsTranslated(Translator tt)
    {
        if (isTranslated() == true) { return; }
        retranslate(tt);
    }
    //
    // The method will be retranslated
    // regardless of whether it has been
    // compiled already...
    //
    public
    void retranslate(Translator t)
    {
        if (t.getEnv().verbose())
            System.out.println("translate method: "+getMethod());

        ensureMethodTranslator(t);
        getMethodTranslator().translate(t); 
    }
        
    //
    // The temporary variables needed for translating
    // the method...
    //
    private LocalCVariables temps = null;

    /**
     * Passing null makes the next getTemps build a fresh LocalCVariables.
     */
    public  void setTemps(LocalCVariables temps) {
        this.temps = temps;
    }
    public  LocalCVariables getTemps() {
        if (temps == null)
            temps = computeTemps();
        return temps;
    }
    protected
    LocalCVariables computeTemps() { return new LocalCVariables(this); }

    //
    // The name of the C function...
    //
    private Identifier CFunctionName;
    
    /**
     * Cached after the first call, so the Translator passed to later calls is not consulted.
     */
    public  Identifier getCFunctionName(Translator t) {
        if (CFunctionName == null)
            CFunctionName = computeCFunctionName(t);
        return CFunctionName;
    }
    private
    Identifier computeCFunctionName(Translator t) 
    {
        FieldDefinition method = getMethod();
        NameMapper nameMapper = t.getNameMapper();

        Identifier baseName  = nameMapper.functionName(method);
        Identifier aliasName = nameMapper.functionNameAlias(method);

        // The translated class's alias table decides the final name from the base name and its
        // alias.
        return getTranslatedClass().getAliases().lookupAlias(baseName, aliasName);
    }

    /**
     * Not cached, unlike the C function name; each call interns the name again through
     * Identifier.lookup.
     */
    public
    Identifier getStubName(Translator t) 
    {
        FieldDefinition method = getMethod();
        NameMapper nameMapper = t.getNameMapper();

        Identifier name = Identifier.lookup(
            ""+nameMapper.interpreterStubFunctionNameString(method));
        return name;
    }
    
    //
    // Build the C function definition
    // (modifiers: 8, plus 1 in monolithic mode, otherwise 2)
    //
    protected
    void 
    buildFunction(Translator t, Type[] argTypes, Identifier[] argNames,
        Statement body)
    {
        // The return type is mapped through typeToTargetType, but argTypes are used as passed in,
        // and the exception list is always empty.
        boolean useStatics =
              t.getTranslationConfiguration().monolithicMode();
        FieldDefinition method = getMethod();
        setFunction(
          new FunctionDefinition(t.getEnv(), null,
            Syntax.toString(method),
            8 | 
              (useStatics ? 1 : 2),
            Type.tMethod(t.typeToTargetType(
              method.getType().getReturnType()), argTypes),
	    getCFunctionName(t), argNames, 
            new IdentifierStack(0).toArray(),
            body));
    }
    
    public
    Syntax buildMethodInvocationMacroDefinition(Translator t)
    {
        return TranslatedMethodInvocationBuilder.make(this, t);
    }
    
    /**
     * Returns a copy of the function with its body cleared, or null before a function exists; the
     * stored function keeps its body.
     */
    protected
    FieldDefinition buildMethodDeclaration()
    {
        FieldDefinition decl = null;
	if (getFunction() != null) {
            Object clone = getFunction().clone();
            if (clone != null &&
                clone instanceof FunctionDefinition) 
                {
                    decl = (FunctionDefinition)clone;
                    decl.setValue(null);
		}
	}    
        return decl;
    }
    
    protected void
    releaseResources(Translator t)
    {
        // Temporaries are always dropped; monolithic mode keeps the translator and function
        // objects but frees the translator's resources and the body, while other modes drop both
        // so the next translation rebuilds them.
        setTemps(null);
        if (t.getTranslationConfiguration().monolithicMode()) {
            if (getMethodTranslator() != null)
                getMethodTranslator().releaseResources(t);
            if (getFunction() != null)
                getFunction().setValue(null);
        }
        else {
            setMethodTranslator(null);
        	setFunction(null);
        }
    }

    
    //
    // Compute the number of stack locations needed to
    // invoke the method.
    //
    private int argumentCountourSize = -1;
    /**
     * A value of -1 means not yet computed. The count is one slot for the receiver when the method
     * is a constructor or not static, plus FlowState.typeWidth of each argument type; for example,
     * a static method with no arguments gives 0 and a constructor with none gives 1.
     */
    public  int popsStackLocations() {
        if (argumentCountourSize == -1) {
            FieldDefinition method = getMethod();
            argumentCountourSize =
                (method.isConstructor() || (!method.isStatic()))?1:0;
            Type[] types = method.getType().getArgumentTypes();
            int len = types.length;
            for (int i = 0; i < len; i++)
                argumentCountourSize += FlowState.typeWidth(types[i]);
        }
        return argumentCountourSize;
    }

    /**
     * For an instance method with two arguments this yields self, a1, a2, and a static one yields
     * just a1, a2; the names follow the argument position, starting at 1.
     */
    Expression[] makeFuncallArguments(Identifier self) {
        FieldDefinition method = getMethod();
        int nArgs = method.getType().getArgumentTypes().length;
        ExpressionStack args = new ExpressionStack(nArgs+2);
        if (!method.isStatic())
            args.push(new IdentifierExpression(0, self));
        for (int index = 1; index <= nArgs; index++) {
            Identifier name =
                Identifier.lookup(""+"a"+index);
            args.push(new IdentifierExpression(0, name));
        }
        return args.toArray();
    }
    
    /**
     * Returns the TranslatedMethod stored as the method's properties, or null when there is none
     * or the properties hold some other object.
     */
    public static
    TranslatedMethod toTranslatedMethod(FieldDefinition m)
    {
        Object info = m.getProperties();
        if (info != null &&
            info instanceof TranslatedMethod)
            return (TranslatedMethod)info;
        return null;
    }
}

package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.tree.Statement;

/**
 * Translates one method of a translated class to a C function: preTranslate builds the
 * function's declaration, translate its body, from the method's code, or for an abstract or
 * native method the call that stands for it.
 */
public abstract class JavaMethodTranslator {

    private TranslatedMethod translatedMethod;

    public JavaMethodTranslator(TranslatedMethod method) {
	translatedMethod = method;
    }

    public TranslatedMethod getTranslatedMethod() { return translatedMethod; }

    public FieldDefinition getMethod() { return getTranslatedMethod().getMethod(); }

    /**
     * A method that can't be translated (its code is too big) gets no C function.
     */
    private boolean translatable = true;
    public boolean translatable() { return translatable; }
    public void translatable(boolean value) { translatable = value; }

    /**
     * A method small enough to be inlined where it is called.
     */
    public void inlineable(boolean value) { }

    /**
     * Builds the declaration (the C function without a body) once.
     */
    public void preTranslate(Translator translator) {
	if (getTranslatedMethod().getFunction() == null && translatable())
	    translateDeclaration(translator, null);
    }

    /**
     * Builds the declaration if need be, then makes the function's body.
     */
    public void translate(Translator translator) {
	preTranslate(translator);
	if (!translatable())
	    return;
	FieldDefinition method = getMethod();
	Statement body;
	if (method.isAbstract())
	    body = translateBodyAbstract(translator);
	else if (method.isNative())
	    body = translateBodyNative(translator);
	else
	    body = translateBody(translator);
	getTranslatedMethod().getFunction().setValue(body);
    }

    protected abstract void translateDeclaration(Translator translator, Statement body);

    public abstract Statement translateBody(Translator translator);

    public abstract Statement translateBodyAbstract(Translator translator);

    public abstract Statement translateBodyNative(Translator translator);

    /**
     * Drops what only the translation of the body needs.
     */
    protected void releaseResources(Translator translator) { }

    /**
     * The name of the C type the method's function returns ("eosb4", "jtc_object", "void").
     */
    public static String methodToCReturnTypeName(TranslatedMethod method, Translator translator) {
	return translator.typeToTargetType(method.getMethod().getType().getReturnType())
	    .typeString("", true, true);
    }
}

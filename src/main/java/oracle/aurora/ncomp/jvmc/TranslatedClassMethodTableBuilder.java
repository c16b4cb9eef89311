package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.tree.ArrayExpression;
import oracle.aurora.ncomp.tree.Syntax;

/**
 * Builds a static C array with an entry per method of a translated class, in the order of
 * TranslatedClass.getAllMethods (a method's class array index): doMethod pushes the entries of
 * a method into the bag, makeStruct makes the array of the bag.
 */
public abstract class TranslatedClassMethodTableBuilder {
    private TranslatedClass tClass;
    private Translator translator;
    private ExpressionStack bag = null;

    public TranslatedClassMethodTableBuilder(TranslatedClass tc, Translator trans) {
	this.tClass = tc;
	this.translator = trans;
    }

    public TranslatedClass getTClass() { return tClass; }

    public Translator getTranslator() { return translator; }

    public ExpressionStack getBag() {
	if (bag == null)
	    bag = new ExpressionStack(2 * tClass.getAllMethods().length + 1);
	return bag;
    }

    public abstract Identifier makeTableName();

    protected abstract void doMethod(FieldDefinition fd);

    /**
     * static jtc_lgenfp_array name = { entries of the bag };
     */
    public Syntax makeStruct() {
	return new SourceField(0, null, null, 8,
	    Type.tType("Loracle/aurora/ncomp/jvmc/jtc_lgenfp_array;"),
	    makeTableName(), null, null,
	    new ArrayExpression(0, getBag().toArray()));
    }

    public Syntax make() {
	TranslatedMethod[] methods = tClass.getAllMethods();
	for (int i = 0; i < methods.length; i++)
	    doMethod(methods[i].getMethod());
	return makeStruct();
    }
}

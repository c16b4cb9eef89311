package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.tree.CastExpression;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.IntExpression;

/**
 * Builds the C array of the interpreter stubs of a class's methods (see
 * TranslatedClassInterpreterStubsBuilder); a method that is not translated has no stub and gets
 * a null pointer.
 */
public class InterpreterStubTableBuilder extends TranslatedClassMethodTableBuilder {
    private static final Identifier JTC_FPTR_GENERIC = Identifier.lookup("jtc_fptr_generic");

    public InterpreterStubTableBuilder(TranslatedClass tc, Translator trans) {
	super(tc, trans);
    }

    public Identifier makeTableName() {
	return getTranslator().getNameMapper().classStubFptrTable(getTClass().getClassDefinition());
    }

    protected void doMethod(FieldDefinition fd) {
	TranslatedMethod tm = TranslatedMethod.toTranslatedMethod(fd);
	if (tm.isTranslated()) {
	    getBag().push(new CastExpression(0, new IdentifierExpression(0, JTC_FPTR_GENERIC),
		new IdentifierExpression(0, tm.getStubName(getTranslator()))));
	} else {
	    getBag().push(new CastExpression(0, new IdentifierExpression(0, JTC_FPTR_GENERIC),
		new IntExpression(0)));
	}
    }
}

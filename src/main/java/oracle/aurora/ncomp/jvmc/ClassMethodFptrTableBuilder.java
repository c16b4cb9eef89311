package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.tree.CastExpression;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.IntExpression;

/**
 *
 * ClassMethodFptrTableBuilder builds a C struct containing the virtual method function pointers
 * for a class; methods that are not translated get a null pointer.
 *
 */

public class ClassMethodFptrTableBuilder extends TranslatedClassMethodTableBuilder {
    private static final Identifier JTC_FPTR_GENERIC = Identifier.lookup("jtc_fptr_generic");

    public ClassMethodFptrTableBuilder(TranslatedClass tc, Translator trans) {
	super(tc, trans);
    }

    public Identifier makeTableName() {
	return getTranslator().getNameMapper().classFptrTable(getTClass().getClassDefinition());
    }

    protected void doMethod(FieldDefinition fd) {
	TranslatedMethod tm = TranslatedMethod.toTranslatedMethod(fd);
	// Every method gets a slot even when not translated, so slot positions stay the same for all
	// methods.
	if (tm.isTranslated()) {
	    Identifier msn = tm.getFunction().getName();
	    getBag().push(new CastExpression(0 /* unused */, new IdentifierExpression(0 /* unused */, JTC_FPTR_GENERIC), new
					     IdentifierExpression(0 /* unused */, msn)));
	}else{
	    // An untranslated method gets a null pointer cast to jtc_fptr_generic.
	    getBag().push(new CastExpression(0 /* unused */, new IdentifierExpression(0 /* unused */, JTC_FPTR_GENERIC), new
					     IntExpression(0)));
	}
    }

}

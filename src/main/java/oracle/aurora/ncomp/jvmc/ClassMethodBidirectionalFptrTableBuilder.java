/*
 * Builds one C table that holds both the translated-method function pointers and the interpreter
 * stub pointers. Each method passes through doMethod, which feeds it to both sub-builders;
 * makeStruct then collects their entries into this builder's bag and lets the superclass emit the
 * struct.
 */
package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.ClassDefinition;
import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.tree.CastExpression;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.Syntax;

/**
 *
 * ClassMethodBidirectionalFptrTableBuilder builds a C struct containing
 * the function pointers to translated methods and those to interpreter stubs.
 *
 */

public class ClassMethodBidirectionalFptrTableBuilder extends TranslatedClassMethodTableBuilder {
    ClassMethodFptrTableBuilder fptrBuilder;
    InterpreterStubTableBuilder stubBuilder;
    private static final Identifier JTC_FPTR_GENERIC = Identifier.lookup("jtc_fptr_generic");

    public ClassMethodBidirectionalFptrTableBuilder(TranslatedClass tc, Translator trans) {
	super(tc, trans);
	fptrBuilder = new ClassMethodFptrTableBuilder(tc, trans);
	stubBuilder = new InterpreterStubTableBuilder(tc, trans);
    }

    public Identifier makeTableName() {
	return getTranslator().getNameMapper().classBidirectFptrTable(getTClass().getClassDefinition());
    }

    protected void doMethod(FieldDefinition fd) {
	// Both sub-builders must see every method before makeStruct runs, since makeStruct reads both
	// of their bags.
	fptrBuilder.doMethod(fd);
	stubBuilder.doMethod(fd);
    }

    public Syntax makeStruct() {
	// The stubs are pushed from last to first. Next comes the class fptr function name, cast to
	// jtc_fptr_generic. The forward-pointer builder's entries follow, and only then does
	// super.makeStruct build the struct from the bag.
	Expression[] stubs = stubBuilder.getBag().toArray();
	for(int i=stubs.length;--i>=0;){
	    getBag().push(stubs[i]);
	}
	ClassDefinition cd = getTClass().getClassDefinition();
	Identifier fn = getTranslator().getNameMapper().classFptrFunc(cd);
	getBag().push(new CastExpression(0 /* unused */, new IdentifierExpression(0 /* unused */, JTC_FPTR_GENERIC), new
					 IdentifierExpression(0 /* unused */, fn)));
	getBag().push(fptrBuilder.getBag().toArray());
	return super.makeStruct();
    }
}

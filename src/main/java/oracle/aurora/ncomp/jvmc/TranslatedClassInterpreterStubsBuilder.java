package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.tree.Splicer;
import oracle.aurora.ncomp.tree.Syntax;

/**
 * Builds the interpreter stubs of a class's translated methods, through which the interpreter
 * calls them (see TranslatedMethodInterpreterStubBuilder).
 */
public class TranslatedClassInterpreterStubsBuilder {
    private TranslatedClass tClass;
    private Translator translator;

    public TranslatedClassInterpreterStubsBuilder(TranslatedClass tc, Translator trans) {
	this.tClass = tc;
	this.translator = trans;
    }

    public Syntax make() {
	Splicer s = new Splicer("Interpreter stubs");
	TranslatedMethod[] methods = tClass.getAllMethods();
	for (int i = 0; i < methods.length; i++)
	    if (methods[i].isTranslated())
		s.add(TranslatedMethodInterpreterStubBuilder.make(methods[i], translator));
	return s;
    }
}

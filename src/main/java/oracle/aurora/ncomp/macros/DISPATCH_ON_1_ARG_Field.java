/*
 * Field-map macro placed after a method in a class body: it reads a parameter list and a statement
 * and forwards them to DISPATCH_ON_Field. Dispatch is keyed on the method's first argument and the
 * first parameter's type name and name. init(String, Control) must bind it in the parser's field
 * map before parse can run.
 */
package oracle.aurora.ncomp.macros;

import java.io.IOException;

import oracle.aurora.ncomp.java.Field;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.ParameterList;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.javac.SourceClass;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.Statement;

class DISPATCH_ON_1_ARG_Field extends ParserExtension {
    Control control;

    public DISPATCH_ON_1_ARG_Field() {
    }

    public DISPATCH_ON_1_ARG_Field(ParserExtension old) {
        init(old);
    }

    public ParserExtension init(String extensionName, Control control) {
        this.control = control;
        ParserExtensionMap map = control.getParser().getFieldMap();
        init(extensionName, map);
        map.bind(extensionName, this);
        return this;
    }

    /**
     * Only element 0 of each array is read, so both the trampoline's argument names and pl must be
     * non-empty, or indexing throws. The type name is turned into an identifier through its string
     * form, and firstArgument is an expression naming the trampoline's first argument.
     */
    public Field expand(SourceField trampoline, ParameterList pl, Statement main) {
	IdentifierExpression firstArgument = new IdentifierExpression(0, trampoline.getArgumentNames()[0]);
	Identifier param1 = Identifier.lookup("" + pl.getTypes()[0].getName());
	Identifier arg1 = pl.getNames()[0];
	return new DISPATCH_ON_Field(this).expand(trampoline, firstArgument, param1, arg1, main);
    }

    public Object parse(Identifier id) throws IOException, SyntaxError {
	parser.scan();

	// The macro applies to the field added most recently to the current class, so it must come
	// right after the method it dispatches for.
	SourceClass cls = getParser().getCurrentClass();
	return expand(cls.getLastField(), 
		      parser.parseParameterList(), 
		      parser.parseStatement());
    }
}

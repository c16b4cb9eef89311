package oracle.aurora.ncomp.macros;

import java.io.IOException;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;

/**
 * Simple alias mechanism based on the ParserExtensionMap class.  Binds
 * an identifier so that the parser returns its real name in its place,
 * shadowing any existing binding of the same name until unbound.
 */
class IdentifierAlias extends ParserExtension {
    /** different ParserExtension with the same name that we shadow (if
	any), which we can't bind to again until this one is unbound. */
    private ParserExtension shadowedBinding;
    private Identifier realName;

    /**
     * The current binding under the alias is captured before bind replaces it, so unbind can put
     * it back.
     */
    IdentifierAlias(Identifier alias, Identifier realName, ParserExtensionMap type) {
	this.realName = realName;
	init(alias, type);
	shadowedBinding = type.extension(alias);
	bind();
    }

    /** Replace the identifier with its real name. */
    public Object parse(Identifier key) throws SyntaxError, IOException {
	// Every use of the alias yields the real identifier, not a parsed construct.
	return realName;
    }

    /** Extension to ensure that shadowed bindings get restored
        appropriately. */
    public void unbind() {
	// The shadowed binding is rebound only after this alias is removed, so the map goes back to
	// its earlier state.
	super.unbind();
	if (shadowedBinding!=null)
	    shadowedBinding.bind();
    }

    protected String toString_primary() {
	return "<ALIAS "+super.toString_primary()+" shadowing: "+
	    shadowedBinding+">";
    }
}

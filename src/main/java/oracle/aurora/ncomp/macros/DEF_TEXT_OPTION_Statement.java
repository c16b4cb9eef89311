/*
 * Statement macro that takes an identifier and a statement and rewrites them as a
 * DEF_STRING_OPTION_Statement. The second argument of that expansion is an expression built from
 * the identifier's own text. init(String, Options) must run before parse so the extension is bound
 * in the statement map.
 */
package oracle.aurora.ncomp.macros;

import java.io.IOException;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.Syntax;

class DEF_TEXT_OPTION_Statement extends ParserExtension {
    Options options;
    
    public DEF_TEXT_OPTION_Statement() {
    }

    public DEF_TEXT_OPTION_Statement(ParserExtension old) {
        init(old);
    }

    public ParserExtension init(String extensionName, Options options) {
        this.options = options;
        ParserExtensionMap map = options.getParser().getStatementMap();
        init(extensionName, map);
        map.bind(extensionName, this);
        return this;
    }

    public Statement expand(Identifier left, Statement right) {
	// The expression comes from Syntax.make applied to the identifier's text, so the option name
	// and this expression always come from the same identifier.
	Expression exp = Syntax.make(left.toString());
	DEF_STRING_OPTION_Statement def = new DEF_STRING_OPTION_Statement();
	def.init("forwarded by DEF_TEXT_OPTION", options);
	return def.expand(left, exp, right);
    }
    
    public Object parse(Identifier id) throws IOException, SyntaxError {
	parser.scan();
	return expand(parser.parseIdentifier(), 
		      parser.parseStatement());
    }
}

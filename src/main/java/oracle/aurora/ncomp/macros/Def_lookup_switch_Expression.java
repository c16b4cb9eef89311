/*
 * Registers an expression-level parser extension whose parse reads an identifier, an expression
 * and a statement and hands them to expand, which returns null.
 */
package oracle.aurora.ncomp.macros;

import java.io.IOException;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.Statement;

class Def_lookup_switch_Expression extends ParserExtension {
    /**
     * Set by init; its parser supplies the expression map, not the field map the field macros use.
     */
    Options options;

	public Def_lookup_switch_Expression() {}
	public Def_lookup_switch_Expression(ParserExtension lookupSwitch) { init(lookupSwitch); }

	/**
	 * Binding under className in the expression map makes the parser route that name to parse
	 * where an expression is expected.
	 */
	public ParserExtension init(String className, Options options) {
		this.options = options;
		ParserExtensionMap map = options.getParser().getExpressionMap();
		super.init(className, map);
		map.bind(className, this);
		return this;	
	}

	// The expansion currently produces no expression.
	public Expression expand(Identifier className, Expression expression,
			     Statement statement) { 

			return null;
		}

	public Object parse(Identifier className) throws IOException , SyntaxError {
	    parser.scan();
	    Identifier identifier = parser.parseIdentifier();  
	    Expression expression = parser.parseExpression();
	    Statement statement = parser.parseStatement();        
	    // expand's null result is what parse hands back to the parser.
	    return expand(identifier,expression,statement);
	}
    }

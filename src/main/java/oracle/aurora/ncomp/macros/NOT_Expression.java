package oracle.aurora.ncomp.macros;

import java.io.IOException;

import oracle.aurora.ncomp.java.ArgumentList;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.tree.ExprExpression;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.NotExpression;

/**
 * The negation of the OR of the arguments: NOT(a) is !(a), NOT(a, b) is !(a || b), true when none
 * of them holds.
 */
class NOT_Expression extends ParserExtension {

    Expressions expressions;

    public 
    NOT_Expression () {
	super();
    }

    public
    NOT_Expression (ParserExtension parent) {
	super();
	init(parent);
    }

    public ParserExtension 
    init (String name, Expressions expressions) {
	this.expressions = expressions;
	ParserExtensionMap emap = this.expressions.getParser().getExpressionMap();
	init(name, emap);
	emap.bind(name, this);
	return this;
    }

    public Expression expand(ArgumentList args) {
	return new NotExpression(0, new ExprExpression(0, new OR_Expression(this).expand(args)));
    }

    public Object 
    parse(Identifier token) 
	throws IOException, SyntaxError {
	// skip the <macro name> token
	parser.scan();
	return expand(new ArgumentList().parse(getParser()));
    }
}

package oracle.aurora.ncomp.macros;

import java.io.IOException;

import oracle.aurora.ncomp.java.ArgumentList;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.tree.BooleanExpression;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.OrExpression;

/**
 * Left-nested chain: for (a, b, c) it builds ((a || b) || c), and a single argument is returned by
 * itself.
 */
class OR_Expression extends ParserExtension {
    //
    // An OR of all the arguments; false when there are none
    //

    Expressions expressions;

    public 
    OR_Expression () {
	super();
    }

    public
    OR_Expression (ParserExtension parent) {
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
	Expression[] argList = args.getArguments();
	// An empty OR is false, the identity of disjunction.
	if (argList == null || argList.length == 0) {
	    return new BooleanExpression(0, false);
	} else {
	    Expression prev = argList[0];
	    for (int i = 1; i < argList.length; i++) {
		prev = new OrExpression(0, prev, argList[i]);
	    }
	    return prev;
	}
    }

    public Object 
    parse(Identifier token) 
	throws IOException, SyntaxError {
	// skip the <macro name> token
	parser.scan();
	return expand(new ArgumentList().parse(getParser()));
    }
}

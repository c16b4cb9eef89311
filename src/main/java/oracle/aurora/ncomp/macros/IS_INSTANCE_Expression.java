/*
 * Expands an isInstance(...) expression macro into a chain of not-null tests joined by &&. parse
 * reads an argument list and expand builds the chain from it. init binds the extension in the
 * expression map of the Expressions owner's parser.
 */
package oracle.aurora.ncomp.macros;

import java.io.IOException;

import oracle.aurora.ncomp.java.ArgumentList;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.tree.AndExpression;
import oracle.aurora.ncomp.tree.BinaryExpression;
import oracle.aurora.ncomp.tree.BooleanExpression;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.NotEqualExpression;
import oracle.aurora.ncomp.tree.NullExpression;

/**
 * JSL Control structure implementations
 */
class IS_INSTANCE_Expression extends ParserExtension
{
    /**
     * Owner whose parser supplies the expression map.
     */
    Expressions expressions;

    public IS_INSTANCE_Expression(){}
    public IS_INSTANCE_Expression(ParserExtension copy)
    {
        init(copy);
    }
    public ParserExtension init(String key, Expressions expressions)
    {
        this.expressions = expressions;
        // bind to expression map
        ParserExtensionMap expressionMap = expressions.getParser().getExpressionMap();
        init(key, expressionMap);
        expressionMap.bind(key, this);
        return this;
    }

    public Expression expand(ArgumentList args)
    {
        /*
         * Expand as expression (a != null && b != null && ... && n != null)
         * for an instance of form isInstance(a, ..., n).
         */
        Expression[] expr = args.getArguments();
        // A null or empty argument array gives the literal true, so isInstance() with no arguments
        // always holds.
        if( expr == null || expr.length == 0 )
        {
            // No arguments: expand to true.
            return new BooleanExpression(0, true);
        }
        else
        {
            // The chain nests to the left. For arguments a, b, c the loop runs with i = 1 and i =
            // 2, giving ((a != null) && (b != null)) && (c != null); a single argument gives just
            // a != null. Each argument tree appears once.
            BinaryExpression be = new NotEqualExpression(0, expr[0], new NullExpression(0));
            for( int i = 1; i < expr.length; i++)
            {
                 be = new AndExpression(0, be, new NotEqualExpression(0, expr[i], new NullExpression(0)));
            }
            return be;
        }
    }

    public Object parse(Identifier key) throws IOException, SyntaxError
    {
        parser.scan();
        // After the scanner moves on one token, the argument list is read with getParser().
        return expand(new ArgumentList().parse(getParser()));
    }
}

/*
 * An expression macro that reads two expressions in a row: a target and a body. expand builds a
 * SubstituteNewInstanceExpressionWithMethodExpression walker around the target and returns
 * whatever its follow method yields for the body. It is bound into the expression map of the
 * parser held by the Expressions package.
 */
package oracle.aurora.ncomp.macros;

import java.io.IOException;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.walkers.SubstituteNewInstanceExpressionWithMethodExpression;

class WITH_FACTORY_Expression extends ParserExtension
{
  Expressions expressions;

  public WITH_FACTORY_Expression() {
  }

  public WITH_FACTORY_Expression(ParserExtension peclone) {
    init(peclone);
  }

  public ParserExtension init(String key, Expressions expressions) {
    this.expressions = expressions;
    ParserExtensionMap map = expressions.getParser().getExpressionMap();
    init(key, map);
    map.bind(key, this);
    return this;
  }

  /**
   * The walker holds the target; follow receives the body and its return value replaces the macro
   * use. The target is parsed first, so argument order matches source order.
   */
  public Expression expand(Expression target, Expression expr) {

    return new SubstituteNewInstanceExpressionWithMethodExpression(target).follow(expr);
  }

  public Object parse(Identifier keyword)
    throws IOException, SyntaxError
  {
    parser.scan();
    return expand(
      parser.parseExpression(),
      parser.parseExpression()
    );
  }
}

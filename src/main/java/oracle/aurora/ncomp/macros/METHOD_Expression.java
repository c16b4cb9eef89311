package oracle.aurora.ncomp.macros;

import java.io.IOException;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.MethodExpression;

/**
 * A method written in place of an expression, the way TOPLEVEL writes a class there: the method
 * joins the class being parsed, and the expression becomes its call with the variables named like
 * its parameters, so "int y = METHOD int twice(int x) { return 2 * x; };" gives "int y =
 * twice(x);" and the method twice.
 */
class METHOD_Expression extends ParserExtension
{
  Expressions expressions;

  public METHOD_Expression() {
  }

  public METHOD_Expression(ParserExtension peclone) {
    init(peclone);
  }

  public ParserExtension init(String key, Expressions expressions) {
    this.expressions = expressions;
    ParserExtensionMap map = expressions.getParser().getExpressionMap();
    init(key, map);
    map.bind(key, this);
    return this;
  }

  public Expression expand(SourceField method) {
    getParser().getCurrentClass().add(env, method);
    return new MethodExpression(0, null, method.getName(),
				IdentifierExpression.makeArray(method.getArgumentNames()));
  }

  public Object parse(Identifier keyword)
    throws IOException, SyntaxError
  {
    parser.scan();
    return expand(parser.parseSourceField());
  }
}

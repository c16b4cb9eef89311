/*
 * A statement macro of the form keyword (cond) stmt. It expands into an if statement whose test
 * compares cond with the literal false, so stmt runs only when cond evaluates to false. It is
 * bound into the statement map of the Control package's parser, and UNLESS_NULL_Statement reuses
 * its expansion.
 */
package oracle.aurora.ncomp.macros;

import java.io.IOException;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.tree.BooleanExpression;
import oracle.aurora.ncomp.tree.EqualExpression;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.IfStatement;
import oracle.aurora.ncomp.tree.Statement;

class
UNLESS_Statement extends ParserExtension
{
  Control control;

  public UNLESS_Statement() {
  }

  public UNLESS_Statement(ParserExtension peclone) {
    init(peclone);
  }

  public ParserExtension
  init(String key, Control control) {
    this.control = control;
    ParserExtensionMap map = control.getParser().getStatementMap();
    init(key, map);
    map.bind(key, this);
    return this;
  }

  /**
   * The test is written as an equality with false rather than a negation, so e must be a boolean
   * expression. The generated if has no else branch.
   */
  public Statement expand(Expression e, Statement s)
  {
    return
      new IfStatement
      (0,
        new EqualExpression(0, e, new BooleanExpression(0, false)),
  	s,
  	null
      );
  }

  public Object
  parse(Identifier keyword)
    throws IOException, SyntaxError
  {
    // This scan moves past the keyword. The parenthesised condition is read before the guarded
    // statement.
    parser.scan();
    return expand(
      getParser().parseExpressionInParens(),
      parser.parseStatement()
    );
  }
}

/*
 * A statement macro that runs its statement only when a parenthesised expression is not null. It
 * does this by handing the test e == null to the UNLESS expansion, which produces if ((e == null)
 * == false) s. It is bound into the statement map of the Control package's parser.
 */
package oracle.aurora.ncomp.macros;

import java.io.IOException;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.tree.EqualExpression;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.NullExpression;
import oracle.aurora.ncomp.tree.Statement;

class UNLESS_NULL_Statement extends ParserExtension
{
  Control control;

  public UNLESS_NULL_Statement() {
  }

  public UNLESS_NULL_Statement(ParserExtension peclone) {
    init(peclone);
  }

  public ParserExtension init(String key, Control control) {
    this.control = control;
    ParserExtensionMap map = control.getParser().getStatementMap();
    init(key, map);
    map.bind(key, this);
    return this;
  }

  /**
   * A new UNLESS_Statement is cloned from this extension so its expansion can be reused. There is
   * no else branch, so nothing runs when e is null.
   */
  public Statement expand(Expression e, Statement s) {
    return new UNLESS_Statement(this).expand(
      new EqualExpression(0, e, new NullExpression(0)),
      s
    );
  }

  public Object
  parse(Identifier keyword)
    throws IOException, SyntaxError
  {
    // The condition must be written in parentheses, and a single statement, possibly a block,
    // follows it.
    parser.scan();
    return expand(
      getParser().parseExpressionInParens(),
      parser.parseStatement()
    );
  }
}

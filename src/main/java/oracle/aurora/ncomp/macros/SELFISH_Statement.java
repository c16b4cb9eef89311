/*
 * A statement macro. It reads an expression and then a statement, and returns the statement. When
 * that statement is a block, it first walks the block's immediate children: every expression
 * statement whose expression is a MethodExpression gets the parsed expression installed through
 * setRight. The Control package supplies the parser, and this class is bound into that parser's
 * statement map.
 */
package oracle.aurora.ncomp.macros;

import java.io.IOException;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.ExpressionStatement;
import oracle.aurora.ncomp.tree.MethodExpression;
import oracle.aurora.ncomp.tree.Statement;

class SELFISH_Statement extends ParserExtension
{
  Control control;

  public SELFISH_Statement() {
  }

  public SELFISH_Statement(ParserExtension peclone) {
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
   * Only direct children of the block are visited, so calls inside nested blocks or inside
   * non-call expressions are left alone. For example, in { a(); x = 1; { b(); } } only a()
   * receives e. A null statement or a non-block statement is returned as it came in.
   */
  public Statement expand(Expression e, Statement s) {
    if (s != null && s instanceof CompoundStatement) {
      Statement[] statements = ((CompoundStatement)s).getStatements();
      if (statements != null) {
	for (int i=0; i<statements.length; i++) {
 	  if (statements[i] != null && statements[i] instanceof ExpressionStatement) {
	    Expression expr = ((ExpressionStatement)statements[i]).getExpression();
  	    if (expr != null && expr instanceof MethodExpression) {
	      ((MethodExpression)expr).setRight(e);
	    }
	  }
	}
        return s;
      }
    }
    return s;
  }

  public Object parse(Identifier keyword)
    throws IOException, SyntaxError
  {
    // This scan moves past the keyword. The expression is then parsed before the statement, so the
    // macro reads as keyword, expression, statement.
    parser.scan();
    return expand(
      parser.parseExpression(),
      parser.parseStatement()
    );
  }
}

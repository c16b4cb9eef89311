package oracle.aurora.ncomp.macros;

import java.io.IOException;

import oracle.aurora.ncomp.java.Constants;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.RebindingBatchParser;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.Statement;

/**
 * The parts of an instanceof test: the class, the local variable that holds the tested value
 * cast to it, the tested expression (an array index for IF_ELEMENT_INSTANCEOF), the statement run
 * when the test holds and the optional one run when it fails.
 */
class IfInstanceOfSpec implements Constants
{
  RebindingBatchParser	parser;

  Identifier		className;
  Identifier		localVariable;
  Expression		expression;
  Statement		ifTrue;
  Statement		ifFalse;

  IfInstanceOfSpec(ParserExtension peclone) {
    parser = peclone.getParser();
  }

  static IfInstanceOfSpec
  parse(ParserExtension peclone)
    throws
      SyntaxError,
      IOException
  {
    return new IfInstanceOfSpec(peclone).parse();
  }

  /**
   * Syntax: <class> <variable> (<expression>) <statement> [else <statement>]
   */
  IfInstanceOfSpec parse()
    throws
      SyntaxError,
      IOException
  {
    className = parser.parseIdentifier();
    localVariable = parser.parseIdentifier();
    expression = parser.parseExpressionInParens();
    ifTrue = parser.parseStatement();
    if (parser.currentToken() == ELSE) {
      parser.scan();
      ifFalse = parser.parseStatement();
    }
    return this;
  }
}

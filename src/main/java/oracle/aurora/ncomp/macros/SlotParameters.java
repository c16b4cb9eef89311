/*
 * Parses the operands shared by slot macros, in this order: a type, a name, an optional unbound
 * value and an initializer statement. The parser is taken from the calling extension, so parsing
 * resumes wherever that extension left the token stream. When no unbound value is written, a
 * default literal is chosen from the type's code.
 */
package oracle.aurora.ncomp.macros;

import java.io.IOException;

import oracle.aurora.ncomp.java.Constants;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.RebindingBatchParser;
import oracle.aurora.ncomp.tree.BooleanExpression;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.IntExpression;
import oracle.aurora.ncomp.tree.NullExpression;
import oracle.aurora.ncomp.tree.Statement;

class SlotParameters implements Constants
{
  ParserExtension	caller;
  RebindingBatchParser	parser;

  Type			type;
  Identifier		name;
  Expression		unbound;
  Statement		initializer;

  SlotParameters(ParserExtension peclone) {
    caller = peclone;
    parser = peclone.getParser();
  }

  /**
   * Builds a fresh instance on each call, so fields from an earlier slot are never reused. Callers
   * scan past their keyword first, as Slot_Field.parse does.
   */
  static SlotParameters
  parse(ParserExtension peclone)
    throws
      SyntaxError,
      IOException
  {
    return new SlotParameters(peclone).parse();
  }

  SlotParameters parse()
    throws
      SyntaxError,
      IOException
  {
    type = parser.parseType();
    name = parser.parseIdentifier();
    // no explicit unbound value follows: use the type's default
    if
      (
	parser.currentToken() == 135 ||
	parser.currentToken() == 100 ||
        parser.currentToken() == 138
      )
      unbound = supplyDefaultUnboundValue();
    else
      unbound = parser.parseExpression();

    // The initializer is parsed in every case, so a statement must follow the slot. Slot_Field
    // later asks isVisible on it to decide whether to generate a factory method.
    initializer = parser.parseStatement();
    return this;
  }

  /**
   * The result is keyed on the integer type code. For example, code 3 yields IntExpression(0),
   * while any code outside 0 to 7 gives NullExpression(0).
   */
  private Expression supplyDefaultUnboundValue()
  {
    // boolean gets false, the numeric type codes get 0, everything else null
    switch (type.getTypeCode()) {
    case 0:	return new BooleanExpression(0, false);
    case 1:	return new IntExpression(0);
    case 2:	return new IntExpression(0);
    case 3:	return new IntExpression(0);
    case 4:	return new IntExpression(0);
    case 5:	return new IntExpression(0);
    case 6:	return new IntExpression(0);
    case 7:	return new IntExpression(0);
    default:	return new NullExpression(0);
    }
  }
}

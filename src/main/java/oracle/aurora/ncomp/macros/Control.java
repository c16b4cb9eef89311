/*
 * Groups nine macro extensions and offers static helpers for building syntax trees. init runs the
 * base package init, then creates each extension and registers it under a name from makeName. The
 * helpers wrap a name in an IdentifierExpressionClosure, make a new Variable through
 * Variable.makeNew, or turn identifiers into expressions.
 */
package oracle.aurora.ncomp.macros;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.javac.ParserExtensionPackage;
import oracle.aurora.ncomp.javac.RebindingBatchParser;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.IdentifierExpressionClosure;
import oracle.aurora.ncomp.tree.Variable;

public class Control extends ParserExtensionPackage
{
  private String UNLESS_Statement;
  private String UNLESS_NULL_Statement;
  private String SELFISH_Statement;
  private String IF_INSTANCEOF_Statement;
  private String IF_ELEMENT_INSTANCEOF_Statement;
  private String BEFORE_Field;
  private String AFTER_Field;
  private String DISPATCH_ON_Field;
  private String DISPATCH_ON_1_ARG_Field;

  public ParserExtensionPackage init(RebindingBatchParser parser)
  {
    // The base init comes first so the package is tied to the parser before any extension
    // registers through it.
    super.init(parser);
    new UNLESS_Statement().init(makeName("UNLESS"), this);
    new UNLESS_NULL_Statement().init(makeName("UNLESS_NULL"), this);
    new SELFISH_Statement().init(makeName("SELFISH"), this);
    new IF_INSTANCEOF_Statement().init(makeName("IF_INSTANCEOF"), this);
    new IF_ELEMENT_INSTANCEOF_Statement().init(makeName("IF_ELEMENT_INSTANCEOF"), this);
    new BEFORE_Field().init(makeName("BEFORE"), this);
    new AFTER_Field().init(makeName("AFTER"), this);
    new DISPATCH_ON_Field().init(makeName("DISPATCH_ON"), this);
    new DISPATCH_ON_1_ARG_Field().init(makeName("DISPATCH_ON_1_ARG"), this);
    return this;
  }

  static IdentifierExpressionClosure nameHygienic(String name)
  {
    return new IdentifierExpressionClosure(name);
  }

  static Variable name(String name)
  {
    return Variable.makeNew(name);
  }

  /**
   * Keeps the order of the identifiers and gives each expression position 0. An empty array yields
   * an empty array, and a null array throws NullPointerException.
   */
  static Expression[] toExpressionArray(Identifier[] identifiers)
  {
    Expression[] expressions = new Expression[identifiers.length];
    for (int i = 0; i < expressions.length; i++)
    {
      expressions[i] = new IdentifierExpression(0, identifiers[i]);
    }
    return expressions;
  }
}

/*
 * An expression macro that parses a complete top-level definition in expression position. It
 * finalizes that definition with the current parser and stands in for it with an identifier
 * expression naming the resulting class. It is bound into the expression map of the parser owned
 * by the Expressions package.
 */
package oracle.aurora.ncomp.macros;

import java.io.IOException;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.javac.SourceClass;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.TopLevel;

class TOPLEVEL_Expression extends ParserExtension
{
  Expressions expressions;

  public TOPLEVEL_Expression() {
  }

  public TOPLEVEL_Expression(ParserExtension peclone) {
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
   * The cast requires that parseTopLevel produced a SourceClass; any other TopLevel raises
   * ClassCastException. Finalization runs before the name is read, and the identifier expression
   * carries position 0.
   */
  public Expression expand(TopLevel topLevel) {

    topLevel.finalize(getParser());
    Identifier name = ((SourceClass)topLevel).getName();
    return new IdentifierExpression(0, name);
  }

  public Object parse(Identifier keyword)
    throws IOException, SyntaxError
  {
    parser.scan();
    return expand(parser.parseTopLevel());
  }
}

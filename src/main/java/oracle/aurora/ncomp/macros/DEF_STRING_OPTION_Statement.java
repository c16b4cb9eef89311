/*
 * Statement macro for a string option with no explicit default. init binds the instance in the
 * parser's statement map. parse reads an identifier, an expression and a statement, and expand
 * delegates them to the variant that takes a default.
 */
package oracle.aurora.ncomp.macros;

import java.io.IOException;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.StringExpression;

class DEF_STRING_OPTION_Statement
  extends ParserExtension
{
  Options options;

  public DEF_STRING_OPTION_Statement()
  {
  }

  public DEF_STRING_OPTION_Statement(ParserExtension extension)
  {
    init(extension);
  }

  public ParserExtension init(String name, Options options)
  {
    this.options = options;
    ParserExtensionMap statementMap = options.getParser().getStatementMap();
    init(name, statementMap);
    statementMap.bind(name, this);
    return this;
  }

  // Same as DEF_STRING_OPTION_WITH_DFLT with an empty string as the default.
  public Statement expand(Identifier identifier, Expression expression, Statement statement)
  {
    StringExpression emptyDefault = new StringExpression(0, "");
    // A new helper is created on every expansion and given this extension's Options, so it works
    // against the same parser.
    DEF_STRING_OPTION_WITH_DFLT_Statement withDefault = new DEF_STRING_OPTION_WITH_DFLT_Statement();
    withDefault.init("forwarded by DEF_STRING_OPTION", this.options);
    // The default goes second, between the identifier and the option's expression.
    return withDefault.expand(identifier, emptyDefault, expression, statement);
  }

  public Object parse(Identifier identifier)
    throws IOException, SyntaxError
  {
    this.parser.scan();
    return expand(this.parser.parseIdentifier(), this.parser.parseExpression(), this.parser.parseStatement());
  }
}

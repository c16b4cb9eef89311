/*
 * Field macro like DEF_OPERATOR whose operator name gets a JVMC_ prefix. init binds the instance
 * in the parser's field map. parse reads three identifiers, two expressions and a statement, and
 * expand forwards them to a DEF_OPERATOR_Field built from this extension.
 */
package oracle.aurora.ncomp.macros;

import java.io.IOException;

import oracle.aurora.ncomp.java.Field;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.Statement;

class DEF_JVMC_MACRO_Field
  extends ParserExtension
{
  RuntimeMacros runtimemacros;

  public DEF_JVMC_MACRO_Field()
  {
  }

  public DEF_JVMC_MACRO_Field(ParserExtension extension)
  {
    init(extension);
  }

  public ParserExtension init(String name, RuntimeMacros runtimemacros)
  {
    this.runtimemacros = runtimemacros;
    ParserExtensionMap fieldMap = runtimemacros.getParser().getFieldMap();
    init(name, fieldMap);
    fieldMap.bind(name, this);
    return this;
  }

  public Field expand(Identifier name, Identifier operator, Identifier form, Expression argument, Expression opIndex, Statement statement)
  {
    // Concatenation uses the identifier's string form, so an operator ADD becomes JVMC_ADD.
    Identifier prefixedOperator = Identifier.lookup("JVMC_" + operator);
    return new DEF_OPERATOR_Field(this).expand(name, prefixedOperator, form, argument, opIndex, statement);
  }

  public Object parse(Identifier identifier)
    throws IOException, SyntaxError
  {
    this.parser.scan();
    // Arguments are evaluated left to right, so the six parse calls follow the order of the
    // macro's source text.
    return expand(this.parser.parseIdentifier(), this.parser.parseIdentifier(), this.parser.parseIdentifier(), this.parser.parseExpression(), this.parser.parseExpression(), this.parser.parseStatement());
  }
}

/*
 * Field macro that defines an instruction target form whose operator goes through JTCRuntime.make.
 * init binds the instance in the parser's field map. parse reads three identifiers, two
 * expressions and a statement, and expand forwards them to a DEF_OPERATOR_Field.
 */
package oracle.aurora.ncomp.macros;

import java.io.IOException;

import oracle.aurora.ncomp.java.Field;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.runtime.JTCRuntime;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.Statement;

class DEF_JTC_MACRO_Field
  extends ParserExtension
{
  RuntimeMacros runtimemacros;

  public DEF_JTC_MACRO_Field()
  {
  }

  public DEF_JTC_MACRO_Field(ParserExtension extension)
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
    // Only the operator differs from DEF_OPERATOR: JTCRuntime.make maps it first, and then the
    // delegate, built from this extension, constructs the field.
    return new DEF_OPERATOR_Field(this).expand(name, JTCRuntime.make(operator), form, argument, opIndex, statement);
  }

  public Object parse(Identifier identifier)
    throws IOException, SyntaxError
  {
    this.parser.scan();
    // Java evaluates arguments left to right, so the parse calls consume name, operator, form,
    // argument, index and statement in source order.
    return expand(this.parser.parseIdentifier(), this.parser.parseIdentifier(), this.parser.parseIdentifier(), this.parser.parseExpression(), this.parser.parseExpression(), this.parser.parseStatement());
  }
}

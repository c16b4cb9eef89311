/*
 * Field macro that declares a field holding a new instruction target form. init binds the instance
 * in the parser's field map. parse reads name, operator, form, argument, index and statement in
 * that order, and expand builds the field. The same expand also serves the JTC and JVMC variants,
 * which hand it a rewritten operator.
 */
package oracle.aurora.ncomp.macros;

import java.io.IOException;

import oracle.aurora.ncomp.java.Field;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.tree.ArrayAccessExpression;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.NewInstanceExpression;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.Syntax;

class DEF_OPERATOR_Field
  extends ParserExtension
{
  RuntimeMacros runtimemacros;

  public DEF_OPERATOR_Field()
  {
  }

  public DEF_OPERATOR_Field(ParserExtension extension)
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

  // Declares a field initialized with new <form>InstructionTargetForm(operator, argument, opNames[opIndex]).
  public Field expand(Identifier name, Identifier operator, Identifier form, Expression argument, Expression opIndex, Statement statement)
  {
    // The form identifier picks the class, so form Binary names BinaryInstructionTargetForm.
    Identifier formClass = Identifier.lookup("" + form + "InstructionTargetForm");
    // Syntax.make turns the operator's text into an expression, which becomes the first
    // constructor argument.
    Expression operatorExpression = Syntax.make(operator.toString());
    // Modifier value 8 is the class-file static bit, and the declared type is
    // InstructionTargetForm in this package. For name ADD_OP, operator ADD, form Binary, argument
    // x and index 3, the initializer is new BinaryInstructionTargetForm applied to the expression
    // made from ADD, x and opNames[3]. opNames must therefore resolve wherever the field is
    // placed.
    return new SourceField(0, null, null, 8, Type.tType("Loracle/aurora/ncomp/macros/InstructionTargetForm;"), name, null, null, new NewInstanceExpression(0, new IdentifierExpression(0, formClass), new ExpressionStack(3).push(operatorExpression).push(argument).push(new ArrayAccessExpression(0, new IdentifierExpression(0, Identifier.lookup("opNames")), opIndex)).toArray()));
  }

  public Object parse(Identifier identifier)
    throws IOException, SyntaxError
  {
    this.parser.scan();
    return expand(this.parser.parseIdentifier(), this.parser.parseIdentifier(), this.parser.parseIdentifier(), this.parser.parseExpression(), this.parser.parseExpression(), this.parser.parseStatement());
  }
}

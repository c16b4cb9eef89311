/*
 * Field macro that writes a narrowing getter. init binds the instance in the parser's field map.
 * parse advances the scanner and reads a type, an expression and a statement in that order, then
 * passes them to expand. expand returns a public method with no parameters whose return type is
 * the given type and whose name comes from AccessorUtilities.makeGetter applied to the type's
 * name.
 */
package oracle.aurora.ncomp.macros;

import java.io.IOException;

import oracle.aurora.ncomp.java.Field;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.javac.IdentifierStack;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.javac.StatementStack;
import oracle.aurora.ncomp.javac.TypeStack;
import oracle.aurora.ncomp.tree.AssignExpression;
import oracle.aurora.ncomp.tree.CastExpression;
import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.ConditionalExpression;
import oracle.aurora.ncomp.tree.DeclarationStatement;
import oracle.aurora.ncomp.tree.ExprExpression;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.InstanceOfExpression;
import oracle.aurora.ncomp.tree.NullExpression;
import oracle.aurora.ncomp.tree.ReturnStatement;
import oracle.aurora.ncomp.tree.Statement;

class Covariant_Field
  extends ParserExtension
{
  Attributes attributes;

  public Covariant_Field()
  {
  }

  /**
   * Built from another extension through the inherited init(extension); attributes stays null on
   * this path.
   */
  public Covariant_Field(ParserExtension extension)
  {
    init(extension);
  }

  public ParserExtension init(String name, Attributes attributes)
  {
    this.attributes = attributes;
    ParserExtensionMap fieldMap = attributes.getParser().getFieldMap();
    init(name, fieldMap);
    fieldMap.bind(name, this);
    return this;
  }

  // Getter that evaluates the expression and returns it narrowed to the type, or null if it is not an instance.
  public Field expand(Type type, Expression expression, Statement statement)
  {
    // The same identifier serves as the getter's base name, as the type in the instanceof test,
    // and as the cast target.
    Identifier typeName = Identifier.lookup(type.getName());
    Identifier getterName = AccessorUtilities.makeGetter(typeName.getName());
    // For type Foo and expression owner(), the body reads Object wide = owner(); return (wide
    // instanceof Foo) ? (Foo) wide : null;. The expression therefore runs once per call, and a
    // null or mismatched value yields null. The documentation string records the macro's type and
    // expression text.
    return new SourceField(this.env, null, "\nCOVARIANT " + type + " " + expression + "\nCovariant specialization\n", 1, Type.tMethod(type, new TypeStack(0).toArray()), getterName, new IdentifierStack(0).toArray(), new IdentifierStack(0).toArray(), new CompoundStatement(0, new StatementStack(2).push(new DeclarationStatement(0, 0, new IdentifierExpression(0, Identifier.lookup("Object")), new ExpressionStack(1).push(new AssignExpression(0, new IdentifierExpression(0, Identifier.lookup("wide")), expression)).toArray())).push(new ReturnStatement(0, new ConditionalExpression(0, new ExprExpression(0, new InstanceOfExpression(0, new IdentifierExpression(0, Identifier.lookup("wide")), new IdentifierExpression(0, typeName))), new CastExpression(0, new IdentifierExpression(0, typeName), new IdentifierExpression(0, Identifier.lookup("wide"))), new NullExpression(0)))).toArray()));
  }

  public Object parse(Identifier identifier)
    throws IOException, SyntaxError
  {
    this.parser.scan();
    return expand(this.parser.parseType(), this.parser.parseExpression(), this.parser.parseStatement());
  }
}

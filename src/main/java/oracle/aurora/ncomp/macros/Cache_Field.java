/*
 * Field macro that turns a slot description into a cached field whose value is computed lazily.
 * init registers the instance in the parser's field map under its name. When the parser meets that
 * name it calls parse, which advances the scanner, reads SlotParameters from this extension and
 * passes them to expand. expand assembles a scratch class holding the slot, a getter and a
 * computer method, and returns its detached fields as the macro's result.
 */
package oracle.aurora.ncomp.macros;

import java.io.IOException;

import oracle.aurora.ncomp.java.ClassDeclaration;
import oracle.aurora.ncomp.java.Field;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.ClassDeclarationStack;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.javac.IdentifierStack;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.javac.SourceClass;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.javac.StatementStack;
import oracle.aurora.ncomp.javac.TypeStack;
import oracle.aurora.ncomp.tree.AssignExpression;
import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.EqualExpression;
import oracle.aurora.ncomp.tree.ExpressionStatement;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.IfStatement;
import oracle.aurora.ncomp.tree.MethodExpression;
import oracle.aurora.ncomp.tree.ReturnStatement;
import oracle.aurora.ncomp.tree.documentation.Documentation;

class Cache_Field
  extends ParserExtension
{
  Attributes attributes;

  public Cache_Field()
  {
  }

  /**
   * Builds the extension from another one through the inherited init(extension); the attributes
   * field stays null on this path.
   */
  public Cache_Field(ParserExtension extension)
  {
    init(extension);
  }

  /**
   * Keeps the Attributes package, initializes the inherited state against the parser's field map,
   * then binds the name to this instance in that same map.
   */
  public ParserExtension init(String name, Attributes attributes)
  {
    this.attributes = attributes;
    ParserExtensionMap fieldMap = attributes.getParser().getFieldMap();
    init(name, fieldMap);
    fieldMap.bind(name, this);
    return this;
  }

  // Builds a holder class with the cached slot, a lazy getter and the computer method, then hands back its fields.
  public Field expand(SlotParameters parameters)
  {
    // The slot gets modifier 2 and starts at parameters.unbound, so the first getter call always
    // runs the computer. The getter (modifier 1) compares the slot with unbound, assigns the
    // computer's result and returns the slot. The computer (modifier 4) has parameters.initializer
    // as its whole body. If the computer itself returns the unbound value, every later call
    // computes again. The values 2, 1 and 4 match the class-file private, public and protected
    // bits. The scratch class is named cacheBag in this package and extends java.lang.Object.
    return new SourceClass(this.env, 0, new ClassDeclaration(Identifier.lookup(Identifier.lookup(Identifier.lookup(Identifier.lookup(Identifier.lookup("oracle"), Identifier.lookup("aurora")), Identifier.lookup("ncomp")), Identifier.lookup("macros")), Identifier.lookup("cacheBag"))), new Documentation("generated"), 0, new ClassDeclaration(Identifier.lookup(Identifier.lookup(Identifier.lookup("java"), Identifier.lookup("lang")), Identifier.lookup("Object"))), new ClassDeclarationStack(0).toArray(), null, Identifier.lookup(Identifier.lookup(Identifier.lookup(Identifier.lookup("oracle"), Identifier.lookup("aurora")), Identifier.lookup("ncomp")), Identifier.lookup("macros")))
      .add(this.env, new SourceField(0, null, "\njsl " + this.key + " " + parameters.type.getName() + " " + parameters.name + " \n", 2, parameters.type, parameters.name, null, null, parameters.unbound))
      .add(this.env, new SourceField(this.env, null, "jsl " + this.key + " getter for " + parameters.name + "", 1, Type.tMethod(parameters.type, new TypeStack(0).toArray()), AccessorUtilities.makeGetter(parameters.name), new IdentifierStack(0).toArray(), new IdentifierStack(0).toArray(), new CompoundStatement(0, new StatementStack(2).push(new IfStatement(0, new EqualExpression(0, new IdentifierExpression(0, parameters.name), parameters.unbound), new ExpressionStatement(0, new AssignExpression(0, new IdentifierExpression(0, parameters.name), new MethodExpression(0, null, AccessorUtilities.makeInitializer(parameters.name), new ExpressionStack(0).toArray()))), null)).push(new ReturnStatement(0, new IdentifierExpression(0, parameters.name))).toArray())))
      .add(this.env, new SourceField(this.env, null, "jsl " + this.key + " computer for " + parameters.name + "", 4, Type.tMethod(parameters.type, new TypeStack(0).toArray()), AccessorUtilities.makeInitializer(parameters.name), new IdentifierStack(0).toArray(), new IdentifierStack(0).toArray(), new CompoundStatement(0, new StatementStack(1).push(parameters.initializer).toArray())))
      .detachAllFields();
  }

  public Object parse(Identifier identifier)
    throws IOException, SyntaxError
  {
    // Advances the scanner before SlotParameters.parse reads the slot description from this
    // extension.
    this.parser.scan();
    return expand(SlotParameters.parse(this));
  }
}

/*
 * Statement macro that declares a variable and falls back through alternative initial values. init
 * binds the instance in the parser's statement map. parse advances the scanner, reads a type, an
 * expression and a statement, and hands them to expand. The expression is expected in call form,
 * name(probe, first, alternatives...), and the result comes back as a CompoundStatementSplicer.
 */
package oracle.aurora.ncomp.macros;

import java.io.IOException;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.javac.StatementStack;
import oracle.aurora.ncomp.tree.AssignExpression;
import oracle.aurora.ncomp.tree.CompoundStatementSplicer;
import oracle.aurora.ncomp.tree.DeclarationStatement;
import oracle.aurora.ncomp.tree.EqualExpression;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.ExpressionStatement;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.IfStatement;
import oracle.aurora.ncomp.tree.MethodExpression;
import oracle.aurora.ncomp.tree.Statement;

class DECL_WITH_PROBE_INIT_Statement
  extends ParserExtension
{
  Attributes attributes;

  public DECL_WITH_PROBE_INIT_Statement()
  {
  }

  public DECL_WITH_PROBE_INIT_Statement(ParserExtension extension)
  {
    init(extension);
  }

  public ParserExtension init(String name, Attributes attributes)
  {
    this.attributes = attributes;
    ParserExtensionMap statementMap = attributes.getParser().getStatementMap();
    init(name, statementMap);
    statementMap.bind(name, this);
    return this;
  }

  // For name(probe, first, alt...): declares name = first, then assigns each alternative while name still equals probe.
  public Statement expand(Type type, Expression expression, Statement statement)
  {
    Identifier typeName = Identifier.lookup(type.getName());
    // Any other expression form yields a single declaration of DECL_WITH_PROBE_INIT_unknown_name,
    // initialized with the expression as given.
    if (!(expression instanceof MethodExpression))
      return new DeclarationStatement(0, 0, new IdentifierExpression(0, typeName), new ExpressionStack(1).push(new AssignExpression(0, new IdentifierExpression(0, Identifier.lookup("DECL_WITH_PROBE_INIT_unknown_name")), expression)).toArray());
    MethodExpression call = (MethodExpression)expression;
    Identifier variable = call.getId();
    Expression[] args = call.getArgs();
    // Needs at least two arguments; a call with fewer throws ArrayIndexOutOfBoundsException here
    // or at args[1].
    Expression probe = args[0];
    // Holds one declaration plus args.length - 2 tests, which fits in the args.length slots
    // reserved.
    StatementStack stack = new StatementStack(args.length);
    stack.push(new DeclarationStatement(0, 0, new IdentifierExpression(0, typeName), new ExpressionStack(1).push(new AssignExpression(0, new IdentifierExpression(0, variable), args[1])).toArray()));
    // For int x(0, a(), b(), c()) this gives int x = a(); if (x == 0) x = b(); if (x == 0) x =
    // c();. The same probe tree sits in every test, so it is evaluated once per alternative.
    for (int i = 2; i < args.length; i++)
      stack.push(new IfStatement(0, new EqualExpression(0, new IdentifierExpression(0, variable), probe), new ExpressionStatement(0, new AssignExpression(0, new IdentifierExpression(0, variable), args[i])), null));
    return new CompoundStatementSplicer(0, stack.toArray());
  }

  public Object parse(Identifier identifier)
    throws IOException, SyntaxError
  {
    this.parser.scan();
    return expand(this.parser.parseType(), this.parser.parseExpression(), this.parser.parseStatement());
  }
}

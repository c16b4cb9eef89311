/*
 * Builds syntax-tree objects: each public method takes the values for one expression, statement,
 * class, field or stack, passes them unchanged and in the same order to that type's constructor,
 * and returns the new object. The class has no fields, so calls share no state, need no particular
 * order, and any instance behaves like any other. Callers build a tree bottom-up: they create
 * child expressions and statements first, then hand them to the method for the enclosing node.
 * Because neither the class nor its methods are final, a subclass can override any method to
 * return a different subtype while callers keep making the same calls.
 */
package oracle.aurora.ncomp.tree;

import oracle.aurora.ncomp.java.ClassDeclaration;
import oracle.aurora.ncomp.java.ClassDefinition;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Imports;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.ClassDeclarationStack;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.javac.IdentifierStack;
import oracle.aurora.ncomp.javac.SourceClass;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.javac.StatementStack;
import oracle.aurora.ncomp.javac.SyntaxStack;
import oracle.aurora.ncomp.javac.TypeStack;
import oracle.aurora.ncomp.tree.documentation.Documentation;

/**
 * Has only the implicit no-argument constructor, so a factory needs no setup. No method checks its
 * arguments, so null, empty or out-of-range values reach the constructors exactly as given.
 */
public class SyntaxFactory {

  // *
  // expression creation
  public MethodExpression newMethodExpression(int position,
                                              Expression left,
                                              Identifier method,
                                              Expression[] args) {
    // Each call makes a fresh node and nothing is cached, so two calls with equal arguments give
    // two distinct objects. The args array is handed on with no length or null check here.
    return new MethodExpression(position, left, method, args);
  }

  // *
  // class and field creation
  public SourceClass newSourceClass(Environment env,
                                    int mods,
                                    ClassDeclaration innerClasses,
                                    Documentation comments,
                                    int stat_mods,
                                    ClassDeclaration superClass,
                                    ClassDeclaration[] interfaces,
                                    Imports imports,
                                    Identifier name) {
    // The nine arguments go to the SourceClass constructor in the order received. mods and
    // stat_mods are both int, and innerClasses and superClass are both ClassDeclaration, so
    // swapping either pair still compiles. Callers must keep the order themselves.
    return new SourceClass(env,
                           mods,
                           innerClasses,
                           comments,
                           stat_mods,
                           superClass,
                           interfaces,
                           imports,
                           name);
  }
  
  /**
   * num is an int like mods, and argNames and exp are both arrays, so the compiler cannot catch a
   * mixed-up order. fieldValue is typed as Node rather than Expression, so any Node may be
   * supplied.
   */
  public SourceField newSourceField(int mods,
                                    ClassDefinition clazz,
                                    String sig,
                                    int num,
                                    Type type,
                                    Identifier name,
                                    Identifier[] argNames,
                                    ClassDeclaration[] exp,
                                    Node fieldValue) {
    return new SourceField(mods,
                           clazz,
                           sig,
                           num,
                           type,
                           name,
                           argNames,
                           exp,
                           fieldValue);
  }

  // *
  // expression creation
  public TypeExpression newTypeExpression(int position, Type type) {
    // As in every node-building method here, position comes first and is forwarded untouched, with
    // no range check. The Type is wrapped so it can appear where an Expression is expected, as in
    // the type argument of newCastExpression or newInstanceOfExpression.
    return new TypeExpression(position, type);
  }

  public IdentifierExpression newIdentifierExpression(int position,
                                                      Identifier identifier) {
    return new IdentifierExpression(position, identifier);
  }

  public StringExpression newStringExpression(int position, String str) {
    // The string is forwarded as given; an empty or null str is not rejected here.
    return new StringExpression(position, str);
  }

  public NullExpression newNullExpression(int position) {
    // This method, newThisExpression and newSuperExpression need only a position, because the node
    // type itself says which keyword was written.
    return new NullExpression(position);
  }

  public ThisExpression newThisExpression(int position) {
    return new ThisExpression(position);
  }

  public SuperExpression newSuperExpression(int position) {
    return new SuperExpression(position);
  }

  /**
   * A char such as 'A' is passed as the char itself. newIntExpression(position, 65) would give an
   * IntExpression instead, so the two calls produce different node types for the same numeric
   * value.
   */
  public CharExpression newCharExpression(int position, char c) {
    return new CharExpression(position, c);
  }

  /**
   * The literal arrives already typed as int, so 2147483647 fits but anything wider must go
   * through newLongExpression. The factory does no widening or narrowing of its own.
   */
  public IntExpression newIntExpression(int position, int c) {
    return new IntExpression(position, c);
  }

  public LongExpression newLongExpression(int position, long c) {
    return new LongExpression(position, c);
  }

  /**
   * Choosing the precision is left to the caller. For example, 0.1f passed here stays a float
   * value, while the same digits through newDoubleExpression keep double precision.
   */
  public FloatExpression newFloatExpression(int position, float c) {
    return new FloatExpression(position, c);
  }

  public DoubleExpression newDoubleExpression(int position, double c) {
    return new DoubleExpression(position, c);
  }

  /**
   * The boolean value is stored in its own node type, so true and false are not encoded as
   * IntExpression 1 and 0.
   */
  public BooleanExpression newBooleanExpression(int position, boolean c) {
    return new BooleanExpression(position, c);
  }

  /**
   * Unary operator nodes take their single operand as left. For example, -x can be built as
   * newNegativeExpression(p, newIdentifierExpression(p, xName)).
   */
  public NegativeExpression newNegativeExpression(int position, Expression left) {
    return new NegativeExpression(position, left);
  }

  public PositiveExpression newPositiveExpression(int position, Expression left) {
    return new PositiveExpression(position, left);
  }

  public NotExpression newNotExpression(int position, Expression left) {
    return new NotExpression(position, left);
  }

  public BitNotExpression newBitNotExpression(int position, Expression left) {
    return new BitNotExpression(position, left);
  }

  /**
   * Prefix and postfix forms are separate node types. ++i goes through this method and i++ through
   * newPostIncExpression, with the same operand argument in both.
   */
  public PreIncExpression newPreIncExpression(int position, Expression left) {
    return new PreIncExpression(position, left);
  }

  public PreDecExpression newPreDecExpression(int position, Expression left) {
    return new PreDecExpression(position, left);
  }

  /**
   * The operand comes before the target type, the reverse of source order in (T) e. A cast (int) x
   * is built as newCastExpression(p, xExpr, intTypeExpr), where intTypeExpr can come from
   * newTypeExpression.
   */
  public CastExpression newCastExpression(int position, Expression left, Expression type) {
    return new CastExpression(position, left, type);
  }

  /**
   * Wraps one expression in a further ExprExpression node; the inner expression is forwarded
   * unchanged.
   */
  public ExprExpression newExprExpression(int position, Expression left) {
    return new ExprExpression(position, left);
  }

  public PostIncExpression newPostIncExpression(int position, Expression left) {
    return new PostIncExpression(position, left);
  }

  public PostDecExpression newPostDecExpression(int position, Expression left) {
    return new PostDecExpression(position, left);
  }

  // *
  // statements creation
  public VarDeclarationStatement newVarDeclarationStatement(int position, Expression exp) {
    // Statement methods follow the same pattern as the expression ones: position first, then child
    // nodes that were built earlier.
    return new VarDeclarationStatement(position, exp);
  }

  public ThrowStatement newThrowStatement(int position, Expression e) {
    return new ThrowStatement(position, e);
  }

  public ReturnStatement newReturnStatement(int position, Expression e) {
    return new ReturnStatement(position, e);
  }

  public CaseStatement newCaseStatement(int position, Expression e) {
    return new CaseStatement(position, e);
  }

  public CatchStatement newCatchStatement(int position,
                                          Expression arg,
                                          Identifier exp,
                                          Statement s) {
    // Arguments go on in the order arg, exp, s. exp is an Identifier, not an Expression, so the
    // compiler stops it from being swapped with arg.
    return new CatchStatement(position, arg, exp, s);
  }

  public IfStatement newIfStatement(int position,
                                    Expression cond,
                                    Statement ifTrue,
                                    Statement ifFalse) {
    // ifFalse is forwarded whatever it holds; this method adds no default empty statement.
    return new IfStatement(position, cond, ifTrue, ifFalse);
  }

  public ForStatement newForStatement(int position,
                                      Statement forInit,
                                      Expression forExpr,
                                      Expression forStep,
                                      Statement forBody) {
    // The arguments keep source order: init, condition, step, body. For for (i = 0; i < n; i++) s,
    // forInit is a statement holding i = 0 (for example an ExpressionStatement), forExpr the
    // LessExpression i < n, forStep the PostIncExpression on i, and forBody s.
    return new ForStatement(position, forInit, forExpr, forStep, forBody);
  }

  public WhileStatement newWhileStatement(int position,
                                          Expression whileExpr,
                                          Statement whileBody) {
    // The condition comes before the body here, while newDoStatement takes them the other way
    // round.
    return new WhileStatement(position, whileExpr, whileBody);
  }

  public DoStatement newDoStatement(int position,
                                    Statement doBody,
                                    Expression doExpr) {
    // The body precedes the condition, matching do body while (cond) in source. The two parameters
    // have different types, so swapping them will not compile.
    return new DoStatement(position, doBody, doExpr);
  }

  /**
   * The label is an Identifier and is forwarded as given; newContinueStatement takes the same kind
   * of argument.
   */
  public BreakStatement newBreakStatement(int position, Identifier label) {
    return new BreakStatement(position, label);
  }

  public ContinueStatement newContinueStatement(int position, Identifier label) {
    return new ContinueStatement(position, label);
  }

  public DeclarationStatement newDeclarationStatement(int position,
                                                      int args,
                                                      Expression type,
                                                      Statement[] vars) {
    // The int parameter named args is forwarded as the second constructor argument, between
    // position and the declared type. A caller building int a, b could pass two
    // VarDeclarationStatement nodes as vars.
    return new DeclarationStatement(position, args, type, vars);
  }

  public ExpressionStatement newExpressionStatement(int position, Expression expression) {
    return new ExpressionStatement(position, expression);
  }

  public SwitchStatement newSwitchStatement(int position,
                                            Expression expression,
                                            Statement[] cases) {
    // cases is a single Statement array for the whole switch body, handed over without copying or
    // checking in this method.
    return new SwitchStatement(position, expression, cases);
  }

  public SynchronizedStatement newSynchronizedStatement(int position,
                                                        Expression expression,
                                                        Statement statement) {
    return new SynchronizedStatement(position, expression, statement);
  }

  public CompoundStatement newCompoundStatement(int position, Statement[] statements) {
    return new CompoundStatement(position, statements);
  }

  public TryStatement newTryStatement(int position,
                                      Statement body,
                                      Statement[] catchers) {
    // Catch clauses are passed together as a Statement array; a finally block is not taken here
    // but made through newFinallyStatement.
    return new TryStatement(position, body, catchers);
  }

  public FinallyStatement newFinallyStatement(int position,
                                              Statement body,
                                              Statement finalBody) {
    return new FinallyStatement(position, body, finalBody);
  }

  // *
  // more expression creation
  public ArrayExpression newArrayExpression(int position, Expression[] expressions) {
    // Takes only element expressions, while newNewArrayExpression also takes the array type. An
    // empty expressions array is forwarded as is.
    return new ArrayExpression(position, expressions);
  }

  public NewArrayExpression newNewArrayExpression(int position,
                                                  Expression arrayType,
                                                  Expression[] args) {
    return new NewArrayExpression(position, arrayType, args);
  }

  public NewInstanceExpression newNewInstanceExpression(int position,
                                                        Expression classType,
                                                        Expression[] args) {
    // classType is an Expression, so any expression node can name the class, for example one from
    // newTypeExpression or newIdentifierExpression.
    return new NewInstanceExpression(position, classType, args);
  }

  public ArrayAccessExpression newArrayAccessExpression(int position,
                                                        Expression expression,
                                                        Expression index) {
    return new ArrayAccessExpression(position, expression, index);
  }

  public FieldExpression newFieldExpression(int position,
                                            Expression expression,
                                            Identifier field) {
    // field is an Identifier, not an Expression, so a.b.c is built from the inside out:
    // newFieldExpression(p, newFieldExpression(p, aExpr, b), c).
    return new FieldExpression(position, expression, field);
  }
  
    public InstanceOfExpression newInstanceOfExpression(int position,
                                                      Expression expr,
                                                      Expression type) {
    return new InstanceOfExpression(position, expr, type);
  }

  public ConditionalExpression newConditionalExpression(int position,
                                                        Expression cond,
                                                        Expression ifTrue,
                                                        Expression ifFalse) {
    // The three operands follow source order cond ? ifTrue : ifFalse.
    return new ConditionalExpression(position, cond, ifTrue, ifFalse);
  }

  /**
   * Every binary operator method from here on takes left and right in source order. For a - b the
   * call is newSubtractExpression(p, aExpr, bExpr), and swapping the operands silently changes the
   * meaning for operators that are not commutative.
   */
  public AddExpression newAddExpression(int position,
                                        Expression left,
                                        Expression right) {
    return new AddExpression(position, left, right);
  }

  public SubtractExpression newSubtractExpression(int position,
                                                  Expression left,
                                                  Expression right) {
    return new SubtractExpression(position, left, right);
  }

  public MultiplyExpression newMultiplyExpression(int position,
                                                  Expression left,
                                                  Expression right) {
    return new MultiplyExpression(position, left, right);
  }

  public DivideExpression newDivideExpression(int position,
                                              Expression left,
                                              Expression right) {
    return new DivideExpression(position, left, right);
  }

  public RemainderExpression newRemainderExpression(int position,
                                                    Expression left,
                                                    Expression right) {
    return new RemainderExpression(position, left, right);
  }

  /**
   * The three shift operators <<, >> and >>> each get their own node type rather than one node
   * with an operator code.
   */
  public ShiftLeftExpression newShiftLeftExpression(int position,
                                                    Expression left,
                                                    Expression right) {
    return new ShiftLeftExpression(position, left, right);
  }

  public ShiftRightExpression newShiftRightExpression(int position,
                                                      Expression left,
                                                      Expression right) {
    return new ShiftRightExpression(position, left, right);
  }

  public UnsignedShiftRightExpression newUnsignedShiftRightExpression(int position,
                                                                      Expression left,
                                                                      Expression right) {
    return new UnsignedShiftRightExpression(position, left, right);
  }

  public LessExpression newLessExpression(int position,
                                          Expression left,
                                          Expression right) {
    return new LessExpression(position, left, right);
  }

  public LessOrEqualExpression newLessOrEqualExpression(int position,
                                                        Expression left,
                                                        Expression right) {
    return new LessOrEqualExpression(position, left, right);
  }

  public GreaterExpression newGreaterExpression(int position,
                                                Expression left,
                                                Expression right) {
    return new GreaterExpression(position, left, right);
  }

  public GreaterOrEqualExpression newGreaterOrEqualExpression(int position,
                                                              Expression left,
                                                              Expression right) {
    return new GreaterOrEqualExpression(position, left, right);
  }

  public EqualExpression newEqualExpression(int position,
                                            Expression left,
                                            Expression right) {
    return new EqualExpression(position, left, right);
  }

  public NotEqualExpression newNotEqualExpression(int position,
                                                  Expression left,
                                                  Expression right) {
    return new NotEqualExpression(position, left, right);
  }

  /**
   * The bitwise methods & ^ | build node types separate from the logical && and || built by
   * newAndExpression and newOrExpression.
   */
  public BitAndExpression newBitAndExpression(int position,
                                              Expression left,
                                              Expression right) {
    return new BitAndExpression(position, left, right);
  }

  public BitXorExpression newBitXorExpression(int position,
                                              Expression left,
                                              Expression right) {
    return new BitXorExpression(position, left, right);
  }

  public BitOrExpression newBitOrExpression(int position,
                                            Expression left,
                                            Expression right) {
    return new BitOrExpression(position, left, right);
  }

  public AndExpression newAndExpression(int position,
                                        Expression left,
                                        Expression right) {
    return new AndExpression(position, left, right);
  }

  public OrExpression newOrExpression(int position, Expression left, Expression right) {
    return new OrExpression(position, left, right);
  }

  /**
   * Compound assignments each have their own node type rather than an AssignExpression wrapping a
   * binary node. x += 1 is newAssignAddExpression(p, xExpr, oneExpr), not newAssignExpression(p,
   * xExpr, newAddExpression(p, xExpr, oneExpr)).
   */
  public AssignExpression newAssignExpression(int position,
                                              Expression left,
                                              Expression right) {
    return new AssignExpression(position, left, right);
  }

  public AssignMultiplyExpression newAssignMultiplyExpression(int position,
                                                              Expression left,
                                                              Expression right) {
    return new AssignMultiplyExpression(position, left, right);
  }

  public AssignDivideExpression newAssignDivideExpression(int position,
                                                          Expression left,
                                                          Expression right) {
    return new AssignDivideExpression(position, left, right);
  }

  public AssignRemainderExpression newAssignRemainderExpression(int position,
                                                                Expression left,
                                                                Expression right) {
    return new AssignRemainderExpression(position, left, right);
  }

  public AssignAddExpression newAssignAddExpression(int position,
                                                    Expression left,
                                                    Expression right) {
    return new AssignAddExpression(position, left, right);
  }

  public AssignSubtractExpression newAssignSubtractExpression(int position,
                                                              Expression left,
                                                              Expression right) {
    return new AssignSubtractExpression(position, left, right);
  }

  public AssignShiftLeftExpression newAssignShiftLeftExpression(int position,
                                                                Expression left,
                                                                Expression right) {
    return new AssignShiftLeftExpression(position, left, right);
  }

  public AssignShiftRightExpression newAssignShiftRightExpression(int position,
                                                                  Expression left,
                                                                  Expression right) {
    return new AssignShiftRightExpression(position, left, right);
  }

  public AssignUnsignedShiftRightExpression newAssignUnsignedShiftRightExpression(int position,
                                                                                  Expression left,
                                                                                  Expression right) {
    return new AssignUnsignedShiftRightExpression(position, left, right);
  }

  public AssignBitAndExpression newAssignBitAndExpression(int position,
                                                          Expression left,
                                                          Expression right) {
    return new AssignBitAndExpression(position, left, right);
  }

  public AssignBitOrExpression newAssignBitOrExpression(int position,
                                                        Expression left,
                                                        Expression right) {
    return new AssignBitOrExpression(position, left, right);
  }

  public AssignBitXorExpression newAssignBitXorExpression(int position,
                                                          Expression left,
                                                          Expression right) {
    return new AssignBitXorExpression(position, left, right);
  }

  public CommaExpression newCommaExpression(int position,
                                            Expression left,
                                            Expression right) {
    // left is the expression before the comma and right the one after. a, b, c can be nested as
    // newCommaExpression(p, newCommaExpression(p, a, b), c).
    return new CommaExpression(position, left, right);
  }

  // *
  // stacks
  public ExpressionStack newExpressionStack(int size) {
    // size is forwarded untouched. The stack types belong to a different package than the tree
    // nodes, yet are made here, so callers use one factory for both.
    return new ExpressionStack(size);
  }

  public IdentifierStack newIdentifierStack(int size) {
    return new IdentifierStack(size);
  }

  public TypeStack newTypeStack(int size) {
    return new TypeStack(size);
  }

  public StatementStack newStatementStack(int size) {
    return new StatementStack(size);
  }

  public ClassDeclarationStack newClassDeclarationStack(int size) {
    return new ClassDeclarationStack(size);
  }

  /**
   * Like the typed stacks above, this takes only a size; no stack method keeps a reference to what
   * it returns.
   */
  public SyntaxStack newSyntaxStack(int size) {
    return new SyntaxStack(size);
  }

}

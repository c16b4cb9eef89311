/*
 * Parser extension that builds, at parse time, the source of a public final growable stack class
 * for one element type. parse reads an element type, a parameter name and a statement, and expand
 * returns a SourceClass named after the element type plus "Stack". The class has an array buffer
 * and a count, a constructor, size, two grow methods, toArray and three push overloads, and the
 * statement is spliced into the single-element push. init(String, Containers) binds the extension
 * in the parser's source-class map. DEF_TYPED_STACK_SourceClass instead builds one through the
 * copy constructor and calls expand directly.
 */
package oracle.aurora.ncomp.macros;

import java.io.IOException;

import oracle.aurora.ncomp.java.ClassDeclaration;
import oracle.aurora.ncomp.java.Constants;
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
import oracle.aurora.ncomp.tree.AddExpression;
import oracle.aurora.ncomp.tree.ArrayAccessExpression;
import oracle.aurora.ncomp.tree.AssignAddExpression;
import oracle.aurora.ncomp.tree.AssignExpression;
import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.ConditionalExpression;
import oracle.aurora.ncomp.tree.DeclarationStatement;
import oracle.aurora.ncomp.tree.EqualExpression;
import oracle.aurora.ncomp.tree.ExpressionStatement;
import oracle.aurora.ncomp.tree.FieldExpression;
import oracle.aurora.ncomp.tree.GreaterExpression;
import oracle.aurora.ncomp.tree.GreaterOrEqualExpression;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.IfStatement;
import oracle.aurora.ncomp.tree.IntExpression;
import oracle.aurora.ncomp.tree.MethodExpression;
import oracle.aurora.ncomp.tree.NewArrayExpression;
import oracle.aurora.ncomp.tree.NotEqualExpression;
import oracle.aurora.ncomp.tree.NullExpression;
import oracle.aurora.ncomp.tree.PostIncExpression;
import oracle.aurora.ncomp.tree.ReturnStatement;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.SubtractExpression;
import oracle.aurora.ncomp.tree.ThisExpression;
import oracle.aurora.ncomp.tree.TypeExpression;
import oracle.aurora.ncomp.tree.documentation.Documentation;

/**
 * Implements Constants so the generated members can use ACC_PUBLIC, ACC_FINAL and ACC_PRIVATE
 * unqualified.
 */
class DEF_TYPED_STACK_PUSH_PREAMBLE_SourceClass extends ParserExtension implements Constants {
    /**
     * The Containers whose parser's source-class map this extension is bound into; only
     * init(String, Containers) sets it.
     */
    Containers containers;
    
    /**
     * Leaves the extension unbound; init(String, Containers) has to follow before the parser can
     * reach parse.
     */
    public DEF_TYPED_STACK_PUSH_PREAMBLE_SourceClass() {
    }

    /**
     * Takes over another extension's setup through the inherited init(old).
     * DEF_TYPED_STACK_SourceClass uses this path to call expand without a separate binding, and
     * containers stays null here.
     */
    public DEF_TYPED_STACK_PUSH_PREAMBLE_SourceClass(ParserExtension old) {
        init(old);
    }

    /**
     * Uses the source-class map, so the name is looked up among source-class extensions rather
     * than the statement or field maps used by the option and dispatch macros. The base init runs
     * before bind so that the object bound under the name is already set up. It returns this so
     * creation and registration can be chained.
     */
    public ParserExtension init(String extensionName, Containers containers) {
        this.containers = containers;
        ParserExtensionMap map = containers.getParser().getSourceClassMap();
        init(extensionName, map);
        map.bind(extensionName, this);
        return this;
    }

    /**
     * left is the element type, prefix names the parameter of push(left), and preamble runs at the
     * start of that push. push(left[] values) does nothing for null and otherwise computes
     * increment = values.length + elementCount - elementData.length, growing only when that is
     * positive. It then copies values to index elementCount and adds values.length to the count.
     * For example, with count 3, capacity 4 and 5 values, increment is 4, capacity becomes 8 and
     * the count becomes 8. push(int emptyLocCount) returns push(new eName[emptyLocCount]),
     * appending that many default-valued elements.
     */
    public SourceClass expand(Type left, Identifier prefix, Statement preamble) {
	// eName names the element type inside generated expressions: array creations and the local
	// array declarations oldData and all. Field and method types use left directly. toArray
	// returns elementData itself, not a copy, when its length equals elementCount. Otherwise it
	// allocates an eName array of exactly elementCount, copies the used prefix and returns it; for
	// example, capacity 8 with 5 elements yields a new 5-element array.
	Identifier eName = Containers.getElementTypeName(left);
	// The simple class name is the element name plus "Stack", so an element name Foo gives
	// FooStack. grow() calls grow(elementData.length), doubling capacity, so 4 becomes 8. grow(int
	// increment) keeps the old buffer in oldData, allocates length plus increment, and copies only
	// the first elementCount entries back. Slots beyond the count are therefore not carried over.
	Identifier typeName = Identifier.lookup(eName + "Stack");
	// ourType is the declared type of the constructor and the return type of every push overload.
	// Each push ends with `return this`, so calls can be chained. push(left) runs the preamble and
	// an empty statement, then calls grow() when elementCount >= elementData.length, then stores
	// the parameter at elementData[elementCount++]. For example, count 4 with capacity 4 grows to
	// 8, stores at index 4 and leaves the count at 5.
	Type ourType = Type.tClass(typeName);
	// The nested two-argument lookups spell the qualified name
	// oracle.aurora.ncomp.macros.<typeName>. The class is public and final, its superclass is
	// java.lang.Object, it has an empty interface list, and each chained add attaches one member.
	// elementData (left[]) and elementCount (int) are private and have no initializer. The
	// constructor sets elementData = new eName[initialCapacity > 0 ? initialCapacity : 1], so 0 or
	// -5 gives capacity 1. A zero-length buffer would stay at zero under grow(), which adds the
	// current length. size() returns elementCount, not the capacity.
	return new SourceClass(env, 0,
			       new ClassDeclaration(Identifier.lookup(
							   Identifier.lookup(
							   Identifier.lookup(
							   Identifier.lookup(
							   Identifier.lookup(
							   Identifier.lookup("oracle"),
							   Identifier.lookup("aurora")),
							   Identifier.lookup("ncomp")),
							   Identifier.lookup("macros")),
							   typeName))),
			       new Documentation("generated"),
			       ACC_PUBLIC | ACC_FINAL,
			       new ClassDeclaration(Identifier.lookup(
							Identifier.lookup(
							Identifier.lookup("java"),
							Identifier.lookup("lang")),
							Identifier.lookup("Object"))),
			       new ClassDeclarationStack(0).toArray(),
			       null,
			       Identifier.lookup(
				   Identifier.lookup(
				   Identifier.lookup(
				   Identifier.lookup(
				       Identifier.lookup("oracle"),
				       Identifier.lookup("aurora")),
				       Identifier.lookup("ncomp")),
				       Identifier.lookup("macros")))).
 
			 // This is the buffer where elements are stored.
			 add(env,
			     new SourceField(0,
					     null,
					     "\n" +
					     "The buffer where elements are stored.\n",
					     ACC_PRIVATE,
					     Type.tArray(left),
					     Identifier.lookup("elementData"),
					     null,
					     null,
					     null)).

			 // This is the number of elements in the buffer.
			 add(env,
			     new SourceField(0,
					     null,
					     "\n" +
					     "The number of elements in the buffer.\n",
					     ACC_PRIVATE,
					     Type.tType("I"),
					     Identifier.lookup("elementCount"),
					     null,
					     null,
					     null)).

			 // The constructor for the stack
			 add(env,
			     new SourceField(env,
					     null,
					     null,
					     ACC_PUBLIC,
					     Type.tMethod(ourType,
							  new TypeStack(1).
							  push(Type.tType("I")).
							  toArray()),
					     Constants.idInit,
					     new IdentifierStack(1).
					     push(Identifier.lookup("initialCapacity")).
					     toArray(),
					     new IdentifierStack(0).toArray(),
					     new CompoundStatement(0,
								   new StatementStack(1).
								   push(new ExpressionStatement
							(0,
							 new AssignExpression(0, 
									      new FieldExpression(0, new ThisExpression(0), Identifier.lookup("elementData")), 
									      new NewArrayExpression(0, 
												     new IdentifierExpression(0, eName), 
												     new ExpressionStack(1).
												     push(new ConditionalExpression
													  (0,
													   new GreaterExpression(0, new IdentifierExpression(0, Identifier.lookup("initialCapacity")), new IntExpression(0)),
													   new IdentifierExpression(0, Identifier.lookup("initialCapacity")),
													   new IntExpression(1))).
												     toArray()))
							 )).
								   toArray()))).

			 // returns the size of the stack
			 add(env,
			     new SourceField(env,
					     null,
					     "\n" +
					     "Returns the number of elements in the vector.\n" +
					     "Note that this is not the same as the vector's capacity.\n",
					     ACC_PUBLIC | ACC_FINAL,
					     Type.tMethod(Type.tType("I"),
							  new TypeStack(0).
							  toArray()),
					     Identifier.lookup("size"),
					     new IdentifierStack(0).
					     toArray(),
					     new IdentifierStack(0).
					     toArray(),
					     new CompoundStatement(0,
								   new StatementStack(1).
								   push(new ReturnStatement(0, new IdentifierExpression(0, Identifier.lookup("elementCount")))).
								   toArray()))).

			 // Grows the buffer by its current length
			 add(env,
			     new SourceField(env,
					     null,
					     "\n" +
					     "Ensures that the vector has at least the specified capacity.\n" +
					     "@param minCapacity the desired minimum capacity\n",
					     ACC_PRIVATE,
					     Type.tMethod(Type.tType("V"),
							  new TypeStack(0).
							  toArray()),
					     Identifier.lookup("grow"),
					     new IdentifierStack(0).
					     toArray(),
					     new IdentifierStack(0).
					     toArray(),
					     new CompoundStatement(0,
								   new StatementStack(1).
								   push(new ExpressionStatement(0, 
												new MethodExpression(0, 
												     null, 
												     Identifier.lookup("grow"),
												     new ExpressionStack(1).
												     push(new FieldExpression(0, 
																 new IdentifierExpression(0, Identifier.lookup("elementData")), 
																 Identifier.lookup("length"))).
												     toArray())
									       )).
								   toArray()))).

			 // Grows the buffer by the given increment
			 add(env,
			     new SourceField(env,
					     null,
					     "\n" +
					     "Ensures that the vector has at least the specified capacity.\n" +
					     "@param minCapacity the desired minimum capacity\n",
					     ACC_PRIVATE,
					     Type.tMethod(Type.tType("V"),
							  new TypeStack(1).
							  push(Type.tType("I")).
							  toArray()),
					     Identifier.lookup("grow"),
					     new IdentifierStack(1).push(Identifier.lookup("increment")).
					     toArray(),
					     new IdentifierStack(0).
					     toArray(),
					     new CompoundStatement(0,
								   new StatementStack(3).
								   push(new DeclarationStatement
									(0, 
									 0, 
									 new ArrayAccessExpression(0, 
												   new IdentifierExpression(0, eName),
												   null),
									 new ExpressionStack(1).
									 push(new AssignExpression(0, 
												   new IdentifierExpression(0, Identifier.lookup("oldData")),
												   new IdentifierExpression(0, Identifier.lookup("elementData")))).
									 toArray())).
								   push(new ExpressionStatement
									(0,
									 new AssignExpression(0, 
											      new IdentifierExpression(0, Identifier.lookup("elementData")),
											      new NewArrayExpression(0, 
														     new IdentifierExpression(0, eName),
														     new ExpressionStack(1).
														     push(new AddExpression(0, 
																	    new FieldExpression(0, 
																				new IdentifierExpression(0, Identifier.lookup("elementData")), 
																				Identifier.lookup("length")),
																	    new IdentifierExpression(0, Identifier.lookup("increment")))).
														     toArray())))
									).
								   push(new ExpressionStatement(0, 
												new MethodExpression(0, 
														     new IdentifierExpression(0, Identifier.lookup("System")),
														     Identifier.lookup("arraycopy"),
														     new ExpressionStack(5).
														     push(new IdentifierExpression(0, Identifier.lookup("oldData"))).
														     push(new IntExpression(0)).
														     push(new IdentifierExpression(0, Identifier.lookup("elementData"))).
														     push(new IntExpression(0)).
														     push(new IdentifierExpression(0, Identifier.lookup("elementCount"))).
														     toArray())
									       )).
								   toArray()))).

			 // Copies the elements of the stack into a new array of the same size
			 add(env,
			     new SourceField(env,
					     null,
					     null,
					     ACC_PUBLIC,
					     Type.tMethod(Type.tArray(left),
							  new TypeStack(0).
							  toArray()),
					     Identifier.lookup("toArray"),
					     new IdentifierStack(0).
					     toArray(),
					     new IdentifierStack(0).toArray(),
					     new CompoundStatement(0,
								   new StatementStack(1).
								   push(new IfStatement
									(0,
									 new EqualExpression(0, 
											     new FieldExpression(0,
												   new IdentifierExpression(0, Identifier.lookup("elementData")),
												   Identifier.lookup("length")),
											     new IdentifierExpression(0, Identifier.lookup("elementCount"))),
									 new ReturnStatement(0, new IdentifierExpression(0, Identifier.lookup("elementData"))),
									 new CompoundStatement(0,
											       new StatementStack(3).
											       push(new DeclarationStatement(0,
															     0,
															     new ArrayAccessExpression(0, 
																		       new IdentifierExpression(0, eName),
																		       null),
															     new ExpressionStack(1).
															     push(new AssignExpression
																  (0,
																   new IdentifierExpression(0, Identifier.lookup("all")),
																   new NewArrayExpression(0, 
																			  new IdentifierExpression(0, eName),
																			  new ExpressionStack(1).
																			  push(new IdentifierExpression(0, Identifier.lookup("elementCount"))).
																			  toArray()))).
															     toArray())).
											       push(new ExpressionStatement(0, 
																    new MethodExpression(0, 
																			 new IdentifierExpression(0, Identifier.lookup("System")),
																			 Identifier.lookup("arraycopy"),
																			 new ExpressionStack(5).
																			 push(new IdentifierExpression(0, Identifier.lookup("elementData"))).
																			 push(new IntExpression(0)).
																			 push(new IdentifierExpression(0, Identifier.lookup("all"))).
																			 push(new IntExpression(0)).
																			 push(new IdentifierExpression(0, Identifier.lookup("elementCount"))).
																			 toArray())
												    )).
											       push(new ReturnStatement(0, new IdentifierExpression(0, Identifier.lookup("all")))).
											       toArray()))
									).
								   toArray()))).

			 // Pushes an element on top of the stack
			 add(env,
			     new SourceField(env,
					     null,
					     null,
					     ACC_PUBLIC,
					     Type.tMethod(ourType,
							  new TypeStack(1).
							  push(left).
							  toArray()),
					     Identifier.lookup("push"),
					     new IdentifierStack(1).
					     push(prefix).
					     toArray(),
					     new IdentifierStack(0).
					     toArray(),
					     new CompoundStatement(0,
								   new StatementStack(5).
								   push(preamble).
								   push(new ExpressionStatement(0, null)).
								   push(new IfStatement
									(0, 
									 new GreaterOrEqualExpression(0, 
												      new IdentifierExpression(0, Identifier.lookup ("elementCount")),
												      new FieldExpression(0, 
															  new IdentifierExpression(0, Identifier.lookup("elementData")),
															  Identifier.lookup("length"))),
									 new ExpressionStatement(0, 
												 new MethodExpression(0, 
														      null, 
														      Identifier.lookup("grow"),
														      new ExpressionStack(0).
														      toArray())
									       ),
									 null)
									       ).
								   push(new ExpressionStatement
									(0,
									 new AssignExpression(0, 
											      new ArrayAccessExpression(0, 
															new IdentifierExpression(0, Identifier.lookup("elementData")),
															new PostIncExpression(0, new IdentifierExpression(0, Identifier.lookup ("elementCount")))),
											      new IdentifierExpression(0, prefix))
									       )).
								   push(new ReturnStatement(0, new ThisExpression(0))).
								   toArray()))).

			 // Pushes an array of elements on top of the stack
			 add(env,
			     new SourceField(env,
					     null,
					     null,
					     ACC_PUBLIC,
					     Type.tMethod(ourType,
							  new TypeStack(1).
							  push(Type.tArray(left)).
							  toArray()),
					     Identifier.lookup("push"),
					     new IdentifierStack(1).
					     push(Identifier.lookup("values")).
					     toArray(),
					     new IdentifierStack(0).
					     toArray(),
					     new CompoundStatement(0,
								   new StatementStack(2).
								   push(new IfStatement
								 (0,
								  new NotEqualExpression(0, 
											 new IdentifierExpression(0, Identifier.lookup("values")),
											 new NullExpression(0)),
								  new CompoundStatement(0,
											new StatementStack(4).
											push(new DeclarationStatement(0, 
														      0,
														      new TypeExpression(0, Type.tType("I")),
														      new ExpressionStack(1).
														      push(new AssignExpression(0,
																		new IdentifierExpression(0, Identifier.lookup("increment")),
																		new SubtractExpression(0,
																				       new AddExpression(0, 
																							 new FieldExpression(0, 
																									     new IdentifierExpression(0, Identifier.lookup("values")),
																									     Identifier.lookup("length")),
																							 new IdentifierExpression(0, Identifier.lookup("elementCount"))),
																				       new FieldExpression(0,
																							   new IdentifierExpression(0, Identifier.lookup("elementData")),
																							   Identifier.lookup("length"))))).
														      toArray())).
											push(new IfStatement
											     (0, 
											      new GreaterExpression(0, new IdentifierExpression(0, Identifier.lookup("increment")), new IntExpression(0)),
											      new ExpressionStatement(0, 
														      new MethodExpression(0, 
															   null, 
															   Identifier.lookup("grow"),
															   new ExpressionStack(1).
															   push(new IdentifierExpression(0, Identifier.lookup("increment"))).
															   toArray())
													),
											      null)
											     ).
											push(new ExpressionStatement
											     (0,
											      new MethodExpression(0, 
																				 new IdentifierExpression(0, Identifier.lookup("System")),
																				 Identifier.lookup("arraycopy"),
																				 new ExpressionStack(5).
																				 push(new IdentifierExpression(0, Identifier.lookup("values"))).
																				 push(new IntExpression(0)).
																				 push(new IdentifierExpression(0, Identifier.lookup("elementData"))).
																				 push(new IdentifierExpression(0, Identifier.lookup("elementCount"))).
																				 push(new FieldExpression(0,
																							      new IdentifierExpression(0, Identifier.lookup("values")),
																							      Identifier.lookup("length"))).
																				 toArray())
											      )
										       ).
											push(new ExpressionStatement
											     (0,
											      new AssignAddExpression(0, 
														      new IdentifierExpression(0, Identifier.lookup("elementCount")),
														      new FieldExpression(0, 
																	  new IdentifierExpression(0, Identifier.lookup("values")),
																	  Identifier.lookup("length")))
											      )
										       ).
											toArray()),
								  null)
							   ).
								   push(new ReturnStatement(0, new ThisExpression(0))).
								   toArray()))).

			 // Pushes the given number of empty slots on top of the stack
			 add(env,
			     new SourceField(env,
					     null,
					     null,
					     ACC_PUBLIC,
					     Type.tMethod(ourType,
							  new TypeStack(1).
							  push(Type.tType("I")).
							  toArray()),
					     Identifier.lookup("push"),
					     new IdentifierStack(1).
					     push(Identifier.lookup("emptyLocCount")).
					     toArray(),
					     new IdentifierStack(0).
					     toArray(),
					     new CompoundStatement(0,
								   new StatementStack(1).
								   push(new ReturnStatement
									(0, 
									 new MethodExpression(0, 
											      null, 
											      Identifier.lookup("push"), 
											      new ExpressionStack(1).
											      push(new NewArrayExpression(0, 
															  new IdentifierExpression(0, eName),
															  new ExpressionStack(1).
															  push(new IdentifierExpression(0, Identifier.lookup("emptyLocCount"))).
															  toArray())).
											      toArray())
									       )).
								   toArray())))
			;
    }

    /**
     * Invoked by the parser once the name bound in init is met; the class returned by expand
     * becomes the parse result.
     */
    public Object parse(Identifier id) throws IOException, SyntaxError {
	// Moves the scanner past the token that named this extension before the arguments are read.
	parser.scan();
	// Java evaluates arguments left to right, which fixes the source order: element type first,
	// then the push parameter name, then the preamble statement.
	return expand(parser.parseType(), 
		      parser.parseIdentifier(), 
		      parser.parseStatement());
    }
}

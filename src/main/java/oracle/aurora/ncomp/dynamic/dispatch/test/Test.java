/*
 * Registers handlers with the Paint, IsOdd and Delta dispatchers, then calls each one on small
 * syntax trees or plain strings and prints the results. The Paint handler for two Objects is
 * registered just before a million string calls, so the reported time covers that registration and
 * those calls.
 */
package oracle.aurora.ncomp.dynamic.dispatch.test;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.javac.StatementStack;
import oracle.aurora.ncomp.tree.AddExpression;
import oracle.aurora.ncomp.tree.AssignExpression;
import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.ExpressionStatement;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.MethodExpression;

class Test
{
	public static void main(String[] args)
	{
		Paint.add(new PaintExpressionExpression());
		Paint.add(new PaintExpressionStatement());
		Paint.add(new PaintSyntaxSyntax());

		// Builds the statement z = x + y, with every node at position 0.
		ExpressionStatement x =
			new ExpressionStatement(0,
				new AssignExpression(0,
					new IdentifierExpression(0,
						Identifier.lookup("z")),
					new AddExpression(0,
						new IdentifierExpression(0,
							Identifier.lookup("x")),
						new IdentifierExpression(0,
							Identifier.lookup("y")))));

		// Builds a call to foo with no receiver and an empty argument array.
		MethodExpression e =
			new MethodExpression(0,
				null,
				Identifier.lookup("foo"),
				new ExpressionStack(0).toArray());

		// Tries all four pairings of the two node kinds.
		Paint.apply(x, e);
		Paint.apply(e, x);
		Paint.apply(x, x);
		Paint.apply(e, e);

		long t0= 0;
		long t1= 0;

		t0 = System.currentTimeMillis();
		{
			Paint.add(new PaintObjectObject());
			for (int i= 0; i < 1000000; i++) {
				Paint.apply("foo", "bar");
			}
		}
		t1 = System.currentTimeMillis();
		System.out.println("a mill takes msecs: " + (t1-t0));

		IsOdd.add(new IsOddMethodExpression());
		IsOdd.add(new IsOddCompoundStatement());
		// A String argument is expected to throw here; the exception is swallowed so the remaining
		// checks still run.
		try {
			IsOdd.test("should throw");
		} catch (Exception x2) {
		} 

		System.out.println("-- (IsOdd.test(e)): " + IsOdd.test(e));
		// A compound statement holding one expression statement whose expression is null.
		System.out.println("-- (IsOdd.test(e)): " + IsOdd.test(new CompoundStatement(0, new StatementStack(1).push(new ExpressionStatement(0, null)).toArray())));

		Delta.add(new DeltaEnvironmentMethodExpressionint());
		Delta.add(new DeltaEnvironmentObjectint());
		Delta.add(new DeltaEnvironmentCompoundStatementint());
		// The first argument is passed as null in both calls.
		System.out.println("-- (Delta.test(str,2)): " + Delta.test(null, x, 2));
		System.out.println("-- (Delta.test(e,2)): " + Delta.test(null, e, 2));
	}
}

/*
 * Turns a constant pool into the C function init_constants(ctx). The function creates a table
 * sized to the pool, fills it with one string per entry at that entry's index, and stores the
 * table on ctx.
 */
package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.javac.IdentifierStack;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.javac.StatementStack;
import oracle.aurora.ncomp.javac.TypeStack;
import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.ExpressionStatement;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.MethodExpression;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.Syntax;

class CConstantPoolBuilder {
  
  // one MAKE_STRING(ctx, table, index, string, length) per pool entry
  private static Statement[] buildTableInitializer(CConstantPool constantPool) 
    { int n = constantPool.getItems().size();
      // copyInto throws ArrayStoreException if any pooled item is not a String.
      String[] table = new String[n];
      Statement fmls[] = new Statement[n];
      constantPool.getItems().copyInto(table);
      for (int idx=0; idx<n; idx++)
	{
	  Expression st = Syntax.make(table[idx]);
	  Expression i = Syntax.make(idx);
	  // The length is the Java char count, so pool ["foo", "ab"] yields MAKE_STRING(ctx, table, 0,
	  // "foo", 3) and MAKE_STRING(ctx, table, 1, "ab", 2).
	  Expression len = Syntax.make(table[idx].length());
	  fmls[idx] =
	    new ExpressionStatement( 0,
				     new MethodExpression
				     (0, null,
				      Identifier.lookup("MAKE_STRING"),
				      new ExpressionStack(5).
			              push(new IdentifierExpression(0, Identifier.lookup("ctx"))).
			              push(new IdentifierExpression(0, Identifier.lookup("table"))).
			              push(i).
			              push(st).
		                      push(len).
			              toArray()));
	}

      return fmls;
    }

  public static Syntax build(CConstantPool constantPool) 
    { 
      // This Environment is passed only to the SourceField built below.
      Environment env = new oracle.aurora.ncomp.java.Environment();

      Statement fmls[] = buildTableInitializer( constantPool );

      // The size passed to CREATE_CONSTANT_TABLE equals the number of MAKE_STRING statements; an
      // empty pool gives size 0 and an empty inner block.
      Expression ne = Syntax.make(fmls.length);
    
	// Body order is create, fill, store, so every MAKE_STRING writes into a table that has already
	// been created and is complete before it is stored.
	return
	   new SourceField
	    ( env, null,
	      "\n"
	      + "\ninit_constants(): \n"
	      + "\n  Create and initialize the constant table.  This table" 
	      + "\n  contains constant string objects shared by all files of the"
	      + "\n  translated unit.\n"
	      + "\n",
	      0,
	      Type.tMethod(Type.tType("V"),
			  new TypeStack(1).
			  push(Type.tType("Loracle/aurora/ncomp/tree/Context;")).
			  toArray()
			  ),
	      Identifier.lookup("init_constants"),
	      
	      new IdentifierStack(1).push(Identifier.lookup("ctx")).toArray(),
	      new IdentifierStack(0).toArray(),
	      new CompoundStatement
	      ( 
	       0,
	       new StatementStack(3)
	           .push(
			 new ExpressionStatement( 0,
				    new MethodExpression
				    ( 0, null,
				      Identifier.lookup("CREATE_CONSTANT_TABLE"),
				      new ExpressionStack(3).
				      push(new IdentifierExpression(0, Identifier.lookup("ctx"))).
				      push(ne).
				      push(new IdentifierExpression(0, Identifier.lookup("table"))).
				      toArray()
				      )
				    )
	       )
	       .push(new CompoundStatement(0, new StatementStack(1).
			      push(fmls).
			      toArray()))
	       .push(
		 new ExpressionStatement( 0,
				    new MethodExpression
				    ( 0, null,
				      Identifier.lookup("STORE_CONSTANT_TABLE"),
				      new ExpressionStack(2).
				      push(new IdentifierExpression(0, Identifier.lookup("ctx"))).
				      push(new IdentifierExpression(0, Identifier.lookup("table"))).
				      toArray()
				      )
				    )
		 )
	       .toArray())
	      );
    }
  /**
   * Prints the generated function for the command-line strings, with duplicates sharing the index
   * of their first occurrence.
   */
  static public void main(String argv[]) {
      CConstantPool cp = new CConstantPool();
      for (int i=0; i<argv.length; i++) {
	  cp.lookup( argv[i] );
      }
      System.out.println( Syntax.toString(build(cp)) );
  }
}

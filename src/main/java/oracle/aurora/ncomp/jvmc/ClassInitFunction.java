/*
 * Generates the per-class C initializer void <class>__init(jtc_context ctx) and its matching
 * prototype. The body first calls the virtual-table init function. Then, in one nested block, it
 * calls each method-table init function listed by the class's interface info. Finally it calls the
 * <class>_clinit function, and every call passes ctx. make() and prototype() derive the name
 * through the same helper, so the declaration and definition agree.
 */
package oracle.aurora.ncomp.jvmc;

import java.io.ByteArrayOutputStream;

import oracle.aurora.ncomp.java.BinaryClass;
import oracle.aurora.ncomp.java.ClassDeclaration;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.javac.IdentifierStack;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.javac.SourcePrintStream;
import oracle.aurora.ncomp.javac.StatementStack;
import oracle.aurora.ncomp.javac.TypeStack;
import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.ExpressionStatement;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.MethodExpression;
import oracle.aurora.ncomp.tree.Statement;

public
class ClassInitFunction
{
    /**
     * Turns each name returned for the class into a call statement fName(ctx), keeping the
     * returned order; an empty list yields an empty array and so an empty nested block.
     */
    private static
	Statement[]
	makeMethodTableInitFCallStmts(TranslatedClass tc)
	{
	    Identifier fNames[] =
		tc.getInterfaceInfo().getInitFunctionNames(tc.getPName());
	    int nf = fNames.length;
	    Statement calls[] = new Statement[nf];
	    int i;
	    for ( i = 0; i < nf; i++ )
		{
		    Identifier fName = fNames[i];
		    calls[i] =
			new ExpressionStatement
			(0,
			 new MethodExpression
			 (0, null, fName,
			  new ExpressionStack(1)
			  .push(new IdentifierExpression(0, Identifier.lookup("ctx")))
			  .toArray()));
		}
	    return calls;
	}

    /**
     * Appends "__init" to getPName() and converts the result with JavaName.toC; shared by make and
     * prototype.
     */
    private static
	Identifier
	makeName(TranslatedClass tc)
	{
	    return
		Identifier.lookup
		(JavaName.toC(tc.getPName()+"__init"));
	}
    
    public static
	FieldDefinition
	make(TranslatedClass tc, Environment env)
	{
	    Identifier cInitName =
		Identifier.lookup
		(JavaName.toC(tc.getPName()+"_clinit"));
	    Identifier initName = makeName(tc);
	    Identifier vtInitName = tc.getVirtualTableInitFuncName();
	    // The three statements below run in this order: virtual table init, the method table
	    // inits, then clinit.
	    Statement initFuncs[] = makeMethodTableInitFCallStmts(tc);
	    return
		new SourceField
		(env, null, null,
		 0,
		 Type.tMethod(Type.tType("V"),
				     new TypeStack(1)
				     .push(Type.tType("Loracle/aurora/ncomp/jvmc/jtc_context;"))
				     .toArray()), initName,
		 new IdentifierStack(1).push(Identifier.lookup("ctx")).toArray(),
		 new IdentifierStack(0).toArray(),
		 new CompoundStatement
		 (0,
		  new StatementStack(3)
		  .push
		  (new ExpressionStatement
		   (0,
		    new MethodExpression
		    (0, null, vtInitName,
		     new ExpressionStack(1)
		     .push
		     (new IdentifierExpression(0, Identifier.lookup("ctx")))
		     .toArray())))
		  .push
		  (new CompoundStatement
		   (0, new StatementStack(1).push(initFuncs).toArray()))
		  .push
		  (new ExpressionStatement
		   (0,
		    new MethodExpression
		    (0, null, cInitName,
		     new ExpressionStack(1)
		     .push
		     (new IdentifierExpression(0, Identifier.lookup("ctx")))
		     .toArray())))
		  .toArray()));
	}

    /**
     * Same name and signature as make() but with a null body, giving a declaration only.
     */
    public static
	FieldDefinition
	prototype(TranslatedClass tc, Environment env)
	{
	    Identifier initName = makeName(tc);
	    return
		new SourceField
		(env, null, null, 0, 
		 Type.tMethod(Type.tType("V"),
				     new TypeStack(1)
				     .push(Type.tType("Loracle/aurora/ncomp/jvmc/jtc_context;"))
				     .toArray()), initName,
		 new IdentifierStack(1).push(Identifier.lookup("ctx")).toArray(),
		 new IdentifierStack(0).toArray(),
		 null);
	}

    /**
     * Builds an empty binary class named test and prints its generated initializer to standard
     * output.
     */
    public static
	void
	main(String args[])
	{
	    ClassDeclaration cd =
		new ClassDeclaration(Identifier.lookup("test"));
	    BinaryClass bc =
		new BinaryClass
		(null, cd, 0, null, null, null);
	    TranslatedClass tc = new TranslatedClass(bc);
	    ByteArrayOutputStream fb = new ByteArrayOutputStream();
	    make(tc, new Environment())
		.print(new SourcePrintStream(fb));
	    System.out.println(fb.toString());
	}
}

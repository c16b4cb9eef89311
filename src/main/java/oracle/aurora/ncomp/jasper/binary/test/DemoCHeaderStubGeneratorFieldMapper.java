package oracle.aurora.ncomp.jasper.binary.test;

import oracle.aurora.ncomp.jasper.binary.BinaryFieldInspector;
import oracle.aurora.ncomp.java.BinaryField;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.javac.IdentifierStack;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.javac.StatementStack;
import oracle.aurora.ncomp.javac.TypeStack;
import oracle.aurora.ncomp.jvmc.JavaName;
import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.MethodExpression;
import oracle.aurora.ncomp.tree.ReturnStatement;
import oracle.aurora.ncomp.tree.Splicer;
import oracle.aurora.ncomp.tree.cpp.DefineMacro;

/**
 * Field inspector that appends, for each method of the inspected binary class, a preprocessor
 * macro definition to a shared splicer. Each macro wraps a no-argument call to a C stub function
 * whose name is built from a fixed prefix and the method name. Fields that are not methods are
 * ignored. The splicer is set in the constructor and env in init, and both must be set before run.
 */
class
DemoCHeaderStubGeneratorFieldMapper implements BinaryFieldInspector {
    public void setSplicer(Splicer s) { splicer = s; }
    public Splicer getSplicer() { return splicer; }
    private Splicer splicer = null;   
    Environment env;
    /**
     * For a method foo, this prefix P yields the handle type PHANDLE, the call target
     * JavaName.toC("P_foo") and the macro name JavaName.toCPP("P_foo").
     */
    String prefix = "JeyDebussy";
    DemoCHeaderStubGeneratorFieldMapper(Splicer splicer) {
	this.setSplicer(splicer);
    }
    public BinaryFieldInspector init(Environment e) {
	env = e;
	return this;
    }
   public void run(BinaryField f) {
      // Only methods are wrapped; variable fields add nothing to the header.
      if (f.isMethod() ) {
             /* Wrap each method in a CPP macro that returns the result
                of the matching C stub function.
	     */
             System.out.println("-- CPP-wrapping f: "+f);
             Identifier tClass = Identifier.lookup("" + prefix + "HANDLE");
             Identifier NaName = Identifier.lookup("" + JavaName.toC(""+prefix+"_"+f.getName()));
             Identifier NaCPPName = Identifier.lookup("" + JavaName.toCPP(""+prefix+"_"+f.getName()));
	     // The macro takes no arguments and its return type is the handle class. Its body returns
	     // a call to the C-named function, built with no receiver expression and no arguments.
	     SourceField m = new SourceField(
                           // Environment env:
			   env,
                           // Documentation  doc:
                           null,
                           // String description:
                           " macro wrapper for stub function "+NaName + "()",
			   // int            modifiers:
		           0,
			   // Type           type:
			   Type.tMethod(Type.tClass(tClass),
                                        new TypeStack(0).toArray()),
			   // Identifier     name:
		           NaCPPName,						
			   // Identifier[]   argNames:
			   new IdentifierStack(0).toArray(),
			   // Type[]         argTypes:
			   new IdentifierStack(0).toArray(),
                           // Statement body:
			    new CompoundStatement(
           	               0,
           		       //StatementStack statements:
           		       new StatementStack( 1 ).push(
           			    new ReturnStatement(
        				0,
					// Expression expr:
                                	new MethodExpression( 0,
                                	      //Expression       ref:
					      null,
                                	      //Identifier       method:
 					      NaName,
					      //ExpressionStack args:
       				              new ExpressionStack(0).toArray() ) ) ).toArray() ));
             // Macros are appended after the includes, in the order forEachField visits the
             // methods.
             getSplicer().add(new DefineMacro(m));
	  }
   }
}

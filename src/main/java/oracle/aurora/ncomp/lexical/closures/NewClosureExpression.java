/*
 * A new-instance expression for a closure that also holds the method body, the synthesized class
 * and the free-variable table found for it. In verbose printing it first emits a documentation
 * block listing the free variables and the body, then indents before the usual creation text.
 */
package oracle.aurora.ncomp.lexical.closures;

import java.util.Enumeration;
import java.util.Hashtable;

import oracle.aurora.ncomp.javac.SourceClass;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.javac.SourcePrintStream;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.NewInstanceExpression;
import oracle.aurora.ncomp.tree.Syntax;
import oracle.aurora.ncomp.tree.documentation.Documentation;

class NewClosureExpression extends NewInstanceExpression {
  Hashtable freeVariables;
  SourceField body;
  SourceClass classDefinition;

  public NewClosureExpression(int where, Expression right, SourceField body, SourceClass cDef, Expression[] arguments) {
    super(where, right, arguments);
    this.body = body;
    this.classDefinition = cDef;
  }
  
  /**
   * Used by NAMED_CLOSURE_Expression: the class and arguments start null until the walker rewrites
   * the signature.
   */
  public NewClosureExpression(int where, SourceField body, SourceClass cDef) {
    super(where, (Expression)null, null);
    this.body = body;
    this.classDefinition = cDef;
  }


  public void print(SourcePrintStream out) {
      
    if (out.isVerbose()) {
      // print body as Documentation in a normal way
      StringBuffer doc = new StringBuffer("free variables");
      if(freeVariables != null) {
	Enumeration vars = freeVariables.elements();
	while (vars.hasMoreElements()) {
	  doc.append("\n" + (FindFreeVariablesInfo) vars.nextElement());
	}
      }
      doc.append("\nbody");
      doc.append(Syntax.toString(body));
      (new Documentation(doc.toString())).print(out);
      // now we shall make an indent
      out.indent();

    }

    super.print(out);
  }
}

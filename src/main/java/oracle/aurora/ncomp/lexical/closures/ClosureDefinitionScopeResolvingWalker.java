/*
 * Walks a method body with ordinary lexical scope resolution, but at each NewClosureExpression
 * resolves the closure's free variables against the enclosing scope and then rewrites the closure
 * body. Free locals that a closure assigns are retyped as arrays and collected in sharedLvalues,
 * keyed by their declaring statement. Spawned child walkers share that one table, so nested scopes
 * all add to the map that ClosureNewTransformer passes to its second walker.
 */
package oracle.aurora.ncomp.lexical.closures;

import java.util.Enumeration;
import java.util.Hashtable;

import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.lexical.scope.LexicalScopeResolvingWalker;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.LocalField;
import oracle.aurora.ncomp.tree.Node;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.Syntax;
import oracle.aurora.ncomp.tree.VarDeclarationStatement;
import oracle.aurora.ncomp.tree.documentation.Documentation;

/** for closure semantics we do lexical walking as before, but are also on the lookout for
 *  new closure expressions, whose free variables get resolved and whose bodies get rewritten
 */
public class ClosureDefinitionScopeResolvingWalker extends LexicalScopeResolvingWalker {

  public LexicalScopeResolvingWalker spawn(Statement statement) {
    return new ClosureDefinitionScopeResolvingWalker(this, statement);
  }

  protected ClosureDefinitionScopeResolvingWalker(ClosureDefinitionScopeResolvingWalker ldr, Statement statement) {
    super(ldr, statement);
    // Sharing the parent's table lets entries found in nested scopes reach the root walker.
    sharedLvalues = ldr.sharedLvalues;
  }

  public ClosureDefinitionScopeResolvingWalker(Environment env, FieldDefinition source) {
    super(env, source);
    sharedLvalues = new Hashtable();
  }

  /**
   * Declaration statement to LocalField, for every local that some closure assigns.
   */
  Hashtable sharedLvalues;

  protected LocalField declare(Expression expr, VarDeclarationStatement stat) {
    Expression decl = declarator(expr, stat);
    if (decl != null && decl instanceof IdentifierExpression) {	//only look at simple types
      LocalField localField = makeLocalField(expr, ((IdentifierExpression)decl).getId());
      getCtx().declare(getEnv(), localField);
      // also remember the local declaration stat
      localField.setValue(stat);
      return localField;
    } else {
      return null;
    }
  }

  public Expression follow(Expression expr) {
    Expression tem = expr;

    // A closure expression is not handed to the superclass walk. The two steps below must run in
    // this order, because rewriting reads the isLocal flags that findVariableMeanings sets.
    if (tem != null && tem instanceof NewClosureExpression) {
      NewClosureExpression nce = (NewClosureExpression)tem;
      findVariableMeanings(nce);
      rewriteClosureBody(nce);
      return nce;
    } else {
      return (super.follow(expr));
    }
  }

  private void rememberLocalVarNeedsCloseOverRewrite(LocalField lf) {
    // The key is the declaring statement that declare stored as the local's value.
    lf.countWrite();
    Node thing = lf.getValue();
    sharedLvalues.put(thing, lf);
  }

  private void findVariableMeanings(NewClosureExpression nce) {
    Enumeration fvs = nce.freeVariables.elements();
    while (fvs.hasMoreElements()) {
      Object o = fvs.nextElement();
      if (o != null && o instanceof FindFreeVariablesInfo) {
	FindFreeVariablesInfo ffvi = (FindFreeVariablesInfo)o;
	Identifier id = ffvi.id;
	// An assigned local gets an array of its type, e.g. int becomes int[], matching the x[0] form
	// the rewriting walker gives it.
	LocalField lf = lookupLocal(id);
	if (lf != null) {		// a local field
	  ffvi.isLocal = true;
	  ffvi.type = lf.getType();
	  if (ffvi.isLvalue) {
	    ffvi.type = Type.tArray(ffvi.type);
	    rememberLocalVarNeedsCloseOverRewrite(lf);
	  }
	} else {
	  // Only the type is filled in here. isLocal stays false, so the rewriting walker makes the
	  // name a context field unless it starts in upper case.
	  FieldDefinition fd = lookupGlobal(id);
	  if (fd != null) {		// a global variable
	    ffvi.type = fd.getType();
	  }
	}
      }
    }
  }

  private void rewriteClosureBody(NewClosureExpression nce) {
    SourceField sf = nce.body;
    new ClosureRewritingWalker(getEnv(), sf, nce.freeVariables).rewrite(sf);
  }


  public String toString() {
    StringBuffer sb = new StringBuffer("variables to rewrite:");
    if (sharedLvalues != null) {
      Enumeration vars = sharedLvalues.elements();
      while (vars.hasMoreElements()) {	
	sb.append("\n" + vars.nextElement());
      }
    }
    return Syntax.toString(new Documentation(sb.toString()));
  }

}

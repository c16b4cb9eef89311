package oracle.aurora.ncomp.lexical.closures;

import java.util.Hashtable;

import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.lexical.scope.LexicalScopeResolvingWalker;
import oracle.aurora.ncomp.tree.AssignExpression;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.LocalField;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.VarDeclarationStatement;

/** For closure semantics scans source, identifying free variables.<P>
  *
  * An identifier is recorded as a possibly free variable if it cannot
  * be resolved as a global. The usage table maps each such identifier
  * to its FindFreeVariablesInfo.
  */
public class FindFreeVariables extends LexicalScopeResolvingWalker {

  public LexicalScopeResolvingWalker spawn(Statement statement) {
    return new FindFreeVariables(this, statement);
  }

  protected FindFreeVariables(FindFreeVariables ldr, Statement statement) {
    super(ldr, statement);
    usage = ldr.usage;
  }

  public FindFreeVariables(Environment env, FieldDefinition source) {
    super(env, source);
    usage = new Hashtable(10);
  }

  public Hashtable freeVariableTable() {
    return (usage);
  }

  Hashtable usage;

  protected LocalField declare(Expression expr, VarDeclarationStatement stat) {
    Expression decl = declarator(expr, stat);
    if (decl != null && decl instanceof IdentifierExpression) {	//only look at simple types
      LocalField localField = makeLocalField(expr, ((IdentifierExpression)decl).getId());
      getCtx().declare(getEnv(), localField);
      return localField;
    } else {
      return null;
    }
  }

  public Expression follow(Expression expr) {
    Expression tem = expr;

    if (tem != null && tem instanceof AssignExpression) {
      AssignExpression ae = (AssignExpression)expr;
      Expression left = ae.getLeft();
      if (left != null && left instanceof IdentifierExpression) {

	// Could be a local variable too; variables that are classes
	// (starting with upper case char) are weeded out later.
	Identifier name = ((IdentifierExpression)left).getId();
	
	// Only names that do not resolve as globals are recorded; locals are recorded too and sorted
	// out later by lookupLocal.
	if (lookupGlobal(name) == null) { // got a possiblity for a free and assigned variable
	  foundLvalue(name);
	}

	// now also check right hand side for free variables.
      	follow(ae.getRight());

	return ae;
      } else {
      	// Other assignment targets such as array elements or fields are walked normally, recording
      	// their names as rvalues.
      	ae.traverse(this);   // continue on... 
	return ae;
      }
      
    } else if (tem != null && tem instanceof IdentifierExpression) {

      IdentifierExpression ie = (IdentifierExpression)tem;
      Identifier name = ie.getId();

      // Could be a local variable too; variables that are classes
      // (starting with upper case char) are weeded out later.
      
      if (lookupGlobal(name) == null) { // got a possiblity for a free (rvalue) variable
      	foundRvalue(name);
      }
      return ie;

    } else {

      return (super.follow(expr));

    }
  }

  private void foundLvalue(Identifier name) {
    System.out.println("-- got free lvalue id: " + name);
    foundUsage(name, true);
  }

  private void foundRvalue(Identifier name) {
    System.out.println("-- got free rvalue id: " + name);
    foundUsage(name, false);
  }

  private void foundUsage(Identifier name, boolean isLvalue) {
    Object o = usage.get(name);
    if (o != null && o instanceof FindFreeVariablesInfo) {
	FindFreeVariablesInfo info = (FindFreeVariablesInfo)o;
	info.count++;
	// Any assignment marks the name as an lvalue, whatever uses follow it.
	info.isLvalue = info.isLvalue || isLvalue;
    } else {
	// A first use starts the count at 1.
	usage.put(name, new FindFreeVariablesInfo(name, isLvalue));
    }
  }
}

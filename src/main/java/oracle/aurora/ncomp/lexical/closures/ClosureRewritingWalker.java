/*
 * Rewrites one closure body in place, using the closure's free-variable table. A free local that
 * the closure assigns becomes element zero of an array of the same name. A free non-local starting
 * in lower case becomes a field of a variable named context, and field accesses with no target or
 * a this target also go to context. rewrite declares the body's parameters first, and spawned
 * child walkers share the same table.
 */
package oracle.aurora.ncomp.lexical.closures;

import java.util.Enumeration;
import java.util.Hashtable;

import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.lexical.scope.LexicalScopeResolvingWalker;
import oracle.aurora.ncomp.tree.ArrayAccessExpression;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.FieldExpression;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.IntExpression;
import oracle.aurora.ncomp.tree.LocalField;
import oracle.aurora.ncomp.tree.MethodExpression;
import oracle.aurora.ncomp.tree.Node;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.ThisExpression;
import oracle.aurora.ncomp.tree.UnaryExpression;
import oracle.aurora.ncomp.tree.VarDeclarationStatement;

/** rewrites the body of a closure so that its free variables refer either to
 *  shared single element arrays or to fields of the context
 */
public class ClosureRewritingWalker extends LexicalScopeResolvingWalker {

  public LexicalScopeResolvingWalker spawn(Statement statement) {
    return new ClosureRewritingWalker(this, statement);
  }

  protected ClosureRewritingWalker(ClosureRewritingWalker ldr, Statement statement) {
    super(ldr, statement);
    usage = ldr.usage;
  }

  public ClosureRewritingWalker(Environment env, FieldDefinition source, Hashtable hashtable) {
    super(env, source);
    usage = hashtable;
  }

  /**
   * Identifier-to-FindFreeVariablesInfo table of the closure being rewritten. It is only read
   * here.
   */
  Hashtable usage;

  public FieldDefinition rewrite(FieldDefinition f) {
    FieldDefinition tem = f;
    Statement target;
    if (tem != null && tem instanceof SourceField) {
      SourceField sf = (SourceField)tem;
      Node value = f.getValue();
      if (value != null && value instanceof Statement) {
	target = (Statement) value;
	// Declaring the parameters first makes lookupLocal find them, so a parameter that shadows a
	// free name is left alone.
	Enumeration argsEnum = sf.getArgs().elements();
	while (argsEnum.hasMoreElements()) {
	  LocalField arg = (LocalField)argsEnum.nextElement();
	  getCtx().declare(getEnv(), arg);
	}
	follow(target);
      }
    }
    return f;
  }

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

  private Expression closeOver(Identifier name) {
    System.out.println("-- got name to close over: " + name);
    // Builds name[0]. For example, a captured n assigned in the closure is read and written as
    // n[0], matching the array type given to it by the definition walker.
    return new ArrayAccessExpression(0,
  		      new IdentifierExpression(0, name),
  		      new IntExpression(0));
  }

  private Expression asContextFieldExpression(Identifier name) {
    System.out.println("-- got name as field: " + name);
    return new FieldExpression(0,
			  new IdentifierExpression(0, Identifier.lookup("context")),
			  name);
  }

  private FindFreeVariablesInfo lookupInfo(Identifier name) {
    FindFreeVariablesInfo info = (FindFreeVariablesInfo)usage.get(name);
    return info;
  }

  private Expression maybeTransform(IdentifierExpression ie, FindFreeVariablesInfo info) {
    if (info.isLocal) {
      if (info.isLvalue) {
	return closeOver(ie.getId());
      } else {
	return ie;
      }
    } else {	    
      Identifier id = ie.getId();
      System.out.println("-- id: " + id);
      // Upper-case names are kept on the guess that they are classes. For example, Math stays as
      // written while total becomes context.total.
      if (Character.isUpperCase(id.toString().charAt(0))) {
	return ie;		// probably a class name?
      } else {
	return asContextFieldExpression(id);
      }
    }
  }

  public Expression follow(Expression expr) {
    Expression tem = expr;

    if (tem != null && tem instanceof IdentifierExpression) {
      
      IdentifierExpression ie = (IdentifierExpression)tem;
      Identifier name = ie.getId();
      LocalField lvalue = lookupLocal(name);
      FindFreeVariablesInfo info = lookupInfo(name);
      // Transforms only names that are absent from the body's own scope and present in the table.
      // A local declared inside the body with the same name shadows the free one.
      if (lvalue == null && info != null) {
      	System.out.println("-- got free name: " + name);
      	return maybeTransform(ie, info);
      } else {
      	return ie;
      }

    } else if (tem != null && tem instanceof MethodExpression) {

      // a missing target object stands for the context
      UnaryExpression me = (MethodExpression)tem;
      Expression meRight = me.getRight();
      if (meRight == null) {
        meRight = new IdentifierExpression(0, Identifier.lookup("context"));
      }
      // Detaching a simple-name or field target during the walk keeps it from being rewritten, and
      // it is restored afterwards. As a result, a call with no target ends up targeting context,
      // and list.add keeps list as written.
      if (meRight instanceof IdentifierExpression || meRight instanceof FieldExpression) {
        // walk the method expression without its target, then put the target back
        me.setRight(null);
        Expression rv = super.follow(expr);
        me.setRight(meRight);
        return rv;
      } else {
         me.setRight(meRight);
         return super.follow(expr);
      }	
    } else if (tem != null && tem instanceof FieldExpression) {

    FieldExpression fe = (FieldExpression)tem;
    System.out.println("-- fe: " + fe);
    // if the target is null then assume this!
    if (fe.getRight() == null) {
      return asContextFieldExpression(fe.getId());
    }

    Expression right = fe.getRight();
    // A missing or this target both yield context.name, so this.x inside the closure becomes
    // context.x.
    if (right != null && right instanceof ThisExpression) { 
      ThisExpression te = (ThisExpression)right;
      return asContextFieldExpression(fe.getId());
    }
    return (super.follow(expr));
    } else {
      return (super.follow(expr));
    }
  }

}

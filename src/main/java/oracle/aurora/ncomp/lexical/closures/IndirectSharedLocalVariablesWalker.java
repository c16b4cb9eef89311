/*
 * Rewrites a method body so that locals shared with closures live in one-element arrays, and
 * completes each closure creation site. A declaration found in the shared table marks its
 * LocalField by storing the declaration as the field's value. needsIndirection treats any local
 * with a non-null value as shared, and follow turns each use `x` into `x[0]`. When a
 * NewClosureExpression is reached, its arguments and its synthesized class are completed from the
 * free-variable table gathered at parse time.
 */
package oracle.aurora.ncomp.lexical.closures;

import java.util.Enumeration;
import java.util.Hashtable;

import oracle.aurora.ncomp.java.ClassDefinition;
import oracle.aurora.ncomp.java.Constants;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.javac.IdentifierStack;
import oracle.aurora.ncomp.javac.SourceClass;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.javac.StatementStack;
import oracle.aurora.ncomp.javac.TypeStack;
import oracle.aurora.ncomp.lexical.scope.LexicalScopeResolvingWalker;
import oracle.aurora.ncomp.tree.ArrayAccessExpression;
import oracle.aurora.ncomp.tree.ArrayExpression;
import oracle.aurora.ncomp.tree.AssignExpression;
import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.ExpressionStatement;
import oracle.aurora.ncomp.tree.FieldExpression;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.IntExpression;
import oracle.aurora.ncomp.tree.LocalField;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.ThisExpression;
import oracle.aurora.ncomp.tree.VarDeclarationStatement;

public 
class IndirectSharedLocalVariablesWalker extends LexicalScopeResolvingWalker {
  
  /**
   * Declarations of shared locals, keyed by VarDeclarationStatement; only whether a lookup gives
   * non-null matters, and spawned walkers share this same instance.
   */
  Hashtable sharedLvalues;

  public
  LexicalScopeResolvingWalker spawn(Statement stack) {
    return new IndirectSharedLocalVariablesWalker(this, stack);
  }
  
  protected
  IndirectSharedLocalVariablesWalker(
    IndirectSharedLocalVariablesWalker parent,
    Statement sp)
  {
    super(parent, sp);
    this.sharedLvalues = parent.sharedLvalues;
  }
  
  public 
  IndirectSharedLocalVariablesWalker(
    Environment env, 
    FieldDefinition field,
    Hashtable sharedLvalues)
  {
    super(env, field);
    
    this.sharedLvalues = sharedLvalues;
  }
  
  /**
   * Declares the local and marks it if its declaration is in the shared table, then rewrites the
   * initializer when its target is a shared local. A declarator that is not a plain identifier
   * declares nothing and returns null, but the initializer is still examined.
   */
  protected
  LocalField declare(Expression type,
		     VarDeclarationStatement var) {
    LocalField local = null;
    Expression name = declarator(type, var);
    if ((name != null) && (name instanceof IdentifierExpression)) {
      local = makeLocalField(type, ((IdentifierExpression)name).getId());
      getCtx().declare(getEnv(), local);
      if (sharedLvalues.get(var)!=null)
	local.setValue(var);
    }
    
    Expression init = var.getExpr();
    if (init!=null && (init instanceof AssignExpression)) {
      AssignExpression as = (AssignExpression)init;
      Expression lhs = as.getLeft();
      if (lhs!=null && (lhs instanceof IdentifierExpression)) {
        IdentifierExpression id = (IdentifierExpression)lhs;
        // Example: a shared x declared as `x = 5` becomes x with an empty (null) index assigned
        // the one-element array {5}, so later uses rewritten to x[0] read and write that single
        // slot.
        if (needsIndirection(id)) {
          Identifier name2 = id.getId();
          System.out.println("-- got name varDecl with init : "  + name2);   
          var.setExpr(new AssignExpression
          (0,
           new ArrayAccessExpression(0, new IdentifierExpression(0, name2) 
                                     ,null),
           new ArrayExpression(0, new ExpressionStack(1).push(as.getRight()).toArray())
           ));
        }
      }
    } else { 
      // No initializing assignment; a bare shared name gets the same empty-index array form.
      Expression expr = var.getExpr();
      if (expr != null && (expr instanceof IdentifierExpression)) {
        IdentifierExpression id = (IdentifierExpression)expr;
	if (needsIndirection(id)) {
	  Identifier name2 = id.getIdentidier();
	  System.out.println("-- got name varDecl: "  + name2);   
          var.setExpr(new 
            ArrayAccessExpression(0, new IdentifierExpression(0, name2) 
                                  ,null));
        }
      }
    }
    return local;
  }

  /**
   * Declarations do not go through the superclass walk. Only the right side of an initializing
   * assignment is followed, so shared names used there become x[0], while the declared name on the
   * left is left for declare.
   */
  public
  Statement follow(Statement sp) {
    if (sp!=null && (sp instanceof VarDeclarationStatement)) {
      VarDeclarationStatement v = (VarDeclarationStatement)sp;
      Expression init = v.getExpr();
      if (init!=null && (init instanceof AssignExpression)) {
        AssignExpression as = (AssignExpression)init;
	Expression rhs = as.getRight();
	as.setRight(follow(rhs));
      }
      return v;
    }
    return super.follow(sp);
  }
  
  /**
   * True only for a name that resolves to a local whose value declare set; unresolved names and
   * unmarked locals give false.
   */
  private
  boolean needsIndirection(IdentifierExpression id) {
    FieldDefinition f = lookupLocal(id.getId());
    return f!=null && f.getValue()!=null;
  }
  
  /**
   * Builds `name[0]`, the access form for a shared local held in a one-element array.
   */
  private
  Expression indirectVariableUse(IdentifierExpression id) {
    Identifier name = id.getIdentidier();
    return new ArrayAccessExpression(0, 
      new IdentifierExpression(0, name), new IntExpression(0));
  }

  /**
   * Identifiers return at once, rewritten or not. A closure creation is completed and returned
   * without descending into its body.
   */
  public
  Expression follow(Expression sp) {
    if (sp!=null && (sp instanceof IdentifierExpression)) {
      IdentifierExpression id = (IdentifierExpression)sp;
      if (needsIndirection(id)) {
	return indirectVariableUse(id);
      } else {
        return id;
      }
    }

    if (sp!=null && (sp instanceof NewClosureExpression)) {
      NewClosureExpression cl = (NewClosureExpression)sp;
      // First, rewrite the signature 
      rewriteClosureNewSignature(cl);
      // Add the free variable fields
      addClosureFields(cl);
      return cl;
    }

    return super.follow(sp);
  }
  
  /**
   * Arguments become `this` followed by each local free variable, in the Hashtable's enumeration
   * order, and the instantiated class becomes the closure class's simple name. addClosureFields
   * enumerates the same table for the constructor parameters, so the table must not change between
   * the two calls. Example: local free variables a and b give (this, a, b).
   */
  private
  void rewriteClosureNewSignature(NewClosureExpression cl) {
    Hashtable fv = cl.freeVariables;
    Enumeration vars = fv.elements();
    ExpressionStack args = new ExpressionStack(fv.size());
    args.push(new ThisExpression(0));
    while (vars.hasMoreElements()) {
      Object o = vars.nextElement();
      if (o!=null && (o instanceof FindFreeVariablesInfo)) {
	FindFreeVariablesInfo var = (FindFreeVariablesInfo)o;
	if (var.isLocal) {
	  args.push(new IdentifierExpression(0, var.id));
	}
      }
    }
    
    cl.setArgs(args.toArray());
    cl.setRight(new IdentifierExpression(0, cl.classDefinition.getName().getName()));
  }
  
  /**
   * Adds a `context` field typed as the class enclosing the walked method, plus one field per
   * local free variable. It also adds a constructor taking context and then those variables,
   * assigning each to the same-named field; `this` from rewriteClosureNewSignature fills context.
   */
  private
  void addClosureFields(NewClosureExpression cl) {
     Environment env = getEnv();
     SourceField sfield = cl.body;
     SourceClass sclass = cl.classDefinition;
     sclass.getName().getName();
     ClassDefinition cdef = getCtx().getField().getClassDefinition();

     Hashtable fv = cl.freeVariables;
     Enumeration vars = fv.elements();
     IdentifierStack args  = new IdentifierStack(fv.size());
     TypeStack types = new TypeStack(fv.size());
     StatementStack init = new StatementStack(fv.size());
     
     // Parallel stacks: position i of args, types and init describe the same constructor
     // parameter.
     args.push(Identifier.lookup("context"));
     types.push( cdef.getType() );
     init.push(new ExpressionStatement(0, 
       new AssignExpression(0, 
         new FieldExpression(0, new ThisExpression(0), 
	   Identifier.lookup("context")), 
         new IdentifierExpression(0,
	   Identifier.lookup("context") ))));
     // make  field "context"
     {	
       SourceField qf = new SourceField(
          0, null, null, 
          0, cdef.getType(), 
          Identifier.lookup("context"),
          null, null, null);
       sclass.add(env, qf);
     }     

     // Free variables that are not local get no field, parameter or assignment.
     while (vars.hasMoreElements()) {
      Object o = vars.nextElement();
      if (o!=null && (o instanceof FindFreeVariablesInfo)) {
        FindFreeVariablesInfo var = (FindFreeVariablesInfo)o;
	if (var.isLocal) {
          args.push(var.id);
          types.push(var.type);
          init.push(new ExpressionStatement(0,
            new AssignExpression(0, 
              new FieldExpression(0, new ThisExpression(0), var.id), 
	      new IdentifierExpression(0, var.id) 
          ) )  );
          // make  a field 
          {	
            SourceField qf = new SourceField(
              0, null, null, 
	      0,
	      var.type,
              var.id,
              null, null, null);
            sclass.add(env, qf);
          }	  
	}
      }
     }
     
     // Now add the constructor 
     {
       // Constructor named Constants.idInit, with a void method type over the collected parameter
       // types and a body made of the collected assignments.
       SourceField method = new SourceField(
          env, null, null,
          0, 
	  Type.tMethod(
	     Type.tVoid,
	     new TypeStack(1).push(types.toArray()).toArray()
	  ), 
          Constants.idInit, 
	  new IdentifierStack(1).push(args.toArray()).toArray(), 
	  new IdentifierStack(0).toArray(), 
	  new CompoundStatement(0, 
	    new StatementStack(1).push(init.toArray()).toArray()
	  )
       );
       sclass.add(env, method);
     }
  }
  
}

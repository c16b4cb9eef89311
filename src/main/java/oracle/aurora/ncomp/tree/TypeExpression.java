package oracle.aurora.ncomp.tree;

import java.util.Hashtable;

import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.SourcePrintStream;

public
class TypeExpression extends Expression {

  //------------------------------------------------------------------------

  public TypeExpression (int where, Type type) {
    // 147: type expression operator code
    super (147, where, type);
  }
  
  //------------------------------------------------------------------------

  // Return the class we represent.
  public Type toType (Environment env, Context ctx) {
    return type;
  }

  // Check expressions appearing to the left of "."
  public long checkValue (Environment env, Context ctx, long vsInitialized,
			  Hashtable exp)
  {
    env.error (where, "invalid.term");
    type = Type.tError;
    return vsInitialized;
  }

  //------------------------------------------------------------------------

  // print the type
  public void print (SourcePrintStream out) {
    out.print (type.toString());
  }

  //------------------------------------------------------------------------

  // constructor is a re-write.  It returns the new expr.
  public Expression constructor() {
    return makeConstructorCall (IntExpression.zero, type.constructor());
  }

  //------------------------------------------------------------------------
}

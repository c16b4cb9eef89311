/*
 * Maps a type expression to a representative value expression of that type. Each primitive type
 * gets a shared constant, and any other type gets an ObjectExpression holding the type expression
 * itself.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.tree.BooleanExpression;
import oracle.aurora.ncomp.tree.ByteExpression;
import oracle.aurora.ncomp.tree.CharExpression;
import oracle.aurora.ncomp.tree.DoubleExpression;
import oracle.aurora.ncomp.tree.FloatExpression;
import oracle.aurora.ncomp.tree.IntExpression;
import oracle.aurora.ncomp.tree.LongExpression;
import oracle.aurora.ncomp.tree.ObjectExpression;
import oracle.aurora.ncomp.tree.ShortExpression;
import oracle.aurora.ncomp.tree.TypeExpression;

/************************************************************/
//
//  Dummy objects for primitive java types
//
/************************************************************/
class 
TypeDesignator {

  static
  Object
  get(TypeExpression te) {
    // The type code of the converted Type picks the case; for example, an int type expression
    // yields the shared IntExpression.zero.
    Type t = te.toType(null, null);
    switch(t.getTypeCode()) {
    // Boolean is represented by its true constant and every other primitive by its zero constant,
    // so callers receive shared instances.
    case 0:    return BooleanExpression.trueValue;  // boolean
    case 1:    return ByteExpression.zero;          // byte
    case 2:    return CharExpression.zero;          // char
    case 3:    return ShortExpression.zero;         // short
    case 4:    return IntExpression.zero;           // int
    case 5:    return LongExpression.zero;          // long
    case 6:    return FloatExpression.zero;         // float
    case 7:    return DoubleExpression.zero;        // double
    default:
        // Any other type code keeps both the resolved Type and the original type expression in a
        // new ObjectExpression.
        return new ObjectExpression(0, t, te);
    }
  }

}

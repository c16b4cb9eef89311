/*
 * Registers the ten cast rules with Cast. One is a fallback for any designator and value, seven
 * convert an int constant to byte, short, char, int, float, long or double, and two convert long
 * or double constants to int.
 */
package oracle.aurora.java.eval;

/**
 *  CastMethods: class for (statically) initializing cast dispatch
 */

class CastMethods {
  static void init()
  {
    Cast.add(new CastEvalWalkerObjectExpression());
    Cast.add(new CastEvalWalkerByteExpressionIntegerExpression());
    Cast.add(new CastEvalWalkerShortExpressionIntegerExpression());
    Cast.add(new CastEvalWalkerCharExpressionIntegerExpression());
    Cast.add(new CastEvalWalkerIntExpressionIntegerExpression());
    Cast.add(new CastEvalWalkerFloatExpressionIntegerExpression());
    Cast.add(new CastEvalWalkerLongExpressionIntegerExpression());
    Cast.add(new CastEvalWalkerDoubleExpressionIntegerExpression());
    Cast.add(new CastEvalWalkerIntegerExpressionLongExpression());
    Cast.add(new CastEvalWalkerIntegerExpressionDoubleExpression());
  }
}

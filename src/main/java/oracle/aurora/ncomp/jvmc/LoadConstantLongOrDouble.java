/*
 * Handles constant-pool loads of long and double values. It reuses LoadConstant's index reading
 * and type push, but changes special-value detection and code emission. Doubles that C cannot
 * write as literals are flagged in eval_detectConstants and later named in translateDoubleValue.
 * Longs are emitted as a void call that writes into the stack temporary. Doubles are emitted as an
 * assigned call taking the value and its bit pattern split into two 32-bit words.
 */
package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.runtime.JTCRuntime;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.c.CDoubleExpression;

class LoadConstantLongOrDouble extends LoadConstant {

  LoadConstantLongOrDouble (int op, int length, String pushType, String name) {
    super(op, length, pushType, name); }


  /**
   * Cache any values that will have to go in local variables
   * using the constant pool.
   * */

  protected void eval_detectConstants (DataFlowWalker flow) {
    InstructionFlow iflow= flow.getFlow();
    LocalCVariables temps= iflow.getTemps();
    Object value= Utilities.getConstant (iflow, index);
    // Flags the same infinity, NaN and negative-zero cases as the float version; negative zero
    // needs the bit test because -0.0d == 0.0d is true.
    if (value instanceof Double) {
      double doubleValue= ((Double)value).doubleValue();
      if (doubleValue==Double.POSITIVE_INFINITY) {
	temps.needDoublePositiveInfinity (true); }
      else if (doubleValue==Double.NEGATIVE_INFINITY) {
	temps.needDoubleNegativeInfinity (true); }
      else if (Double.isNaN(doubleValue)) {
	temps.needDoubleNAN (true); }
      else if (Double.doubleToLongBits (doubleValue)==
	       Double.doubleToLongBits (-0.0d)) {
	temps.needDoubleNegativeZero (true); }}
    return; }
  
  
  /**
   * Inflate the code for this isntruction into the jtc compatible
   * intermediate language.
   * 
   * */

  public void inflate (CodeGenerator g) {
    Object value= Utilities.getConstant (g.getFlow(), index);
    Expression[] args= null;
    Identifier functionName= null;

    if (value instanceof Long) {

      /**
       * Special case with long values.
       * */

      functionName= RuntimeNames.makeConstLong;
      long longValue= ((Long)value).longValue();
      // The 64-bit value is passed as two ints, high word first: 0x0000000100000002L yields 1 then
      // 2. Each goes through makeIntConstant, so an Integer.MIN_VALUE half still becomes valid C.
      int lower= (int)(longValue >> 32);
      int upper= (int)(longValue & 0xffffffff);
      ExpressionStack stack= new ExpressionStack(2);
      stack.push (makeIntConstant (lower));
      stack.push (makeIntConstant (upper));
      // The destination temporary goes last, as a third argument, since this call returns nothing.
      stack.push (g.makeArgument
        (out.lvalueTempLocName (this, in.height(), g.getFlow())));
      g.inflateVoidCallStatement (functionName, stack.toArray()); }

    else {

      args= new Expression[] { null, null, null };
      if (value instanceof Double) {
        double doubleValue= ((Double)value).doubleValue();
        functionName= RuntimeNames.makeConstDouble;
        Expression arg1= translateDoubleValue (doubleValue, g);
        long longRep= Double.doubleToLongBits (doubleValue);
        // Same word order as for longs, high 32 bits of the IEEE pattern then the low 32; 1.0d
        // gives 1072693248 and 0.
        Expression arg2= makeIntConstant ((int)(longRep >>> 32));
        Expression arg3= makeIntConstant ((int)(longRep & 0xffffffff));
        args[0]= arg1;
        args[1]= arg2;
        args[2]= arg3; }
      else {
        // All three argument slots stay null.
        functionName= JTCRuntime.makeError ("CONST_BAD_"+value.getClass()); }
      g.inflateInstruction (out.lvalueTempLocName (this, in.height(), g.getFlow()),
                            functionName, args); }
    return; }

  public Expression translateDoubleValue (double value, CodeGenerator g) {
    if (value == Double.POSITIVE_INFINITY) {
      return g.makeArgument ("JTC_DOUBLE_POSITIVE_INFINITY"); }
    if (value == Double.NEGATIVE_INFINITY) {
      return g.makeArgument ("JTC_DOUBLE_NEGATIVE_INFINITY"); }
    if (Double.isNaN(value)) {
      return g.makeArgument ("JTC_DOUBLE_NAN"); }
    if (Double.doubleToLongBits(value) ==
        Double.doubleToLongBits (-0.0d)) {
      return g.makeArgument ("JTC_DOUBLE_NEGATIVE_ZERO"); }
    return new CDoubleExpression (0, value); }
      

  private void test () {
    long l= (long)0;
    l= 1625165l;
    l= 2147483647l;
    l= -2147483648l;
    l= Long.MAX_VALUE;
    l= Long.MIN_VALUE;
    l= Long.MAX_VALUE;
    l= Long.MIN_VALUE;

    double d= 0;
    d= 1254658696.8324373d;
    System.out.println ("-- d: "+d);
    return; }
  }

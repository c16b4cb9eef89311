/*
 * Translates constant-pool load bytecodes. extract reads the pool index, and eval pushes the
 * constant's type and flags special float values that the method's temporaries must provide.
 * inflate emits a runtime call that builds the constant into the stack temporary. Strings go
 * through constString with a translator index and a short printable preview, integers through
 * constInt, floats through constFloat, and any other type through an error name.
 */
package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.runtime.JTCRuntime;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.Syntax;

class LoadConstant extends Instruction {

  /**
   * The index into the constant pool for the value
   * */

  int index;

  LoadConstant (int op, int length, String pushType, String name) {
    super();
    opcode= new Opcode (op, name,
			OpcodeSignature.make(0, pushType), length);
    return; }

  Instruction extract (ByteCode bci) {
    super.extract (bci);
    // Length 1 leaves index at its default of zero; length 2 reads an unsigned byte, and length 3
    // an unsigned 16-bit index.
    switch (opcode.getLength ()) {
    case 1:
      break;
    case 2:
      index= bci.ub1();
      break;
    case 3:
      index= bci.ub2();
      break;
    default:
      Utilities.error("bad LoadConstant instruction argument");
      break; }
    return this; }

  FlowState eval (DataFlowWalker flow) {
    super.eval (flow);
    out.push (Utilities.getConstantType (flow.getFlow(), index));
    eval_detectConstants (flow);
    return out; }

  /**
   * Cache any values that will have to go in local variables
   * using the constant pool.
   * */

  protected void eval_detectConstants (DataFlowWalker flow) {
    InstructionFlow iflow= flow.getFlow();
    LocalCVariables temps= iflow.getTemps();
    Object value= Utilities.getConstant (iflow, index);
    // Only the four float values with no plain C literal are flagged. Negative zero is matched by
    // its bits because -0.0f == 0.0f is true.
    if (value instanceof Float) {
      float floatValue= ((Float)value).floatValue();
      if (floatValue==Float.POSITIVE_INFINITY) {
	temps.needFloatPositiveInfinity (true); }
      else if (floatValue==Float.NEGATIVE_INFINITY) {
	temps.needFloatNegativeInfinity (true); }
      else if (Float.isNaN(floatValue)) {
	temps.needFloatNAN (true); }
      else if (Float.floatToIntBits (floatValue)==
	       Float.floatToIntBits (-0.0f)) {
	temps.needFloatNegativeZero (true); }}
    return; }
  
  public String toString () {
    return
      super.toString()+" "+
	opcode.getPushValue()+" "+index; }

  public void mockC (InstructionFlow flow) {
    mockC_emitLabel ();
    System.out.print ("\n    "+out.lvalueTempLocName (this, in.height(), flow)+" = "+
		     out.value (in.height())+"("+
		      Utilities.getConstant (flow, index)+");");

    return; }

  /**
   * Inflate the code for this isntruction into the method
   * body representation.
   * 
   * */

  public void inflate (CodeGenerator g) {
    InstructionFlow flow= g.getFlow();
    Object value= Utilities.getConstant (flow, index);
    Expression[] args= null;

    /**
     * Look for the use of strings here
     * */

    if (value instanceof String) {
      String string= (String)value;
      Identifier functionName= RuntimeNames.constString;
      flow.getTemps().needCpoolAccessCache (true);
      // The runtime call receives i from the translator rather than the pool index itself.
      int i= flow.getTranslator().getConstantIndex (string, index);
      // The preview holds at most 30 characters and stops before the first one outside space to
      // tilde, so "ab\ncd" becomes "ab..."; the suffix is added even when nothing was cut.
      int limit= 30;
      if (string.length() < limit) {
        limit= string.length(); }
      for (int ci=0; ci<limit; ci++) {
        char c= string.charAt(ci);
        if ((c >= ' ') && (c <= '~')) {
          /* ASCII */ }
        else {
          limit= ci;
          break; }}
      string= string.substring(0, limit)+"...";
      Expression[] sargs= new Expression[] { Syntax.make (i), Syntax.make (string) };
      g.inflateInstruction (out.lvalueTempLocName (this, in.height(), g.getFlow()),
                            functionName, sargs);
      return; }

    Identifier functionName= null;
    if (value instanceof Integer) {
      functionName= RuntimeNames.constInt;
      Expression arg= makeIntConstant (((Integer)value).intValue());
      args= new Expression[] { arg }; }
    else if (value instanceof Float) {
      float floatValue= ((Float)value).floatValue();
      functionName= RuntimeNames.constFloat;
      Expression arg1= translateFloatValue (floatValue, g);
      // The raw bit pattern travels with the value; for example, 1.0f adds 1065353216.
      Expression arg2= makeIntConstant (Float.floatToIntBits (floatValue));
      args= new Expression[] { arg1, arg2 }; }
    else {
      // args stays null here, so the error name is inflated without arguments.
      functionName= JTCRuntime.makeError ("CONST_BAD_"+value.getClass()); }

    g.inflateInstruction (out.lvalueTempLocName (this, in.height(), g.getFlow()),
			  functionName, args); }


  /**
   * Make a 32-bit int constant that can be used with a non-ANSI C-compiler.
   * */

  public static Expression makeIntConstant (int value) {
    // In C, -2147483648 is unary minus applied to 2147483648, which does not fit a 32-bit int, so
    // no plain literal expresses this value.
    if (value == Integer.MIN_VALUE) {
      /* Integer.MIN_VALUE is emitted as a named macro rather than a literal. */
      return new IdentifierExpression (0, Identifier.lookup ("JTC_SB4MINVALUE")); }
    return Syntax.make (value); }

  /**
   * Covers the same four special cases that eval_detectConstants flags; any other value becomes an
   * ordinary float literal.
   */
  public Expression translateFloatValue (float value, CodeGenerator g) {
    if (value == Float.POSITIVE_INFINITY) {
      return g.makeArgument ("JTC_FLOAT_POSITIVE_INFINITY"); }
    if (value == Float.NEGATIVE_INFINITY) {
      return g.makeArgument ("JTC_FLOAT_NEGATIVE_INFINITY"); }
    if (Float.isNaN(value)) {
      return g.makeArgument ("JTC_FLOAT_NAN"); }
    if (Float.floatToIntBits (value) ==
        Float.floatToIntBits (-0.0f)) {
      return g.makeArgument ("JTC_FLOAT_NEGATIVE_ZERO"); }
    return Syntax.make (value); }
  }

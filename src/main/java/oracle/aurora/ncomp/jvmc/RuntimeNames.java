/*
 * Collects the names that generated native code refers to: runtime macro and helper identifiers,
 * C++ namespace strings, fixed two-operand instruction forms, and the local variable names and
 * expressions placed into emitted methods. Some names are static finals built eagerly when the
 * class initializes. Most field-access and method-lookup names are instead built on the first call
 * to their getter and cached in a private static field, so every later call returns that same
 * Identifier. The type-code switches near the end pick one of nine per-kind accessor names for a
 * Type. Codes 9 and 10 both go to the object variant, and any unlisted code gets a name ending in
 * "_OF_BAD_TYPE". A main method searches the shared Identifier dictionary interactively by
 * substring.
 */
package oracle.aurora.ncomp.jvmc;

import java.io.DataInputStream;
import java.util.Enumeration;

import oracle.aurora.ncomp.java.Constants;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.runtime.JTCRuntime;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.IdentifierExpression;

/**
 * Every member is static and the shown code never creates an instance. Implementing Constants
 * brings that interface's members into scope unqualified, although the forms below still write
 * Constants.opNames in full.
 */
public class RuntimeNames implements Constants {

  // Names of composite objects are formed from a simple prefix
  public static final String prefixSeparator = "_";
  /**
   * Besides naming the namespace on its own, this string is the first half of runtimePrefix, so
   * changing it also changes that prefix.
   */
  public static final String cppNamespace        = "JTC";
  public static final String cppPrivateNamespace = "JVMC"; // for interfaces to JVM

  /**
   * Both operands are compile-time constants, so this folds to "JTC_" at compile time. Any name
   * formed by appending to runtimePrefix starts with those four characters.
   */
  public static final String runtimePrefix = cppNamespace + prefixSeparator;

  // Runtime constant maker
  public static final String makeMultiArrayPrefix = "MAKE_MULTIARRAY";

  // Basic Runtime types
  public static final Identifier constString = JTCRuntime.make("CONST_STRING");
  /**
   * These names are built eagerly during class initialization, unlike the cached getters further
   * down. JTCRuntime must therefore be usable as soon as any member of RuntimeNames is first
   * touched.
   */
  public static final Identifier constInt    = JTCRuntime.make("CONST_INT");
  public static final Identifier constFloat  = JTCRuntime.make("CONST_FLOAT");

  // Basic NULL object
  public static final Identifier nullPtr     = JTCRuntime.make("NULL");
  /**
   * NULL, NULL_OBJECT and NULL_JVM_STACK are three separate identifiers made from different
   * strings, so using one field in place of another changes the emitted name.
   */
  public static final Identifier nullObject  = JTCRuntime.make("NULL_OBJECT");
  public static final Identifier nullJVMStack= JTCRuntime.make("NULL_JVM_STACK");

  /**
   * These three roots are Strings from JTCRuntime.prefix rather than Identifiers, unlike their
   * neighbours, so code that uses one must turn it into an Identifier itself.
   */
  public static final String CALL_DIRECT_ROOT    = JTCRuntime.prefix("CALL_DIRECT");
  public static final String CALL_VIRTUAL_ROOT   = JTCRuntime.prefix("CALL_VIRTUAL");
  public static final String CALL_INTERFACE_ROOT = JTCRuntime.prefix("CALL_INTERFACE");

  /**
   * The three conversion names share the EOSB4_TO_ root and differ only in their last part. The
   * field names pair them with byte, short and char targets.
   */
  public static final Identifier convertIntByte  = JTCRuntime.make("EOSB4_TO_EOSB1");
  public static final Identifier convertIntShort = JTCRuntime.make("EOSB4_TO_EOSB2");
  public static final Identifier convertIntChar  = JTCRuntime.make("EOSB4_TO_CHAR");

  /**
   * Built eagerly like the constants above. Its field name ends in Form, but it is a plain
   * Identifier, not an InstructionTargetForm like divIntInt below.
   */
  public static final Identifier setFrameStackTopForm =
    JTCRuntime.make("GLOBALLY_SET_FRAME_STACK_TOP");

  /**
   * CHECK_NOT_NULL and ASSERT_NOT_NULL are distinct names, so choosing checkIsNotNull or
   * assertNotNull decides which macro appears in the output.
   */
  public static final Identifier checkIsNotNull = JTCRuntime.make("CHECK_NOT_NULL");
  public static final Identifier assertNotNull = JTCRuntime.make("ASSERT_NOT_NULL");

  public static final Identifier makeConstLong = JTCRuntime.make("CONST_EOSB8");

  /**
   * Each form pairs a macro name with an argument count of 2 and an operator label taken from
   * Constants.opNames. The division and remainder forms use the statement variant, while the shift
   * and equality forms below use the expression variant. These fields are package-private and not
   * final, so other classes in jvmc can read them.
   */
  static InstructionTargetForm divIntInt =
    new StatementInstructionTargetForm("JVMC_DIV_EOSB4_EOSB4", 2,
                                       Constants.opNames[31]);
  /**
   * divIntInt and divLongLong carry the same operator label, opNames[31], so only the macro name
   * tells the int and long forms apart.
   */
  static InstructionTargetForm divLongLong =
    new StatementInstructionTargetForm("JVMC_DIV_EOSB8_EOSB8", 2,
                                       Constants.opNames[31]);
  /**
   * The remainder forms share opNames[32], just as the division pair shares its label.
   */
  static InstructionTargetForm remIntInt =
    new StatementInstructionTargetForm("JVMC_REM_EOSB4_EOSB4", 2,
                                       Constants.opNames[32]);
  static InstructionTargetForm remLongLong =
    new StatementInstructionTargetForm("JVMC_REM_EOSB8_EOSB8", 2,
                                       Constants.opNames[32]);

  public static final Identifier makeConstDouble = JTCRuntime.make("CAST_EODOUBLE");

  // Various macro specials
  static InstructionTargetForm shiftLeftIntInt =
    new ExpressionInstructionTargetForm("JVMC_SL_EOSB4_EOSB4", 2,
                                        Constants.opNames[26]);
  /**
   * All four left and right shifts carry opNames[26], so the operator label does not distinguish
   * direction or operand width. Only macro names such as JVMC_SR_EOSB4_EOSB4 and
   * JVMC_SL_EOSB8_EOSB4 differ.
   */
  static InstructionTargetForm shiftRightIntInt =
    new ExpressionInstructionTargetForm("JVMC_SR_EOSB4_EOSB4", 2,
                                        Constants.opNames[26]);
  static InstructionTargetForm shiftLeftLongInt =
    new ExpressionInstructionTargetForm("JVMC_SL_EOSB8_EOSB4", 2,
                                        Constants.opNames[26]);
  static InstructionTargetForm shiftRightLongInt =
    new ExpressionInstructionTargetForm("JVMC_SR_EOSB8_EOSB4", 2,
                                        Constants.opNames[26]);
  /**
   * Only the two unsigned right-shift forms use opNames[28]. They keep the same argument count of
   * 2 and the same expression variant as the other shifts.
   */
  static InstructionTargetForm shiftRightUnsignedIntInt =
    new ExpressionInstructionTargetForm("JVMC_USR_EOSB4_EOSB4", 2,
                                        Constants.opNames[28]);
  static InstructionTargetForm shiftRightUnsignedLongInt =
    new ExpressionInstructionTargetForm("JVMC_USR_EOSB8_EOSB4", 2,
                                        Constants.opNames[28]);

  /**
   * isEq takes opNames[20] and isNotEq below takes opNames[19], so the indices run opposite to the
   * field order. Keep each label with its own macro when editing.
   */
  static InstructionTargetForm isEq =
    new ExpressionInstructionTargetForm("JVMC_IS_EQ", 2,
                                        Constants.opNames[20]);
  static InstructionTargetForm isNotEq =
    new ExpressionInstructionTargetForm("JVMC_IS_NOT_EQ", 2,
                                        Constants.opNames[19]);

  // C-like box... used for method variables and the like
  static private Identifier activeClintVariable = null;
  /**
   * Both fields start null and are filled on first use by the two getters below. After that, the
   * same objects are handed out for the rest of the run.
   */
  static private Expression activeClintVariableExpression = null;
  /**
   * Builds the name from the text current_class with the two-argument JTCRuntime.make, on the
   * first call only. The null test is the whole cache, so nothing ever clears or rebuilds it.
   */
  static public final Identifier getActiveClintVariableName () {
    if (activeClintVariable == null)
      activeClintVariable = JTCRuntime.make("", "current_class");
    return activeClintVariable;
  }
  /**
   * Wraps the name in an IdentifierExpression at position 0, going through
   * getActiveClintVariableName so the name is created first if needed. Every caller receives this
   * one Expression instance, so it is shared by all places that insert it.
   */
  static public final Expression getActiveClintVariableExpression () {
    if (activeClintVariableExpression == null)
      activeClintVariableExpression =
        new IdentifierExpression(0, getActiveClintVariableName());
    return activeClintVariableExpression;
  }

  /**
   * prev follows the same lazy pattern as current_class above: a null field means the name is not
   * yet made, and the first getter call fills it.
   */
  static private Identifier prevStackFrame = null;
  static private Expression prevStackFrameExpression = null;

  /**
   * The name is made from the text prev with the two-argument JTCRuntime.make. Later calls skip
   * the make and return the cached Identifier.
   */
  static public final Identifier getPrevStackFrameName () {
    if (prevStackFrame == null)
      prevStackFrame = JTCRuntime.make("", "prev");
    return prevStackFrame;
  }
  /**
   * Goes through getPrevStackFrameName rather than reading the field, so it works even when the
   * expression is requested before the name.
   */
  static public final Expression getPrevStackFrameExpression () {
    if (prevStackFrameExpression == null)
      prevStackFrameExpression =
        new IdentifierExpression(0, getPrevStackFrameName());
    return prevStackFrameExpression;
  }

  /**
   * The cpool name and its expression are cached the same way as prev and current_class.
   */
  static private Identifier classPoolVariable = null;
  static private Expression classPoolVariableExpression = null;
  static public final Identifier getClassPoolVariableName() {
    if (classPoolVariable == null)
      classPoolVariable = JTCRuntime.make("", "cpool");
    return classPoolVariable;
  }
  /**
   * Like the other expression getters, this creates a single IdentifierExpression at position 0
   * once and returns it to every caller.
   */
  static public final Expression getClassPoolVariableExpression() {
    if (classPoolVariableExpression == null)
      classPoolVariableExpression =
        new IdentifierExpression(0, getClassPoolVariableName());
    return classPoolVariableExpression;
  }

  /**
   * Made with Identifier.lookup directly rather than JTCRuntime.make. Like ctx and void* below,
   * this name is the bare text method rather than a name built by JTCRuntime.
   */
  static public final Identifier methodVariableName =
                                   Identifier.lookup("method");

  /** form for JTC Call Instructions */
  public static final Identifier contextVariableName =
                                   Identifier.lookup("ctx");
  /**
   * Created eagerly from contextVariableName, which must therefore be declared above it. A single
   * shared expression at position 0 serves every call site.
   */
  public static final Expression contextArgumentExpression =
                                   new IdentifierExpression(0, contextVariableName);
  // XXX a void * hides the actual method table entry type
  public static final Identifier MTblEntryType = Identifier.lookup("void*");

  /**
   * Appends the upper-cased typeString of the type to JVMC_SET_ARG_. For example, a type whose
   * typeString("", true, true) yields int gives JVMC_SET_ARG_INT. Each call does a fresh lookup;
   * nothing is cached here.
   */
  public static Identifier javaStackArraySetterFor(Type baseType) {
    String setterString = "JVMC_SET_ARG_" +
      baseType.typeString("", true, true).toUpperCase();
    return Identifier.lookup(setterString);
  }
  /**
   * Built the same way as the setter but with the JVMC_GET_ARG_ root, so the getter and setter for
   * one type always end in the same suffix.
   */
  public static Identifier javaStackArrayGetterFor(Type baseType) {
    String getterString = "JVMC_GET_ARG_" +
      baseType.typeString("", true, true).toUpperCase();
    return Identifier.lookup(getterString);
  }

  /**
   * RETURN is made eagerly by JTCRuntime.make, like the other plain macro names near the top.
   */
  public static final Identifier RETURN = JTCRuntime.make("RETURN");

  /** Error Macro handling */
  public static final String PROTECTION_MACRO_NAME_ROOT = JTCRuntime.prefix("PROTECT");
  /**
   * Combines PROTECTION_MACRO_NAME_ROOT with a text suffix through the two-argument
   * JTCRuntime.make. The result is built on every call, not cached.
   */
  public static Identifier protection(String suffix) {
    return JTCRuntime.make(PROTECTION_MACRO_NAME_ROOT, suffix);
  }
  /**
   * The int overload passes a number as the suffix, so numbered protection names can be made from
   * the same root.
   */
  public static Identifier protection(int suffix) {
    return JTCRuntime.make(PROTECTION_MACRO_NAME_ROOT, suffix);
  }
  /**
   * These call protection during class initialization, which works only because
   * PROTECTION_MACRO_NAME_ROOT is declared earlier. Static initializers run top to bottom, and
   * that root comes from a method call rather than a compile-time constant. Moving these lines
   * above it would pass null as the root.
   */
  public static final Identifier PROTECT_BEGIN = protection("BEGIN");
  public static final Identifier PROTECT_END = protection("END");
  /**
   * SAVE_STACK and RESTORE_STACK are separate names; the field names present them as a save and
   * restore pair.
   */
  public static final Identifier SAVE_DYNAMIC_STATE = JTCRuntime.make("SAVE_STACK");
  public static final Identifier RESTORE_DYNAMIC_STATE = JTCRuntime.make("RESTORE_STACK");


  /** Getter Names for the method tables */

  private static Identifier virtualMethodGetterMacro = null;

  /**
   * Four method-table lookup names follow, one per dispatch kind. Each is made on the first call
   * to its getter and cached in the private field above it.
   */
  public static Identifier getVirtualMethodGetterMacro() {
    if (virtualMethodGetterMacro == null)
      virtualMethodGetterMacro = JTCRuntime.make("GET_VIRTUAL_METHOD_INTEROP");
    return virtualMethodGetterMacro;
  }

  private static Identifier staticMethodGetterMacro = null;

  public static Identifier getStaticMethodGetterMacro() {
    if (staticMethodGetterMacro == null)
      staticMethodGetterMacro = JTCRuntime.make("GET_STATIC_METHOD_INTEROP");
    return staticMethodGetterMacro;
  }

  private static Identifier specialMethodGetterMacro = null;

  /**
   * The field and getter say special, but the text given to JTCRuntime.make is
   * GET_NONVIRTUAL_METHOD_INTEROP. Searches for the emitted name must use that text.
   */
  public static Identifier getSpecialMethodGetterMacro() {
    if (specialMethodGetterMacro == null)
      specialMethodGetterMacro = JTCRuntime.make("GET_NONVIRTUAL_METHOD_INTEROP");
    return specialMethodGetterMacro;
  }

  private static Identifier interfaceMethodGetterMacro = null;

  /**
   * Interface lookups get their own name, distinct from the virtual one, although both are
   * method-table getters.
   */
  public static Identifier getInterfaceMethodGetterMacro() {
    if (interfaceMethodGetterMacro == null)
      interfaceMethodGetterMacro = JTCRuntime.make("GET_INTERFACE_METHOD_INTEROP");
    return interfaceMethodGetterMacro;
  }


  // getters on instance values through the constant pool
  private static Identifier JVM_CP_GET_FIELD_OBJECT = null;
  /**
   * Constant-pool instance field getters, one for each of nine kinds: object, boolean, char, int,
   * float, byte, short, double and long. Each field's name matches the text passed to
   * JTCRuntime.make, and each getter fills its field on first call. getGetterName below picks
   * among them by Type.
   */
  public static Identifier getJVM_CP_GET_FIELD_OBJECT() {
    if (JVM_CP_GET_FIELD_OBJECT == null)
      JVM_CP_GET_FIELD_OBJECT = JTCRuntime.make("JVM_CP_GET_FIELD_OBJECT");
    return JVM_CP_GET_FIELD_OBJECT;
  }

  private static Identifier JVM_CP_GET_FIELD_BOOLEAN = null;
  public static Identifier getJVM_CP_GET_FIELD_BOOLEAN() {
    if (JVM_CP_GET_FIELD_BOOLEAN == null)
      JVM_CP_GET_FIELD_BOOLEAN = JTCRuntime.make("JVM_CP_GET_FIELD_BOOLEAN");
    return JVM_CP_GET_FIELD_BOOLEAN;
  }

  private static Identifier JVM_CP_GET_FIELD_CHAR = null;
  public static Identifier getJVM_CP_GET_FIELD_CHAR() {
    if (JVM_CP_GET_FIELD_CHAR == null)
      JVM_CP_GET_FIELD_CHAR = JTCRuntime.make("JVM_CP_GET_FIELD_CHAR");
    return JVM_CP_GET_FIELD_CHAR;
  }

  private static Identifier JVM_CP_GET_FIELD_INT = null;
  public static Identifier getJVM_CP_GET_FIELD_INT() {
    if (JVM_CP_GET_FIELD_INT == null)
      JVM_CP_GET_FIELD_INT = JTCRuntime.make("JVM_CP_GET_FIELD_INT");
    return JVM_CP_GET_FIELD_INT;
  }

  private static Identifier JVM_CP_GET_FIELD_FLOAT = null;
  public static Identifier getJVM_CP_GET_FIELD_FLOAT() {
    if (JVM_CP_GET_FIELD_FLOAT == null)
      JVM_CP_GET_FIELD_FLOAT = JTCRuntime.make("JVM_CP_GET_FIELD_FLOAT");
    return JVM_CP_GET_FIELD_FLOAT;
  }

  private static Identifier JVM_CP_GET_FIELD_BYTE = null;
  public static Identifier getJVM_CP_GET_FIELD_BYTE() {
    if (JVM_CP_GET_FIELD_BYTE == null)
      JVM_CP_GET_FIELD_BYTE = JTCRuntime.make("JVM_CP_GET_FIELD_BYTE");
    return JVM_CP_GET_FIELD_BYTE;
  }

  private static Identifier JVM_CP_GET_FIELD_SHORT = null;
  public static Identifier getJVM_CP_GET_FIELD_SHORT() {
    if (JVM_CP_GET_FIELD_SHORT == null)
      JVM_CP_GET_FIELD_SHORT = JTCRuntime.make("JVM_CP_GET_FIELD_SHORT");
    return JVM_CP_GET_FIELD_SHORT;
  }

  private static Identifier JVM_CP_GET_FIELD_DOUBLE = null;
  public static Identifier getJVM_CP_GET_FIELD_DOUBLE() {
    if (JVM_CP_GET_FIELD_DOUBLE == null)
      JVM_CP_GET_FIELD_DOUBLE = JTCRuntime.make("JVM_CP_GET_FIELD_DOUBLE");
    return JVM_CP_GET_FIELD_DOUBLE;
  }

  private static Identifier JVM_CP_GET_FIELD_LONG = null;
  /**
   * The long getter closes the getter group. The setter group that follows keeps the same nine
   * kinds and the same lazy pattern, and getSetterName selects among it.
   */
  public static Identifier getJVM_CP_GET_FIELD_LONG() {
    if (JVM_CP_GET_FIELD_LONG == null)
      JVM_CP_GET_FIELD_LONG = JTCRuntime.make("JVM_CP_GET_FIELD_LONG");
    return JVM_CP_GET_FIELD_LONG;
  }

  // setters on instance values
  private static Identifier JVM_CP_SET_FIELD_OBJECT = null;
  /**
   * Setter twin of getJVM_CP_GET_FIELD_OBJECT; the switches below choose both of them for type
   * codes 9 and 10.
   */
  public static Identifier getJVM_CP_SET_FIELD_OBJECT() {
    if (JVM_CP_SET_FIELD_OBJECT == null)
      JVM_CP_SET_FIELD_OBJECT = JTCRuntime.make("JVM_CP_SET_FIELD_OBJECT");
    return JVM_CP_SET_FIELD_OBJECT;
  }

  private static Identifier JVM_CP_SET_FIELD_BOOLEAN = null;
  public static Identifier getJVM_CP_SET_FIELD_BOOLEAN() {
    if (JVM_CP_SET_FIELD_BOOLEAN == null)
      JVM_CP_SET_FIELD_BOOLEAN = JTCRuntime.make("JVM_CP_SET_FIELD_BOOLEAN");
    return JVM_CP_SET_FIELD_BOOLEAN;
  }

  private static Identifier JVM_CP_SET_FIELD_CHAR = null;
  public static Identifier getJVM_CP_SET_FIELD_CHAR() {
    if (JVM_CP_SET_FIELD_CHAR == null)
      JVM_CP_SET_FIELD_CHAR = JTCRuntime.make("JVM_CP_SET_FIELD_CHAR");
    return JVM_CP_SET_FIELD_CHAR;
  }

  private static Identifier JVM_CP_SET_FIELD_INT = null;
  public static Identifier getJVM_CP_SET_FIELD_INT() {
    if (JVM_CP_SET_FIELD_INT == null)
      JVM_CP_SET_FIELD_INT = JTCRuntime.make("JVM_CP_SET_FIELD_INT");
    return JVM_CP_SET_FIELD_INT;
  }

  private static Identifier JVM_CP_SET_FIELD_FLOAT = null;
  public static Identifier getJVM_CP_SET_FIELD_FLOAT() {
    if (JVM_CP_SET_FIELD_FLOAT == null)
      JVM_CP_SET_FIELD_FLOAT = JTCRuntime.make("JVM_CP_SET_FIELD_FLOAT");
    return JVM_CP_SET_FIELD_FLOAT;
  }

  private static Identifier JVM_CP_SET_FIELD_BYTE = null;
  public static Identifier getJVM_CP_SET_FIELD_BYTE() {
    if (JVM_CP_SET_FIELD_BYTE == null)
      JVM_CP_SET_FIELD_BYTE = JTCRuntime.make("JVM_CP_SET_FIELD_BYTE");
    return JVM_CP_SET_FIELD_BYTE;
  }

  private static Identifier JVM_CP_SET_FIELD_SHORT = null;
  public static Identifier getJVM_CP_SET_FIELD_SHORT() {
    if (JVM_CP_SET_FIELD_SHORT == null)
      JVM_CP_SET_FIELD_SHORT = JTCRuntime.make("JVM_CP_SET_FIELD_SHORT");
    return JVM_CP_SET_FIELD_SHORT;
  }

  private static Identifier JVM_CP_SET_FIELD_DOUBLE = null;
  public static Identifier getJVM_CP_SET_FIELD_DOUBLE() {
    if (JVM_CP_SET_FIELD_DOUBLE == null)
      JVM_CP_SET_FIELD_DOUBLE = JTCRuntime.make("JVM_CP_SET_FIELD_DOUBLE");
    return JVM_CP_SET_FIELD_DOUBLE;
  }

  private static Identifier JVM_CP_SET_FIELD_LONG = null;
  public static Identifier getJVM_CP_SET_FIELD_LONG() {
    if (JVM_CP_SET_FIELD_LONG == null)
      JVM_CP_SET_FIELD_LONG = JTCRuntime.make("JVM_CP_SET_FIELD_LONG");
    return JVM_CP_SET_FIELD_LONG;
  }

  //////////////////////////////////////////////////////////////////////////////
  // JVM_GET_FIELD / JVM_SET_FIELD getters and setters
  //////////////////////////////////////////////////////////////////////////////

  // getters
  private static Identifier JVM_GET_FIELD_OBJECT = null;
  /**
   * These JVM_GET_FIELD and JVM_SET_FIELD names lack the CP part, and none of the type-code
   * switches in this class selects them. Callers must reach them through these getters directly.
   */
  public static Identifier getJVM_GET_FIELD_OBJECT() {
    if (JVM_GET_FIELD_OBJECT == null)
      JVM_GET_FIELD_OBJECT = JTCRuntime.make("JVM_GET_FIELD_OBJECT");
    return JVM_GET_FIELD_OBJECT;
  }

  private static Identifier JVM_GET_FIELD_BOOLEAN = null;
  public static Identifier getJVM_GET_FIELD_BOOLEAN() {
    if (JVM_GET_FIELD_BOOLEAN == null)
      JVM_GET_FIELD_BOOLEAN = JTCRuntime.make("JVM_GET_FIELD_BOOLEAN");
    return JVM_GET_FIELD_BOOLEAN;
  }

  private static Identifier JVM_GET_FIELD_CHAR = null;
  public static Identifier getJVM_GET_FIELD_CHAR() {
    if (JVM_GET_FIELD_CHAR == null)
      JVM_GET_FIELD_CHAR = JTCRuntime.make("JVM_GET_FIELD_CHAR");
    return JVM_GET_FIELD_CHAR;
  }

  private static Identifier JVM_GET_FIELD_INT = null;
  public static Identifier getJVM_GET_FIELD_INT() {
    if (JVM_GET_FIELD_INT == null)
      JVM_GET_FIELD_INT = JTCRuntime.make("JVM_GET_FIELD_INT");
    return JVM_GET_FIELD_INT;
  }

  private static Identifier JVM_GET_FIELD_FLOAT = null;
  public static Identifier getJVM_GET_FIELD_FLOAT() {
    if (JVM_GET_FIELD_FLOAT == null)
      JVM_GET_FIELD_FLOAT = JTCRuntime.make("JVM_GET_FIELD_FLOAT");
    return JVM_GET_FIELD_FLOAT;
  }

  private static Identifier JVM_GET_FIELD_BYTE = null;
  public static Identifier getJVM_GET_FIELD_BYTE() {
    if (JVM_GET_FIELD_BYTE == null)
      JVM_GET_FIELD_BYTE = JTCRuntime.make("JVM_GET_FIELD_BYTE");
    return JVM_GET_FIELD_BYTE;
  }

  private static Identifier JVM_GET_FIELD_SHORT = null;
  public static Identifier getJVM_GET_FIELD_SHORT() {
    if (JVM_GET_FIELD_SHORT == null)
      JVM_GET_FIELD_SHORT = JTCRuntime.make("JVM_GET_FIELD_SHORT");
    return JVM_GET_FIELD_SHORT;
  }

  private static Identifier JVM_GET_FIELD_DOUBLE = null;
  public static Identifier getJVM_GET_FIELD_DOUBLE() {
    if (JVM_GET_FIELD_DOUBLE == null)
      JVM_GET_FIELD_DOUBLE = JTCRuntime.make("JVM_GET_FIELD_DOUBLE");
    return JVM_GET_FIELD_DOUBLE;
  }

  private static Identifier JVM_GET_FIELD_LONG = null;
  public static Identifier getJVM_GET_FIELD_LONG() {
    if (JVM_GET_FIELD_LONG == null)
      JVM_GET_FIELD_LONG = JTCRuntime.make("JVM_GET_FIELD_LONG");
    return JVM_GET_FIELD_LONG;
  }

  // setters on instance values
  private static Identifier JVM_SET_FIELD_OBJECT = null;
  /**
   * Same nine-kind lazy pattern as the getters just above, paired name for name.
   */
  public static Identifier getJVM_SET_FIELD_OBJECT() {
    if (JVM_SET_FIELD_OBJECT == null)
      JVM_SET_FIELD_OBJECT = JTCRuntime.make("JVM_SET_FIELD_OBJECT");
    return JVM_SET_FIELD_OBJECT;
  }

  private static Identifier JVM_SET_FIELD_BOOLEAN = null;
  public static Identifier getJVM_SET_FIELD_BOOLEAN() {
    if (JVM_SET_FIELD_BOOLEAN == null)
      JVM_SET_FIELD_BOOLEAN = JTCRuntime.make("JVM_SET_FIELD_BOOLEAN");
    return JVM_SET_FIELD_BOOLEAN;
  }

  private static Identifier JVM_SET_FIELD_CHAR = null;
  public static Identifier getJVM_SET_FIELD_CHAR() {
    if (JVM_SET_FIELD_CHAR == null)
      JVM_SET_FIELD_CHAR = JTCRuntime.make("JVM_SET_FIELD_CHAR");
    return JVM_SET_FIELD_CHAR;
  }

  private static Identifier JVM_SET_FIELD_INT = null;
  public static Identifier getJVM_SET_FIELD_INT() {
    if (JVM_SET_FIELD_INT == null)
      JVM_SET_FIELD_INT = JTCRuntime.make("JVM_SET_FIELD_INT");
    return JVM_SET_FIELD_INT;
  }

  private static Identifier JVM_SET_FIELD_FLOAT = null;
  public static Identifier getJVM_SET_FIELD_FLOAT() {
    if (JVM_SET_FIELD_FLOAT == null)
      JVM_SET_FIELD_FLOAT = JTCRuntime.make("JVM_SET_FIELD_FLOAT");
    return JVM_SET_FIELD_FLOAT;
  }

  private static Identifier JVM_SET_FIELD_BYTE = null;
  public static Identifier getJVM_SET_FIELD_BYTE() {
    if (JVM_SET_FIELD_BYTE == null)
      JVM_SET_FIELD_BYTE = JTCRuntime.make("JVM_SET_FIELD_BYTE");
    return JVM_SET_FIELD_BYTE;
  }

  private static Identifier JVM_SET_FIELD_SHORT = null;
  public static Identifier getJVM_SET_FIELD_SHORT() {
    if (JVM_SET_FIELD_SHORT == null)
      JVM_SET_FIELD_SHORT = JTCRuntime.make("JVM_SET_FIELD_SHORT");
    return JVM_SET_FIELD_SHORT;
  }

  private static Identifier JVM_SET_FIELD_DOUBLE = null;
  public static Identifier getJVM_SET_FIELD_DOUBLE() {
    if (JVM_SET_FIELD_DOUBLE == null)
      JVM_SET_FIELD_DOUBLE = JTCRuntime.make("JVM_SET_FIELD_DOUBLE");
    return JVM_SET_FIELD_DOUBLE;
  }

  private static Identifier JVM_SET_FIELD_LONG = null;
  public static Identifier getJVM_SET_FIELD_LONG() {
    if (JVM_SET_FIELD_LONG == null)
      JVM_SET_FIELD_LONG = JTCRuntime.make("JVM_SET_FIELD_LONG");
    return JVM_SET_FIELD_LONG;
  }

  // getters on static values through the constant pool
  private static Identifier JVM_CP_GET_STATIC_FIELD_OBJECT = null;
  /**
   * Static-field names through the constant pool. getStaticGetterName and getStaticSetterName
   * below pick among this group and the setter group after it.
   */
  public static Identifier getJVM_CP_GET_STATIC_FIELD_OBJECT() {
    if (JVM_CP_GET_STATIC_FIELD_OBJECT == null)
      JVM_CP_GET_STATIC_FIELD_OBJECT = JTCRuntime.make("JVM_CP_GET_STATIC_FIELD_OBJECT");
    return JVM_CP_GET_STATIC_FIELD_OBJECT;
  }

  private static Identifier JVM_CP_GET_STATIC_FIELD_BOOLEAN = null;
  public static Identifier getJVM_CP_GET_STATIC_FIELD_BOOLEAN() {
    if (JVM_CP_GET_STATIC_FIELD_BOOLEAN == null)
      JVM_CP_GET_STATIC_FIELD_BOOLEAN = JTCRuntime.make("JVM_CP_GET_STATIC_FIELD_BOOLEAN");
    return JVM_CP_GET_STATIC_FIELD_BOOLEAN;
  }

  private static Identifier JVM_CP_GET_STATIC_FIELD_CHAR = null;
  public static Identifier getJVM_CP_GET_STATIC_FIELD_CHAR() {
    if (JVM_CP_GET_STATIC_FIELD_CHAR == null)
      JVM_CP_GET_STATIC_FIELD_CHAR = JTCRuntime.make("JVM_CP_GET_STATIC_FIELD_CHAR");
    return JVM_CP_GET_STATIC_FIELD_CHAR;
  }

  private static Identifier JVM_CP_GET_STATIC_FIELD_INT = null;
  public static Identifier getJVM_CP_GET_STATIC_FIELD_INT() {
    if (JVM_CP_GET_STATIC_FIELD_INT == null)
      JVM_CP_GET_STATIC_FIELD_INT = JTCRuntime.make("JVM_CP_GET_STATIC_FIELD_INT");
    return JVM_CP_GET_STATIC_FIELD_INT;
  }

  private static Identifier JVM_CP_GET_STATIC_FIELD_FLOAT = null;
  public static Identifier getJVM_CP_GET_STATIC_FIELD_FLOAT() {
    if (JVM_CP_GET_STATIC_FIELD_FLOAT == null)
      JVM_CP_GET_STATIC_FIELD_FLOAT = JTCRuntime.make("JVM_CP_GET_STATIC_FIELD_FLOAT");
    return JVM_CP_GET_STATIC_FIELD_FLOAT;
  }

  private static Identifier JVM_CP_GET_STATIC_FIELD_BYTE = null;
  public static Identifier getJVM_CP_GET_STATIC_FIELD_BYTE() {
    if (JVM_CP_GET_STATIC_FIELD_BYTE == null)
      JVM_CP_GET_STATIC_FIELD_BYTE = JTCRuntime.make("JVM_CP_GET_STATIC_FIELD_BYTE");
    return JVM_CP_GET_STATIC_FIELD_BYTE;
  }

  private static Identifier JVM_CP_GET_STATIC_FIELD_SHORT = null;
  public static Identifier getJVM_CP_GET_STATIC_FIELD_SHORT() {
    if (JVM_CP_GET_STATIC_FIELD_SHORT == null)
      JVM_CP_GET_STATIC_FIELD_SHORT = JTCRuntime.make("JVM_CP_GET_STATIC_FIELD_SHORT");
    return JVM_CP_GET_STATIC_FIELD_SHORT;
  }

  private static Identifier JVM_CP_GET_STATIC_FIELD_DOUBLE = null;
  public static Identifier getJVM_CP_GET_STATIC_FIELD_DOUBLE() {
    if (JVM_CP_GET_STATIC_FIELD_DOUBLE == null)
      JVM_CP_GET_STATIC_FIELD_DOUBLE = JTCRuntime.make("JVM_CP_GET_STATIC_FIELD_DOUBLE");
    return JVM_CP_GET_STATIC_FIELD_DOUBLE;
  }

  private static Identifier JVM_CP_GET_STATIC_FIELD_LONG = null;
  public static Identifier getJVM_CP_GET_STATIC_FIELD_LONG() {
    if (JVM_CP_GET_STATIC_FIELD_LONG == null)
      JVM_CP_GET_STATIC_FIELD_LONG = JTCRuntime.make("JVM_CP_GET_STATIC_FIELD_LONG");
    return JVM_CP_GET_STATIC_FIELD_LONG;
  }

  // setters on static values
  private static Identifier JVM_CP_SET_STATIC_FIELD_OBJECT = null;
  /**
   * Setter group for static fields. Its object entry also supplies the text for the _OF_BAD_TYPE
   * fallback in getStaticSetterName.
   */
  public static Identifier getJVM_CP_SET_STATIC_FIELD_OBJECT() {
    if (JVM_CP_SET_STATIC_FIELD_OBJECT == null)
      JVM_CP_SET_STATIC_FIELD_OBJECT = JTCRuntime.make("JVM_CP_SET_STATIC_FIELD_OBJECT");
    return JVM_CP_SET_STATIC_FIELD_OBJECT;
  }

  private static Identifier JVM_CP_SET_STATIC_FIELD_BOOLEAN = null;
  public static Identifier getJVM_CP_SET_STATIC_FIELD_BOOLEAN() {
    if (JVM_CP_SET_STATIC_FIELD_BOOLEAN == null)
      JVM_CP_SET_STATIC_FIELD_BOOLEAN = JTCRuntime.make("JVM_CP_SET_STATIC_FIELD_BOOLEAN");
    return JVM_CP_SET_STATIC_FIELD_BOOLEAN;
  }

  private static Identifier JVM_CP_SET_STATIC_FIELD_CHAR = null;
  public static Identifier getJVM_CP_SET_STATIC_FIELD_CHAR() {
    if (JVM_CP_SET_STATIC_FIELD_CHAR == null)
      JVM_CP_SET_STATIC_FIELD_CHAR = JTCRuntime.make("JVM_CP_SET_STATIC_FIELD_CHAR");
    return JVM_CP_SET_STATIC_FIELD_CHAR;
  }

  private static Identifier JVM_CP_SET_STATIC_FIELD_INT = null;
  public static Identifier getJVM_CP_SET_STATIC_FIELD_INT() {
    if (JVM_CP_SET_STATIC_FIELD_INT == null)
      JVM_CP_SET_STATIC_FIELD_INT = JTCRuntime.make("JVM_CP_SET_STATIC_FIELD_INT");
    return JVM_CP_SET_STATIC_FIELD_INT;
  }

  private static Identifier JVM_CP_SET_STATIC_FIELD_FLOAT = null;
  public static Identifier getJVM_CP_SET_STATIC_FIELD_FLOAT() {
    if (JVM_CP_SET_STATIC_FIELD_FLOAT == null)
      JVM_CP_SET_STATIC_FIELD_FLOAT = JTCRuntime.make("JVM_CP_SET_STATIC_FIELD_FLOAT");
    return JVM_CP_SET_STATIC_FIELD_FLOAT;
  }

  private static Identifier JVM_CP_SET_STATIC_FIELD_BYTE = null;
  public static Identifier getJVM_CP_SET_STATIC_FIELD_BYTE() {
    if (JVM_CP_SET_STATIC_FIELD_BYTE == null)
      JVM_CP_SET_STATIC_FIELD_BYTE = JTCRuntime.make("JVM_CP_SET_STATIC_FIELD_BYTE");
    return JVM_CP_SET_STATIC_FIELD_BYTE;
  }

  private static Identifier JVM_CP_SET_STATIC_FIELD_SHORT = null;
  public static Identifier getJVM_CP_SET_STATIC_FIELD_SHORT() {
    if (JVM_CP_SET_STATIC_FIELD_SHORT == null)
      JVM_CP_SET_STATIC_FIELD_SHORT = JTCRuntime.make("JVM_CP_SET_STATIC_FIELD_SHORT");
    return JVM_CP_SET_STATIC_FIELD_SHORT;
  }

  private static Identifier JVM_CP_SET_STATIC_FIELD_DOUBLE = null;
  public static Identifier getJVM_CP_SET_STATIC_FIELD_DOUBLE() {
    if (JVM_CP_SET_STATIC_FIELD_DOUBLE == null)
      JVM_CP_SET_STATIC_FIELD_DOUBLE = JTCRuntime.make("JVM_CP_SET_STATIC_FIELD_DOUBLE");
    return JVM_CP_SET_STATIC_FIELD_DOUBLE;
  }

  private static Identifier JVM_CP_SET_STATIC_FIELD_LONG = null;
  public static Identifier getJVM_CP_SET_STATIC_FIELD_LONG() {
    if (JVM_CP_SET_STATIC_FIELD_LONG == null)
      JVM_CP_SET_STATIC_FIELD_LONG = JTCRuntime.make("JVM_CP_SET_STATIC_FIELD_LONG");
    return JVM_CP_SET_STATIC_FIELD_LONG;
  }

  ///////////////////////////////////////////////////////////////////////////////
  // Static struct field getters and setters
  ///////////////////////////////////////////////////////////////////////////////

  private static Identifier JVM_GET_STATIC_STRUCT_FIELD_OBJECT = null;
  /**
   * getStaticInstanceStructGetterName and getStaticInstanceStructSetterName below choose among
   * these struct-field names for static fields, despite the word Instance in those method names.
   */
  public static Identifier getJVM_GET_STATIC_STRUCT_FIELD_OBJECT() {
    if (JVM_GET_STATIC_STRUCT_FIELD_OBJECT == null)
      JVM_GET_STATIC_STRUCT_FIELD_OBJECT = JTCRuntime.make("JVM_GET_STATIC_STRUCT_FIELD_OBJECT");
    return JVM_GET_STATIC_STRUCT_FIELD_OBJECT;
  }

  private static Identifier JVM_GET_STATIC_STRUCT_FIELD_BOOLEAN = null;
  public static Identifier getJVM_GET_STATIC_STRUCT_FIELD_BOOLEAN() {
    if (JVM_GET_STATIC_STRUCT_FIELD_BOOLEAN == null)
      JVM_GET_STATIC_STRUCT_FIELD_BOOLEAN = JTCRuntime.make("JVM_GET_STATIC_STRUCT_FIELD_BOOLEAN");
    return JVM_GET_STATIC_STRUCT_FIELD_BOOLEAN;
  }

  private static Identifier JVM_GET_STATIC_STRUCT_FIELD_CHAR = null;
  public static Identifier getJVM_GET_STATIC_STRUCT_FIELD_CHAR() {
    if (JVM_GET_STATIC_STRUCT_FIELD_CHAR == null)
      JVM_GET_STATIC_STRUCT_FIELD_CHAR = JTCRuntime.make("JVM_GET_STATIC_STRUCT_FIELD_CHAR");
    return JVM_GET_STATIC_STRUCT_FIELD_CHAR;
  }

  private static Identifier JVM_GET_STATIC_STRUCT_FIELD_INT = null;
  public static Identifier getJVM_GET_STATIC_STRUCT_FIELD_INT() {
    if (JVM_GET_STATIC_STRUCT_FIELD_INT == null)
      JVM_GET_STATIC_STRUCT_FIELD_INT = JTCRuntime.make("JVM_GET_STATIC_STRUCT_FIELD_INT");
    return JVM_GET_STATIC_STRUCT_FIELD_INT;
  }

  private static Identifier JVM_GET_STATIC_STRUCT_FIELD_FLOAT = null;
  public static Identifier getJVM_GET_STATIC_STRUCT_FIELD_FLOAT() {
    if (JVM_GET_STATIC_STRUCT_FIELD_FLOAT == null)
      JVM_GET_STATIC_STRUCT_FIELD_FLOAT = JTCRuntime.make("JVM_GET_STATIC_STRUCT_FIELD_FLOAT");
    return JVM_GET_STATIC_STRUCT_FIELD_FLOAT;
  }

  private static Identifier JVM_GET_STATIC_STRUCT_FIELD_BYTE = null;
  public static Identifier getJVM_GET_STATIC_STRUCT_FIELD_BYTE() {
    if (JVM_GET_STATIC_STRUCT_FIELD_BYTE == null)
      JVM_GET_STATIC_STRUCT_FIELD_BYTE = JTCRuntime.make("JVM_GET_STATIC_STRUCT_FIELD_BYTE");
    return JVM_GET_STATIC_STRUCT_FIELD_BYTE;
  }

  private static Identifier JVM_GET_STATIC_STRUCT_FIELD_SHORT = null;
  public static Identifier getJVM_GET_STATIC_STRUCT_FIELD_SHORT() {
    if (JVM_GET_STATIC_STRUCT_FIELD_SHORT == null)
      JVM_GET_STATIC_STRUCT_FIELD_SHORT = JTCRuntime.make("JVM_GET_STATIC_STRUCT_FIELD_SHORT");
    return JVM_GET_STATIC_STRUCT_FIELD_SHORT;
  }

  private static Identifier JVM_GET_STATIC_STRUCT_FIELD_DOUBLE = null;
  public static Identifier getJVM_GET_STATIC_STRUCT_FIELD_DOUBLE() {
    if (JVM_GET_STATIC_STRUCT_FIELD_DOUBLE == null)
      JVM_GET_STATIC_STRUCT_FIELD_DOUBLE = JTCRuntime.make("JVM_GET_STATIC_STRUCT_FIELD_DOUBLE");
    return JVM_GET_STATIC_STRUCT_FIELD_DOUBLE;
  }

  private static Identifier JVM_GET_STATIC_STRUCT_FIELD_LONG = null;
  public static Identifier getJVM_GET_STATIC_STRUCT_FIELD_LONG() {
    if (JVM_GET_STATIC_STRUCT_FIELD_LONG == null)
      JVM_GET_STATIC_STRUCT_FIELD_LONG = JTCRuntime.make("JVM_GET_STATIC_STRUCT_FIELD_LONG");
    return JVM_GET_STATIC_STRUCT_FIELD_LONG;
  }

  private static Identifier JVM_SET_STATIC_STRUCT_FIELD_OBJECT = null;
  /**
   * Setter side of the struct-field group, in the same object-first order as the getters.
   */
  public static Identifier getJVM_SET_STATIC_STRUCT_FIELD_OBJECT() {
    if (JVM_SET_STATIC_STRUCT_FIELD_OBJECT == null)
      JVM_SET_STATIC_STRUCT_FIELD_OBJECT = JTCRuntime.make("JVM_SET_STATIC_STRUCT_FIELD_OBJECT");
    return JVM_SET_STATIC_STRUCT_FIELD_OBJECT;
  }

  private static Identifier JVM_SET_STATIC_STRUCT_FIELD_BOOLEAN = null;
  public static Identifier getJVM_SET_STATIC_STRUCT_FIELD_BOOLEAN() {
    if (JVM_SET_STATIC_STRUCT_FIELD_BOOLEAN == null)
      JVM_SET_STATIC_STRUCT_FIELD_BOOLEAN = JTCRuntime.make("JVM_SET_STATIC_STRUCT_FIELD_BOOLEAN");
    return JVM_SET_STATIC_STRUCT_FIELD_BOOLEAN;
  }

  private static Identifier JVM_SET_STATIC_STRUCT_FIELD_CHAR = null;
  public static Identifier getJVM_SET_STATIC_STRUCT_FIELD_CHAR() {
    if (JVM_SET_STATIC_STRUCT_FIELD_CHAR == null)
      JVM_SET_STATIC_STRUCT_FIELD_CHAR = JTCRuntime.make("JVM_SET_STATIC_STRUCT_FIELD_CHAR");
    return JVM_SET_STATIC_STRUCT_FIELD_CHAR;
  }

  private static Identifier JVM_SET_STATIC_STRUCT_FIELD_INT = null;
  public static Identifier getJVM_SET_STATIC_STRUCT_FIELD_INT() {
    if (JVM_SET_STATIC_STRUCT_FIELD_INT == null)
      JVM_SET_STATIC_STRUCT_FIELD_INT = JTCRuntime.make("JVM_SET_STATIC_STRUCT_FIELD_INT");
    return JVM_SET_STATIC_STRUCT_FIELD_INT;
  }

  private static Identifier JVM_SET_STATIC_STRUCT_FIELD_FLOAT = null;
  public static Identifier getJVM_SET_STATIC_STRUCT_FIELD_FLOAT() {
    if (JVM_SET_STATIC_STRUCT_FIELD_FLOAT == null)
      JVM_SET_STATIC_STRUCT_FIELD_FLOAT = JTCRuntime.make("JVM_SET_STATIC_STRUCT_FIELD_FLOAT");
    return JVM_SET_STATIC_STRUCT_FIELD_FLOAT;
  }

  private static Identifier JVM_SET_STATIC_STRUCT_FIELD_BYTE = null;
  public static Identifier getJVM_SET_STATIC_STRUCT_FIELD_BYTE() {
    if (JVM_SET_STATIC_STRUCT_FIELD_BYTE == null)
      JVM_SET_STATIC_STRUCT_FIELD_BYTE = JTCRuntime.make("JVM_SET_STATIC_STRUCT_FIELD_BYTE");
    return JVM_SET_STATIC_STRUCT_FIELD_BYTE;
  }

  private static Identifier JVM_SET_STATIC_STRUCT_FIELD_SHORT = null;
  public static Identifier getJVM_SET_STATIC_STRUCT_FIELD_SHORT() {
    if (JVM_SET_STATIC_STRUCT_FIELD_SHORT == null)
      JVM_SET_STATIC_STRUCT_FIELD_SHORT = JTCRuntime.make("JVM_SET_STATIC_STRUCT_FIELD_SHORT");
    return JVM_SET_STATIC_STRUCT_FIELD_SHORT;
  }

  private static Identifier JVM_SET_STATIC_STRUCT_FIELD_DOUBLE = null;
  public static Identifier getJVM_SET_STATIC_STRUCT_FIELD_DOUBLE() {
    if (JVM_SET_STATIC_STRUCT_FIELD_DOUBLE == null)
      JVM_SET_STATIC_STRUCT_FIELD_DOUBLE = JTCRuntime.make("JVM_SET_STATIC_STRUCT_FIELD_DOUBLE");
    return JVM_SET_STATIC_STRUCT_FIELD_DOUBLE;
  }

  private static Identifier JVM_SET_STATIC_STRUCT_FIELD_LONG = null;
  public static Identifier getJVM_SET_STATIC_STRUCT_FIELD_LONG() {
    if (JVM_SET_STATIC_STRUCT_FIELD_LONG == null)
      JVM_SET_STATIC_STRUCT_FIELD_LONG = JTCRuntime.make("JVM_SET_STATIC_STRUCT_FIELD_LONG");
    return JVM_SET_STATIC_STRUCT_FIELD_LONG;
  }


  //////////////////////////////////////////////////////////////////////////////
  // Getter and setter names selected by type code
  //////////////////////////////////////////////////////////////////////////////

  public static final Identifier getGetterName (Type type) {
    // Picks by the numeric code alone. A Type whose getTypeCode returns 4 gets the int getter, 5
    // gets the long one, and both 9 and 10 share the object getter. Code 8 is not listed, so it
    // falls to default along with negative codes and codes above 10.
    switch (type.getTypeCode()) {
    case 0  : return getJVM_CP_GET_FIELD_BOOLEAN();
    case 1  : return getJVM_CP_GET_FIELD_BYTE();
    case 2  : return getJVM_CP_GET_FIELD_CHAR();
    case 3  : return getJVM_CP_GET_FIELD_SHORT();
    case 4  : return getJVM_CP_GET_FIELD_INT();
    case 5  : return getJVM_CP_GET_FIELD_LONG();
    case 6  : return getJVM_CP_GET_FIELD_FLOAT();
    case 7  : return getJVM_CP_GET_FIELD_DOUBLE();
    case 9  : return getJVM_CP_GET_FIELD_OBJECT();
    case 10 : return getJVM_CP_GET_FIELD_OBJECT();
    // No exception is raised for an unlisted code. The object getter's Identifier is turned into
    // text by string concatenation, _OF_BAD_TYPE is appended, and that new name is looked up. A
    // bad type therefore shows only as an unknown name in the generated output.
    default : return Identifier.lookup(getJVM_CP_GET_FIELD_OBJECT()
					    + "_OF_BAD_TYPE");
    }
  }

  public static final Identifier getSetterName (Type type) {
    // Uses the same code-to-kind mapping as getGetterName, so a read and a write of one Type name
    // the same kind. Keep the two switches in step when adding a code.
    switch (type.getTypeCode()) {
    case 0  : return getJVM_CP_SET_FIELD_BOOLEAN();
    case 1  : return getJVM_CP_SET_FIELD_BYTE();
    case 2  : return getJVM_CP_SET_FIELD_CHAR();
    case 3  : return getJVM_CP_SET_FIELD_SHORT();
    case 4  : return getJVM_CP_SET_FIELD_INT();
    case 5  : return getJVM_CP_SET_FIELD_LONG();
    case 6  : return getJVM_CP_SET_FIELD_FLOAT();
    case 7  : return getJVM_CP_SET_FIELD_DOUBLE();
    case 9  : return getJVM_CP_SET_FIELD_OBJECT();
    case 10 : return getJVM_CP_SET_FIELD_OBJECT();
    default : return Identifier.lookup(getJVM_CP_SET_FIELD_OBJECT()
					    + "_OF_BAD_TYPE");
    }
  }

  public static final Identifier getStaticGetterName (Type type) {
    // Same mapping as getGetterName, applied to the static constant-pool group; for example, code
    // 7 yields JVM_CP_GET_STATIC_FIELD_DOUBLE.
    switch (type.getTypeCode()) {
    case 0  : return getJVM_CP_GET_STATIC_FIELD_BOOLEAN();
    case 1  : return getJVM_CP_GET_STATIC_FIELD_BYTE();
    case 2  : return getJVM_CP_GET_STATIC_FIELD_CHAR();
    case 3  : return getJVM_CP_GET_STATIC_FIELD_SHORT();
    case 4  : return getJVM_CP_GET_STATIC_FIELD_INT();
    case 5  : return getJVM_CP_GET_STATIC_FIELD_LONG();
    case 6  : return getJVM_CP_GET_STATIC_FIELD_FLOAT();
    case 7  : return getJVM_CP_GET_STATIC_FIELD_DOUBLE();
    case 9  : return getJVM_CP_GET_STATIC_FIELD_OBJECT();
    case 10 : return getJVM_CP_GET_STATIC_FIELD_OBJECT();
    default : return
                             Identifier.lookup(getJVM_CP_GET_STATIC_FIELD_OBJECT()
					 + "_OF_BAD_TYPE");
    }
  }

  public static final Identifier getStaticSetterName (Type type) {
    // Static constant-pool setters with the same mapping. The fallback is the
    // JVM_CP_SET_STATIC_FIELD_OBJECT text followed by _OF_BAD_TYPE.
    switch (type.getTypeCode()) {
    case 0  : return getJVM_CP_SET_STATIC_FIELD_BOOLEAN();
    case 1  : return getJVM_CP_SET_STATIC_FIELD_BYTE();
    case 2  : return getJVM_CP_SET_STATIC_FIELD_CHAR();
    case 3  : return getJVM_CP_SET_STATIC_FIELD_SHORT();
    case 4  : return getJVM_CP_SET_STATIC_FIELD_INT();
    case 5  : return getJVM_CP_SET_STATIC_FIELD_LONG();
    case 6  : return getJVM_CP_SET_STATIC_FIELD_FLOAT();
    case 7  : return getJVM_CP_SET_STATIC_FIELD_DOUBLE();
    case 9  : return getJVM_CP_SET_STATIC_FIELD_OBJECT();
    case 10 : return getJVM_CP_SET_STATIC_FIELD_OBJECT();
    default : return
                             Identifier.lookup(getJVM_CP_SET_STATIC_FIELD_OBJECT()
                                    + "_OF_BAD_TYPE");
    }
  }

  public static final Identifier getStaticInstanceStructGetterName(Type type) {
    // Selects from the static struct group rather than the constant-pool group, with the same
    // codes: 0 boolean, 1 byte, 2 char, 3 short, and so on.
    switch (type.getTypeCode()) {
    case 0  : return getJVM_GET_STATIC_STRUCT_FIELD_BOOLEAN();
    case 1  : return getJVM_GET_STATIC_STRUCT_FIELD_BYTE();
    case 2  : return getJVM_GET_STATIC_STRUCT_FIELD_CHAR();
    case 3  : return getJVM_GET_STATIC_STRUCT_FIELD_SHORT();
    case 4  : return getJVM_GET_STATIC_STRUCT_FIELD_INT();
    case 5  : return getJVM_GET_STATIC_STRUCT_FIELD_LONG();
    case 6  : return getJVM_GET_STATIC_STRUCT_FIELD_FLOAT();
    case 7  : return getJVM_GET_STATIC_STRUCT_FIELD_DOUBLE();
    case 9  : return getJVM_GET_STATIC_STRUCT_FIELD_OBJECT();
    case 10 : return getJVM_GET_STATIC_STRUCT_FIELD_OBJECT();
    default : return
                             Identifier.lookup(getJVM_GET_STATIC_STRUCT_FIELD_OBJECT()
					 + "_OF_BAD_TYPE");
    }
  }

  public static final Identifier getStaticInstanceStructSetterName(Type type) {
    // Mirrors getStaticInstanceStructGetterName case by case, including the shared object entry
    // for 9 and 10.
    switch (type.getTypeCode()) {
    case 0  : return getJVM_SET_STATIC_STRUCT_FIELD_BOOLEAN();
    case 1  : return getJVM_SET_STATIC_STRUCT_FIELD_BYTE();
    case 2  : return getJVM_SET_STATIC_STRUCT_FIELD_CHAR();
    case 3  : return getJVM_SET_STATIC_STRUCT_FIELD_SHORT();
    case 4  : return getJVM_SET_STATIC_STRUCT_FIELD_INT();
    case 5  : return getJVM_SET_STATIC_STRUCT_FIELD_LONG();
    case 6  : return getJVM_SET_STATIC_STRUCT_FIELD_FLOAT();
    case 7  : return getJVM_SET_STATIC_STRUCT_FIELD_DOUBLE();
    case 9  : return getJVM_SET_STATIC_STRUCT_FIELD_OBJECT();
    case 10 : return getJVM_SET_STATIC_STRUCT_FIELD_OBJECT();
    default : return
                             Identifier.lookup(getJVM_SET_STATIC_STRUCT_FIELD_OBJECT()
                                     + "_OF_BAD_TYPE");
    }
  }

  // Interactive lookup of known identifiers; an empty line or end of input quits
  static public void main (String[] args) {
    // The loop ends only through the return on an empty line or end of input. Each pass prints a
    // prompt and flushes, so the prompt appears before the read blocks.
    for (;;) {
      System.out.print("> ");
      System.out.flush();
      DataInputStream dis = new DataInputStream(System.in);
      try {
	String line = dis.readLine();
	if (line == null || line.equals("")) return;
	// Lists every Identifier in the dictionary at that moment, not just this class's names. The
	// eager static finals exist because running main initializes this class. The lazily made names
	// appear only if their getters have already run, and main never calls them.
	Enumeration names = Identifier.getDictionary().elements();
	while (names.hasMoreElements()) {
	  String name = ((Identifier) names.nextElement()).toString();
	  // Matches when the name contains the whole line in all lower case or all upper case. Typing
	  // Null finds names containing null or NULL, but not a name containing Null itself.
	  if (name.indexOf(line.toLowerCase()) > -1 ||
	      name.indexOf(line.toUpperCase()) > -1)
	    System.out.println(name);
	}
      } catch (Exception e) {}
    }
  }
}

/*
 * Maps Java types from the compiler's type system onto the runtime's C-side Eo types and derives
 * the macro names that generated code uses for them. Each EoType is a ClassType whose signature is
 * a fixed package path plus a name. It is tagged with a kind (primitive, array or class) and a
 * shared/transient flag, and static factories build the fixed set of instances held in the public
 * static fields. The conversion methods switch on a Java type code and return one of those
 * instances. Class types instead go through two lazily built static Hashtables: one grown on
 * demand for user classes and one filled once from SystemNativeMethodInfo's parallel name arrays.
 * Getter, setter and size macro names are computed on first request and cached per instance.
 */
package oracle.aurora.ncomp.jvmc;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import oracle.aurora.ncomp.java.ClassType;
import oracle.aurora.ncomp.java.CompilerError;
import oracle.aurora.ncomp.java.Constants;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.tree.CastExpression;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.IdentifierExpression;

public class EoType extends ClassType
{

  /**
   * Attributes derivable for Eo types
   */

  Identifier deriveMacroName(String prefix, String posfix)
  {
    // Strips the space prefix ("eos" when shared, "eo" otherwise) from the type name, upper-cases
    // the rest and wraps it between the prefix plus space letter and posfix. For example, a shared
    // type whose getName() is "eossb4" with prefix "EOG_EO" gives "EOG_EOS" + "SB4" =
    // "EOG_EOSSB4". The transient "eosb4" with "EO" and "_SIZE" gives "EOTSB4_SIZE". A name
    // lacking the prefix is upper-cased whole.
    String typeName = getName();
    // The shared flag decides both which prefix is stripped and, through deriveName, whether S or
    // T follows the caller's prefix.
    if (isShared())
    {
      if (typeName.startsWith("eos"))
        typeName = typeName.substring(3);
    }
    else
    {
      if (typeName.startsWith("eo"))
        typeName = typeName.substring(2);
    }
    return Identifier.lookup(new StringBuffer()
			     .append("") 
                             .append(deriveName(prefix, isShared()))
                             .append(typeName.toUpperCase())
                             .append(posfix).toString());
  }

  /**
   * Shared space attibutes
   */

  private boolean isShared = false;
  /**
   * Defaults to false; among the factories only makeSharedPrimitiveType sets it.
   */
  public boolean isShared() {
    return isShared;
  }
  /**
   * Must be set before the first call to any of the name getters below, because each caches its
   * derived name and would keep the one computed under the old flag.
   */
  public void isShared(boolean value) {
    this.isShared = value;
  }
  private Identifier getterName = null;
  /**
   * Computed on the first call and reused afterwards; the compute methods are protected, so a
   * subclass can derive the name differently.
   */
  public Identifier getGetterName() {
    if (getterName == null)
      getterName = computeGetterName();
    return getterName;
  }
  protected Identifier computeGetterName() {
    // Yields EOG_EOS followed by the stripped name for shared types, and EOG_EOT followed by it
    // for transient ones.
    return deriveMacroName("EOG_EO", "");
  }
  private Identifier setterName = null;
  public Identifier getSetterName() {
    if (setterName == null)
      setterName = computeSetterName();
    return setterName;
  }
  protected Identifier computeSetterName() {
    return deriveMacroName("EOS_EO", "");
  }
  private Identifier sizeMacroName = null;
  public Identifier getSizeMacroName() {
    if (sizeMacroName == null)
      sizeMacroName = computeSizeMacroName();
    return sizeMacroName;
  }
  protected Identifier computeSizeMacroName() {
    return deriveMacroName("EO", "_SIZE");
  }
  static final String sharedSpaceSuffix = "S";
  static final String transientSpaceSuffix = "T";
  /**
   * Appends S for shared space or T for transient space to the prefix, e.g. ("EOS_EO", false)
   * gives "EOS_EOT".
   */
  private static String deriveName(String prefix, boolean isShared) {
    return new StringBuffer().append(prefix)
                             .append(isShared? sharedSpaceSuffix:
                                               transientSpaceSuffix).toString();
  }

  /**
   * Kinds
   */

  static final int KIND_EO_PRIMITIVE = 0;
  static final int KIND_EO_ARRAY     = 1;
  static final int KIND_EO_CLASS     = 2;

  /**
   * Every instance starts as a primitive; makeArrayType and makeClassType overwrite the kind right
   * after construction, and isPrimitive, isArray and isClass test it.
   */
  private int kind = KIND_EO_PRIMITIVE;
  public void setKind(int kind) {
    this.kind = kind;
  }
  public int getKind() {
    return kind;
  }

  private EoType(String sig, Identifier n) {
    super(sig, n);
  }

  /**
   * Builds a reference-style signature from a package path and name and uses the bare name as the
   * identifier. For example, the primitive path plus "eosb4" gives
   * "Loracle/aurora/ncomp/runtime/types/primitive/eosb4;".
   */
  private static EoType makeEoType(String prefix, String name) {
    return new EoType(new StringBuffer().append(prefix)
                                        .append(name).append(";").toString(), 
		      Identifier.lookup(name));
  }

  private static EoType makePrimitiveType(String name) {
    return makeEoType("Loracle/aurora/ncomp/runtime/types/primitive/", name);
  }

  private static EoType makeSharedPrimitiveType(String name) {
    EoType t = makePrimitiveType(name);
    t.isShared(true);
    return t;
  }

  /**
   * Names given without a path are treated as primitives.
   */
  private static EoType makeEoType(String name) {
    return makePrimitiveType(name);
  }

  private static EoType makeEoType(Identifier id) {
    return makeEoType(id.toString());
  }

  static EoType makeArrayType(String name) {
    EoType t = makeEoType("Loracle/aurora/ncomp/runtime/types/arrays/", name);
    t.setKind(KIND_EO_ARRAY);
    return t;
  }

  static EoType makeClassType(String name) {
    EoType t = makeEoType("Loracle/aurora/ncomp/runtime/types/classes/", name);
    t.setKind(KIND_EO_CLASS);
    return t;
  }

  public static boolean isPrimitive(Type t)
  {
    final Type type = t;
    // EoTypes answer by their kind; any other type counts as primitive only when its signature
    // lies under the same primitive path that makePrimitiveType uses.
    if (type != null && type instanceof EoType)
      return ((EoType) type).isPrimitive();
    else
    {
      return t.getTypeSignature().startsWith("Loracle/aurora/ncomp/runtime/types/primitive/");
    }
  }

  public boolean isPrimitive()
  {
    int kind = getKind();
    return kind == KIND_EO_PRIMITIVE;
  }

  public boolean isArray()
  {
    int kind = getKind();
    return kind == KIND_EO_ARRAY;
  }

  public boolean isClass()
  {
    int kind = getKind();
    return kind == KIND_EO_CLASS;
  }


  /**
   * Eo types used for compiling
   */

  public static Type javaLangClass      = Type.tClass(Constants.idJavaLangClass);
  public static Type javaLangString     = Type.tClass(Constants.idJavaLangString);
  public static Type javaLangObject     = Type.tClass(Constants.idJavaLangObject);
  /**
   * These instances are created once at class initialization and compared by reference elsewhere
   * in this class (castTo tests t != sb8, javaTypeToJonType tests type == javaLangClass), so
   * conversions return these same objects rather than new ones.
   */
  public static Type unknown            = makeEoType("unknown");
  public static Type eoNull             = makeEoType("null");
  public static Type eoVoid             = makeEoType("void");
  public static Type eoBoolean          = makeEoType("eoboolean");
  public static Type eoFloat            = makeEoType("eofloat");
  public static Type eoDouble           = makeEoType("eodouble");

  public static Type sb1                = makeEoType("eosb1");
  public static Type sb2                = makeEoType("eosb2");
  public static Type sb4                = makeEoType("eosb4");
  public static Type sb8                = makeEoType("eosb8");
  public static Type text2              = makeEoType("eounitext");


  /**
   * The two class-kind entries; typeWide sends every class and array type to object.
   */
  public static Type object             = makeClassType("jtc_object");
  public static Type joeClass           = makeClassType("joe_class*");

  /**
   * Array type names keep a trailing '*'; javaElementTypeToArrayType picks among them by element
   * type.
   */
  public static Type nullArray          = makeArrayType("nullarray*");
  public static Type boolArray          = makeArrayType("eoblarray*");
  public static Type sb1Array           = makeArrayType("eosb1array*");
  public static Type dbcharArray        = makeArrayType("eodbchararray*");
  public static Type sb2Array           = makeArrayType("eosb2array*");
  public static Type sb4Array           = makeArrayType("eosb4array*");
  public static Type sb8Array           = makeArrayType("eosb8array*");
  public static Type floatArray         = makeArrayType("eofltarray*");
  public static Type doubleArray        = makeArrayType("eodblarray*");
  public static Type typedArray         = makeArrayType("eotypedarray*");
  public static Type javaObjectArray    = makeArrayType("eojava_object_array*");
  public static Type javaScalarArray    = makeArrayType("eojava_scalar_array*");

  public static Type unknownArray       = makeArrayType("unknownarray*");

  /**
   * Primitive EoTypes used for compiling into shared space
   */

  public static EoType eoBooleanShared = makeSharedPrimitiveType("eosboolean");
  /**
   * Shared-space primitives carry the shared flag, so their derived macro names use the S letter
   * and have the "eos" prefix stripped.
   */
  public static EoType eoFloatShared   = makeSharedPrimitiveType("eosfloat");
  public static EoType eoDoubleShared  = makeSharedPrimitiveType("eosdouble");
  public static EoType sb1Shared       = makeSharedPrimitiveType("eossb1");  
  public static EoType sb2Shared       = makeSharedPrimitiveType("eossb2");
  public static EoType sb4Shared       = makeSharedPrimitiveType("eossb4");
  public static EoType sb8Shared       = makeSharedPrimitiveType("eossb8");
  public static EoType objectShared    = makeSharedPrimitiveType("eosref");
  public static EoType text2Shared     = makeSharedPrimitiveType("eosunitext");



  /** 
   * Classes in the programmer's source that have been changed to C
   * names for Jon are defined in this table.  The key for this
   * Hashtable is a Type for the class and the object is the EoType
   * for that translated Java type.
   */

  private static Hashtable translatedClassTypeTable = null;
  /**
   * Created empty on first use and then grown by javaClassTypeToTranslatedType, one entry per Java
   * class type seen; being static, its entries last for the life of the class.
   */
  public static Hashtable getTranslatedClassTypeTable() {
    if (translatedClassTypeTable == null)
      translatedClassTypeTable = computeTranslatedClassTypeTable();
    return translatedClassTypeTable;
  }
  protected static Hashtable computeTranslatedClassTypeTable() {
    return new Hashtable(); 
  }

  /**
   * Classes in the Jon system are defined in this table.  The key for
   * this Hashtable is a Type for the class and the object is the EoType
   * for that translated Java type.
   */

  private static Hashtable jonSystemClassTypeTable = null;
  /**
   * Built once on first use from SystemNativeMethodInfo; the code here never changes it
   * afterwards.
   */
  public static Hashtable getJonSystemClassTypeTable() {
    if (jonSystemClassTypeTable == null)
      jonSystemClassTypeTable = computeJonSystemClassTypeTable();
    return jonSystemClassTypeTable;
  }
  /**
   * Pairs javaClasses[i] with cClasses[i] by index, so cClasses must have at least as many entries
   * as javaClasses. Each key is a class Type for the Java name, and each value is a class-kind
   * EoType named after the C name plus '*'. A repeated key has its mapping replaced by the later
   * put.
   */
  protected static Hashtable computeJonSystemClassTypeTable() {
    Hashtable typeTable = new Hashtable();
    final int length = SystemNativeMethodInfo.javaClasses.length;
    for (int i = 0; i < length; i++)
    {
      Object o = typeTable.get(SystemNativeMethodInfo.javaClasses[i]);
      if (o != null)
      {
	/* an existing mapping is overwritten below */
      }
      typeTable.put(Type.tClass(Identifier.lookup(new StringBuffer().append("").append(SystemNativeMethodInfo.javaClasses[i]).toString())), 
		    makeClassType(new StringBuffer().append(SystemNativeMethodInfo.cClasses[i]).append("*").toString()));
    }
    return typeTable;
  }
			 

  /**
   * return a Jon EoType for java.lang.Object classes, handles class
   * names <-> C names mapping, non-jontypes, etc.
   */

  private static EoType javaClassTypeToTranslatedType(Type t) {
    // On a miss, or a value that is not an EoType, builds a "jtcstruct_<C name>*" class type and
    // stores it, so later calls with the same key return the same instance.
    Object entry = getTranslatedClassTypeTable().get(t);
    /* class hasn't been mapped to a C type yet */
    if (entry == null || !(entry instanceof EoType))
    {
      EoType newType = makeClassType(t);
      getTranslatedClassTypeTable().put(t, newType);
      return newType;
    }
    return (EoType) entry;
  }

  /**
   * return a Jon EoType for java system class
   */

  private static EoType javaClassTypeToJonSystemType(Type t) {
    // Returns null rather than throwing when the class has no system mapping, so callers of
    // javaTypeToJonType must handle null.
    Object entry = getJonSystemClassTypeTable().get(t);
    /* class is not a known Jon system class */
    if (entry == null || !(entry instanceof EoType))
    {
      return null;
    }
    return (EoType) entry;
  }


  /**
   * return a Jon EoType representing the given Java type
   */



  public static Type type(Type type) {
    // Primitives, void and null map to the fixed transient instances; class types go through the
    // translated-class cache and arrays through arrayType; any other type code raises
    // CompilerError.
    switch (type.getTypeCode()) {
    case Constants.TC_BOOLEAN: 
      return eoBoolean;
    case Constants.TC_CHAR: 
      return text2;
    case Constants.TC_FLOAT: 
      return eoFloat;
    case Constants.TC_DOUBLE: 
      return eoDouble;
    case Constants.TC_BYTE: 
      return sb1;
    case Constants.TC_SHORT: 
      return sb2;
    case Constants.TC_INT: 
      return sb4;
    case Constants.TC_LONG: 
      return sb8;
    case Constants.TC_VOID: 
      return eoVoid;
    case Constants.TC_NULL: 
      return eoNull;
    case Constants.TC_CLASS: 
      return javaClassTypeToTranslatedType(type);
    case Constants.TC_ARRAY: 
      return arrayType(type);
    default:
      throw new CompilerError("Bad Type "+type);
    }
  }

  /**
   * 
   * Return a Jon EoType representing the given Java type
   * Used to create field types in a compiled Java class.
   */

  public static EoType javaTypeToInstanceFieldType(Type type) {
    // Matches type() except that boolean and byte map to the shared-space variants eoBooleanShared
    // and sb1Shared; the casts are needed only because the fixed fields are declared as Type.
    switch (type.getTypeCode()) {
    case Constants.TC_BOOLEAN: 
      return eoBooleanShared;
    case Constants.TC_CHAR: 
      return (EoType) text2;
    case Constants.TC_FLOAT: 
      return (EoType) eoFloat;
    case Constants.TC_DOUBLE: 
      return (EoType) eoDouble;
    case Constants.TC_BYTE: 
      return sb1Shared;
    case Constants.TC_SHORT: 
      return (EoType) sb2;
    case Constants.TC_INT: 
      return (EoType) sb4;
    case Constants.TC_LONG: 
      return (EoType) sb8;
    case Constants.TC_VOID: 
      return (EoType) eoVoid;
    case Constants.TC_NULL: 
      return (EoType) eoNull;
    case Constants.TC_CLASS: 
      return javaClassTypeToTranslatedType(type);
    case Constants.TC_ARRAY: 
      return (EoType) arrayType(type);
    default:
      throw new CompilerError("Bad Type "+type);
    }
  }

  /* Use Jon representation of Java type.  Java's boolean, bytes,
   * shorts, ints, longs are translated into Jon's eoboolean, sb1,
   * sb2, sb4, sb8; chars become eounitext.  floats and doubles are
   * expressed as Jon's floats and doubles, respectively.  Java array
   * types are translated to Jon's arrays; for example, Java's int[]
   * is Jon's eosb4array.  Class types map to Jon system classes, or
   * null when the class is not one of them. */

  public static EoType javaTypeToJonType(Type type) {
    switch (type.getTypeCode()) {
    case Constants.TC_BOOLEAN: 
      return (EoType) eoBoolean;
    case Constants.TC_CHAR: 
      return (EoType) text2;
    case Constants.TC_FLOAT: 
      return (EoType) eoFloat;
    case Constants.TC_DOUBLE: 
      return (EoType) eoDouble;
    case Constants.TC_BYTE: 
      return (EoType) sb1;
    case Constants.TC_SHORT: 
      return (EoType) sb2;
    case Constants.TC_INT: 
      return (EoType) sb4;
    case Constants.TC_LONG: 
      return (EoType) sb8;
    case Constants.TC_VOID: 
      return (EoType) eoVoid;
    case Constants.TC_NULL: 
      return (EoType) eoNull;
    case Constants.TC_CLASS: 
      // Object and java.lang.Class are checked by reference before the system table, giving object
      // and joeClass; any other class may come back null.
      if (type == Type.tObject)
      {
	return (EoType) object;
      }
      else if (type == javaLangClass)
      {
	return (EoType) joeClass;
      }
      else
      {
	return javaClassTypeToJonSystemType(type);
      }
    case Constants.TC_ARRAY: 
      return (EoType) arrayType(type);
    default:
      throw new CompilerError("Bad Type "+type);
    }
  }

  /* return true if Java type is primitive, null or void */

  public static boolean javaTypeisPrimitive(Type type) {
    // Null and void count as primitive here, alongside the eight primitive kinds.
    switch (type.getTypeCode()) {
    case Constants.TC_BOOLEAN: 
    case Constants.TC_CHAR: 
    case Constants.TC_FLOAT: 
    case Constants.TC_DOUBLE: 
    case Constants.TC_BYTE: 
    case Constants.TC_SHORT: 
    case Constants.TC_INT: 
    case Constants.TC_LONG: 
    case Constants.TC_NULL: 
    case Constants.TC_VOID: 
      return true;
    case Constants.TC_CLASS: 
    case Constants.TC_ARRAY: 
      return false;
    default:
      throw new CompilerError("Bad Type "+type);
    }
  }


  /** 
   * Return EoType representing the type that type will be turned into in shared space.
   */

  public static EoType javaTypeToSharedSpaceEoType(Type type) {
    // Every class and array type collapses to the single shared reference type objectShared; null
    // and void have no shared-space form and raise CompilerError.
    switch (type.getTypeCode()) {
    case Constants.TC_BOOLEAN: 
      return eoBooleanShared;
    case Constants.TC_CHAR: 
      return text2Shared;
    case Constants.TC_FLOAT: 
      return eoFloatShared;
    case Constants.TC_DOUBLE: 
      return eoDoubleShared;
    case Constants.TC_BYTE: 
      return sb1Shared;
    case Constants.TC_SHORT: 
      return sb2Shared;
    case Constants.TC_INT: 
      return sb4Shared;
    case Constants.TC_LONG: 
      return sb8Shared;
    case Constants.TC_CLASS: 
      return objectShared;
    case Constants.TC_ARRAY: 
      return objectShared;
    default:
      throw new CompilerError("Bad Type "+type);
    }
  }

  /* return size of type in shared space */

  public static int javaTypeToSharedSpaceEoTypeSize(Type type) {
    // Sizes in bytes, matching the shared types chosen above; class and array references take 4
    // bytes, the same as int.
    switch (type.getTypeCode()) {
    case Constants.TC_BOOLEAN: 
      return 1;
    case Constants.TC_BYTE: 
      return 1;
    case Constants.TC_CHAR: 
      return 2;
    case Constants.TC_SHORT: 
      return 2;
    case Constants.TC_FLOAT: 
      return 4;
    case Constants.TC_INT: 
      return 4;
    case Constants.TC_DOUBLE: 
      return 8;
    case Constants.TC_LONG: 
      return 8;
    case Constants.TC_CLASS: 
      return 4;
    case Constants.TC_ARRAY: 
      return 4;
    default:
      throw new CompilerError("Bad Type "+type);
    }
  }

  /**
   * Each type is aligned to its own size, so a double or long sits on an 8-byte boundary and a
   * char on a 2-byte one.
   */
  public static int javaTypeToSharedSpaceEoTypeAlignment(Type type) {
    return javaTypeToSharedSpaceEoTypeSize(type);
  }

  
  /**
   * Converts element by element with type(), returning a new array of the same length; an empty
   * input gives an empty array.
   */
  public static Type[] types(Type[] types)
  {
    final int length = types.length;
    Type[] translatedTypes = new Type[length];
    for (int i = 0; i < length; i++)
    {
      translatedTypes[i] = type(types[i]);
    }
    return translatedTypes;
  }

  /**
   * Widens to at least int: boolean, char, byte and short all become sb4, while every reference
   * becomes object rather than a specific class type.
   */
  public static Type typeWide(Type type) {
    switch (type.getTypeCode()) {
    case Constants.TC_BOOLEAN: 
      return sb4;
    case Constants.TC_CHAR: 
      return sb4;
    case Constants.TC_BYTE: 
      return sb4;
    case Constants.TC_SHORT: 
      return sb4;
    case Constants.TC_INT: 
      return sb4;
    case Constants.TC_LONG: 
      return sb8;
    case Constants.TC_FLOAT: 
      return eoFloat;
    case Constants.TC_DOUBLE: 
      return eoDouble;
    case Constants.TC_NULL: 
      return eoNull;
    case Constants.TC_VOID: 
      return eoVoid;
    case Constants.TC_CLASS: 
      return object;
    case Constants.TC_ARRAY: 
      return object;
    default:
      throw new CompilerError("Bad Type "+type);
    }
  }

  public static Type[] typesWide(Type[] types)
  {
    final int length = types.length;
    Type[] translatedTypes = new Type[length];
    for (int i = 0; i < length; i++)
    {
      translatedTypes[i] = typeWide(types[i]);
    }
    return translatedTypes;
  }

  private static String classTypeString(Type type)
  {
    return JavaName.toC(type.getClassName().toString());
  }

  /**
   * Unlike the String overload, derives the C name from the Java class name and wraps it as
   * "jtcstruct_<name>*".
   */
  private static EoType makeClassType(Type type)
  {
    return makeClassType(new StringBuffer().
			 append("jtcstruct_")
			 .append(classTypeString(type))
			 .append("*").toString());
  }
			 
  /**
   * Takes the element type of an array type; e.g. int[] has element int and yields sb4Array.
   */
  public static Type arrayType(Type type)
  {
    Type eType = type.getElementType();
    return javaElementTypeToArrayType(eType);
  }

  /**
   * One-dimensional arrays get a typed array per primitive, with char using dbcharArray and any
   * class element using typedArray. An element that is itself an array passes its own element to
   * the multi-dimensional mapping.
   */
  public static Type javaElementTypeToArrayType(Type eType)
  {
    switch(eType.getTypeCode()) 
    {
    case Constants.TC_CHAR: 
      return dbcharArray;
    case Constants.TC_BOOLEAN:
      return boolArray;
    case Constants.TC_BYTE:
      return sb1Array;
    case Constants.TC_SHORT:
      return sb2Array;
    case Constants.TC_FLOAT:
      return floatArray;
    case Constants.TC_DOUBLE:
      return doubleArray;
    case Constants.TC_INT:
      return sb4Array;
    case Constants.TC_LONG:
      return sb8Array;
    case Constants.TC_ARRAY:
      return javaMultiArrayElementTypeToArrayType(eType.getElementType());
    case Constants.TC_NULL:
      return nullArray;
    case Constants.TC_CLASS:
      return typedArray;
    default: 
      throw new CompilerError("Bad Type "+eType);
    }
  }


  /**
   * Recurses through nested array levels until it reaches a non-array element. Both int[][] and
   * int[][][] end at int and give javaScalarArray, while String[][] gives javaObjectArray; null or
   * void elements raise CompilerError.
   */
  private static Type javaMultiArrayElementTypeToArrayType(Type eType)
  {
    switch(eType.getTypeCode()) 
    {
    case Constants.TC_BOOLEAN:
    case Constants.TC_BYTE:
    case Constants.TC_CHAR: 
    case Constants.TC_SHORT:
    case Constants.TC_FLOAT:
    case Constants.TC_DOUBLE:
    case Constants.TC_INT:
    case Constants.TC_LONG:
      return javaScalarArray;
    case Constants.TC_ARRAY:
      return javaMultiArrayElementTypeToArrayType(eType.getElementType());
    case Constants.TC_CLASS:
      return javaObjectArray;
    default: 
      throw new CompilerError("Bad Type "+eType);
    }
  }
  
  /**
   * Wraps the expression in a cast whose target identifier is the type's name. The exceptions are
   * sb8, eoDouble and eoFloat, compared by reference, which come back unchanged.
   */
  public static Expression castTo(Type t, Expression expression)
  {
    if (t != sb8 && t != eoDouble && t != eoFloat)
    {
      Identifier typecast = Identifier.lookup( new StringBuffer().append("")
					       .append(Identifier.lookup(t.getName())).toString());
      return new CastExpression(0, new IdentifierExpression(0, typecast), expression);
    }
    else
    {
      return expression;
    }
  }

  /**
   * Interactive loop: reads one line per prompt and stops on end of input or an empty line. For
   * the command "primitives" it prints every value in the translated-class table. Other commands
   * do nothing, and any exception is caught so the loop keeps prompting.
   */
  public static void main(String[] args)
  {
    while (true)
    {
      System.out.print("eotypes> ");
      System.out.flush();
      DataInputStream in = new DataInputStream(System.in);
      try
      {
	String command = in.readLine();
	if (command == null || command.equals(""))
	{
	  return;
	}
	else
	{
	  if (command.equals("primitives"))
	  {	 
	    Enumeration keys = getTranslatedClassTypeTable().elements();
	    while (keys.hasMoreElements())
	    {
	      Type t = (Type) keys.nextElement();
	      System.out.println(new StringBuffer().append("-- t: ").append(t).toString());
	    }
	  }
	}
      }
      catch (Exception e)
      {
      }
    }
  }
}

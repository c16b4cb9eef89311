package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;

/**
 * Types of the runtime that translated methods take as their required arguments: the context,
 * the stack frame and the class (clint) a method runs in.
 */
public class RuntimeType {
  public static final Type context = Type.tType("Loracle/aurora/ncomp/jvmc/jtc_context;");
  public static final Type frame   = Type.tType("Loracle/aurora/ncomp/jvmc/jtc_frame;");
  public static final Type clint   = Type.tType("Loracle/aurora/ncomp/jvmc/jtc_clint;");

  /**
   * The type of a pointer to a translated function that returns the target type t: jtc_fptr_
   * followed by the name of a primitive type (jtc_fptr_eosb4, jtc_fptr_void), and jtc_fptr_object
   * for all references.
   */
  public static Identifier toFunctionPointerTypeName(Type t) {
    String name = EoType.isPrimitive(t) ? t.typeString("", true, true) : "object";
    return Identifier.lookup("jtc_fptr_" + name);
  }
}

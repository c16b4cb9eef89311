/*
 * Maps Java names and types to Scheme identifiers and type strings, and assembles define_object
 * forms that describe a class and its slots. typeString picks a name from the type code, passing
 * arrays to arrayTypeString, which keys on the element type, and classes to classTypeString.
 * makeFieldList turns each field into a (name type) pair, and both build methods wrap those pairs
 * in a TopForm laid out as the comment before them shows. main prints EoType's mapping for each
 * argument.
 */
package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.Constants;
import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.tree.Syntax;
import oracle.aurora.ncomp.tree.lisp.List;
import oracle.aurora.ncomp.tree.lisp.TopForm;

public class Moss implements Constants {

  public static Identifier toSchemeName(String javaName) {
    return Identifier.lookup(JavaName.toScheme(javaName));
  }

  public static Identifier toSchemeName(Identifier id) {
      return(toSchemeName(id.toString()));
  }
  
  public static Identifier classNameToMossClassInstanceName(Identifier name) {
    // The suffix is appended before conversion, so a class named Foo is converted from the string
    // "FooClassObject".
    return toSchemeName("" + name + "ClassObject");
  }
  
  /**
   * No case throws: codes with no case fall through to "unknown".
   */
  public static String typeString(Type ty) {
    String result = null;
    switch (ty.getTypeCode()) {
    case Type.TC_BOOLEAN:
      result = "eoboolslot";
      break;
    case Type.TC_CHAR:
      result = "eotext";
      break;
    case Type.TC_BYTE:
      result = "eosb1";
      break;
    case Type.TC_SHORT:
      result = "eosb2";
      break;
    case Type.TC_INT:
      result = "eosb4";
      break;
    case Type.TC_LONG:
      result = "(struct eosb8)";
      break;
    case Type.TC_FLOAT:
      result = "eofloat";
      break;
    case Type.TC_DOUBLE:
      result = "eodouble";
      break;
    case Type.TC_ARRAY:
      // Only the element type decides the array name, so all arrays with the same element type
      // share one string.
      result = arrayTypeString(ty);
      break;
    case Type.TC_CLASS:
      result = classTypeString(ty);
      break;
    case Type.TC_VOID:
      result = "void";
      break;
    case Type.TC_NULL:
      result = "null";
      break;
    case Type.TC_ERROR:
      result = "<error>";
      break;
    default:
      result = "unknown";
    }
    return result;
  }

  private static String classTypeString(Type ty) {
    // Only the class name passes through toSchemeName; the "eoref " prefix is put in front of the
    // converted name.
    return "eoref " + toSchemeName(ty.getClassName());
  }

  private static String arrayTypeString(Type ty) {
    String result = null;
    // Element arrays map to one name (eojava_object_array), and all class elements map to
    // eotypedarray, whatever the class.
    switch (ty.getElementType().getTypeCode()) {
    case Type.TC_BOOLEAN:
      result = "eoboolarray";
      break;
    case Type.TC_CHAR:
      result = "eodbchararray";
      break;
    case Type.TC_BYTE:
      result = "eosb1array";
      break;
    case Type.TC_SHORT:
      result = "eosb2array";
      break;
    case Type.TC_INT:
      result = "eosb4array";
      break;
    case Type.TC_LONG:
      result = "eosb8array";
      break;
    case Type.TC_FLOAT:
      result = "eofloatarray";
      break;
    case Type.TC_DOUBLE:
      result = "eodoublearray";
      break;
    case Type.TC_ARRAY:
      result = "eojava_object_array";
      break;
    case Type.TC_CLASS:
      result = "eotypedarray";
      break;
    case Type.TC_NULL:
      result = "nullarray";
      break;
    case Type.TC_ERROR:
      result = "<error>";
      break;
    default:
      result = "unknownarray";
    }
    return result;
  }


  //////////////  Slot Descriptions  //////////////////////////////

  static List makeFieldList(FieldDefinition[] fields) {
    // Descriptors keep the order of the fields array; an empty array gives a list built from zero
    // slots.
    Syntax[] slots = new Syntax[fields.length];
    for (int i = 0; i < fields.length; i++) {
      slots[i] = Moss.makeFieldDescriptor(fields[i]);
    }
    return List.make(slots);
  }

  public static Syntax makeFieldDescriptor(FieldDefinition field) {
    // The one-element list holds the type; cons then puts the field name in front, giving (name
    // type). The type string is itself converted by toSchemeName.
    return
      (new List(Moss.toSchemeName(Moss.typeString(field.getType())))).
      cons(Moss.toSchemeName(field.getName()));
  }


  //////////////  Class Descriptions  //////////////////////////////////

  // (define_object <name>
  //       (desc "<docstring>")
  //       (super joe_obj)
  //       (abstract? t/f)
  //       (slots (<name> <type>)...))

  private static List rootSuperSlotDescriptor() {
    // Gives (super joe_obj), so every description built here names joe_obj as its superclass.
    return new List(Symbol.joe_obj).cons(Symbol.superId);
  }


  public static Syntax buildClassObjectDescription(Identifier name, String docString, FieldDefinition[] fields, boolean abstract_p) {
  // The form is built back to front: slots is the last element, and each cons adds the clause
  // before it. The final order is define_object, name, desc, super, abstract?, slots.
  List slots = new List(Symbol.slots, makeFieldList(fields));
  List tail = new List(slots);
  // abstract_p chooses between Scheme.t and Scheme.f as the value of the abstract? clause.
  tail = tail.cons(new List(abstract_p ? Scheme.t : Scheme.f).cons(Symbol.abstract_qm));
  tail = tail.cons(rootSuperSlotDescriptor());
  tail = tail.cons(new List(Syntax.make(docString)).cons(Symbol.desc));
  tail = tail.cons(toSchemeName(name));
  tail = tail.cons(Symbol.define_object);
  return new TopForm(null, tail);
}

  public static Syntax buildInstanceDescription(Identifier name, String docString, FieldDefinition[] fields, boolean abstract_p) {
    // The steps match buildClassObjectDescription one for one, so the same arguments give the same
    // form.
    List slots = new List(Symbol.slots, makeFieldList(fields));
    List tail = new List(slots);
    tail = tail.cons(new List(abstract_p ? Scheme.t : Scheme.f).cons(Symbol.abstract_qm));
    tail = tail.cons(rootSuperSlotDescriptor());
    tail = tail.cons(new List(Syntax.make(docString)).cons(Symbol.desc));
    tail = tail.cons(toSchemeName(name));
    tail = tail.cons(Symbol.define_object);
    return new TopForm(null, tail);
  }


  public static void main(String[] args) {
    for (int i = 0; i < args.length; i++) {
      // Each argument is read by Type.tType as a type signature before EoType maps it.
      Type ty = EoType.type(Type.tType(args[i]));
      System.out.println(Syntax.toString(ty));
    }
  }
  
}

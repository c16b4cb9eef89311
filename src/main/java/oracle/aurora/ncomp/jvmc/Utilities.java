/*
 * Helpers that turn constant-pool entries of an InstructionFlow into value-type codes and
 * generated names for the translator. Each field, method and class helper has the same shape: it
 * builds a name and an alias through the translator's NameMapper, binds the pair in an Aliases
 * table, reads back the alias bound to the name, and records the access in the flow's
 * field-access, method-call or class-ref info. The type helpers map pool tags to short codes ("i",
 * "f", "xl", "xd", "a"). Bad entries produce an error identifier or a diagnostic string instead of
 * an exception. The variable-name helpers also register each name with the flow's temps.
 */
package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.BinaryConstantPool;
import oracle.aurora.ncomp.java.ClassDeclaration;
import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.MethodType;
import oracle.aurora.ncomp.runtime.JTCRuntime;

final class Utilities implements OpcodeConstants {

  /**
   * Appends copies of c until the result is n characters long, so ("ab", 5, '.') gives "ab...". A
   * string already n or longer comes back unchanged.
   */
  public static String padRight(String s, int n, char c) {
    int len = n - s.length();
    // Clamping to zero matters because a negative array size would throw
    // NegativeArraySizeException.
    if (len < 0) len = 0;
    char[] c_buff = new char[len];
    for (int i = 0; i < len; i++) {
      c_buff[i] = c;
    }
    return s + new String(c_buff);
  }

  /**
   * Same as padRight but puts the padding in front, so ("7", 3, '0') gives "007".
   */
  public static String padLeft(String s, int n, char c) {
    int len = n - s.length();
    if (len < 0) len = 0;
    char[] c_buff = new char[len];
    for (int i = 0; i < len; i++) {
      c_buff[i] = c;
    }
    return new String(c_buff) + s ;
  }

  /**
   * Prints the message and the stack of a new exception to standard output so the call site is
   * visible. Nothing is thrown, so translation carries on after the report.
   */
  public static void error(String s) {
    System.out.println("\nncomp error: "+s+" at");
    (new Exception(s)).printStackTrace(System.out);
  }

  /**
   * Reads the resolved entry from the flow's JavaConstantPool, whereas the info* and type helpers
   * below read tags from the raw BinaryConstantPool.
   */
  public static Object getConstant(InstructionFlow flow, int index) {
    return flow.getConstants().getConstant(index);
  }

  /**
   * Any entry that is not a String makes this cast throw ClassCastException.
   */
  public static String infoText(InstructionFlow flow, int index) {
    Object obj=null;
    return (String)getConstant(flow, index);
  }

  public static String methodJavaDeclarationText(int index, int methodOrinterface) {
    return null;
  }

  /**
   * Maps the raw tag at index to a value-type code: tags 3, 4, 5 and 6 give "i", "f", "xl" and
   * "xd", and any tag not listed gives "a".
   */
  public static String infoTypeValue(InstructionFlow flow, int index) {
    BinaryConstantPool cp = flow.getBinaryConstantPool();
    switch(cp.getConstantType(index)) {
      case 3: 
        return "i";
      case 4:
        return "f";
      case 5:
        return "xl";
      case 6:
        return "xd";
      case 9:
        {
	  // Resolves the entry through the translator's environment and converts the character just
	  // after the first space of its string form. With no space, indexOf returns -1 and charAt(0)
	  // is used.
	  String sg = cp.getConstant(index, flow.getTranslator().getEnv()).toString();
          return JVMFieldDescriptor.toValueType(sg.charAt(sg.indexOf(' ')+1));
        }
      case 10:
        {
	  // Uses the character just after the first ')' of the resolved entry's string form, i.e.
	  // whatever follows the parameter list.
	  String sg = cp.getConstant(index, flow.getTranslator().getEnv()).toString();
          return JVMFieldDescriptor.toValueType(sg.charAt(sg.indexOf(')')+1));
        }
      default:
        return "a";
    }
  }

  /**
   * Like infoTypeValue, but only the listed tags are expected here. Any other tag prints the tag
   * and the resolved entry, then still returns "a" so translation continues.
   */
  public static String getConstantType(InstructionFlow flow, int index) {
    BinaryConstantPool cp = flow.getBinaryConstantPool();
    int k = cp.getConstantType(index);
    switch(k) {
      case 3: return "i";
      case 4: return "f";
      case 5: return "xl";
      case 6: return "xd";
      case 8: return "a";
      default: 
        System.out.println("Utilities.getConstantType() constant is not java constant: "+k);
	System.out.println(cp.getConstant(index, flow.getTranslator().getEnv()).toString());
        return "a";
    }
  }

  /**
   * Reads from the resolved pool and only handles tag 9, the tag the message calls CONSTANT_FIELD.
   * It converts the first character of the field's type signature, and any other tag prints a
   * diagnostic and gives "a".
   */
  public static String getFieldType(InstructionFlow flow, int index) {
    JavaConstantPool cp = flow.getConstants();
    switch(cp.getConstantType(index)) {
      case 9:
        return JVMFieldDescriptor.toValueType
          (((FieldDefinition)(cp.getConstant(index))).getType().getTypeSignature().charAt(0));
      default: 
        System.out.println("Utilities.getFieldType() constant is not CONSTANT_FIELD");
        return "a";
    }
  }

  /**
   * Walks raw pool integers instead of resolving entries through the environment. The tag cases
   * match infoTypeValue, but the descriptor is reached by following packed 16-bit indices.
   */
  public static String infoTypeValueLite(InstructionFlow flow, int index) {
    BinaryConstantPool cp = flow.getBinaryConstantPool();
    switch(cp.getConstantType(index)) {
      case 3: return "i";
      case 4: return "f";
      case 5: return "xl";
      case 6: return "xd";
      case 9:
        // The low 16 bits of this entry index a second entry, whose low 16 bits index the entry
        // that holds the descriptor string's index. For example, if entry index holds 0x0003000A,
        // typeIndex1 is 10; if entry 10 holds 0x000B000C, typeIndex2 is 12, and entry 12's integer
        // locates the string.
        int nameAndTypeIndex1 = cp.getInteger(index);
        int typeIndex1 = nameAndTypeIndex1 & 0xFFFF;
        nameAndTypeIndex1 = cp.getInteger(typeIndex1);
        int typeIndex2 = nameAndTypeIndex1 & 0xFFFF;
        String sg = cp.getString(cp.getInteger(typeIndex2));
        return JVMFieldDescriptor.toValueType(sg.charAt(0));
      case 10:
        // high half: class entry, low half: name-and-type entry
        int classAndNameType = cp.getInteger(index);
        cp.getString(cp.getInteger(classAndNameType >> 16));
        // The low half selects the name-and-type entry. Its low half then leads to the descriptor,
        // and the character after ')' is converted, so a descriptor "(II)J" yields 'J'.
        int nameAndType = cp.getInteger(classAndNameType & 0xFFFF);
        cp.getString(cp.getInteger(nameAndType >> 16));
        String sig = cp.getString(cp.getInteger(nameAndType & 0xFFFF));
        return JVMFieldDescriptor.toValueType(sig.charAt(sig.indexOf(')') + 1));
      default: return "a";
    }
  }

  /**
   * Only a FieldDefinition whose type is a MethodType produces a result: the first character of
   * its return-type signature is converted. Null, non-FieldDefinition and non-method entries print
   * a diagnostic and return "a".
   */
  public static String MethodReturnValue(InstructionFlow flow, int index) {
    Object obj = flow.getConstants().getConstant(index);

    String ret_sgn_type = null;
    if (obj == null || ! (obj instanceof FieldDefinition) || 
        ((FieldDefinition)obj).getType() == null ||
        ! (((FieldDefinition)obj).getType() instanceof MethodType)) {
      System.out.println("Utilities.MethodReturnValue() constant is not methodref: "+obj);
    } else {
      ret_sgn_type = ((FieldDefinition)obj).getType().getReturnType().getTypeSignature();
    }
    return ret_sgn_type == null ? "a" : JVMFieldDescriptor.toValueType(ret_sgn_type.charAt(0));
  }
    
  /**
   * Same logic as MethodReturnValue, including the diagnostic text that names MethodReturnValue.
   */
  public static String MethodReturnValueLite(InstructionFlow flow, int index) {
    Object obj = flow.getConstants().getConstant(index);

    String ret_sgn_type = null;
    if (obj == null || ! (obj instanceof FieldDefinition) || 
        ((FieldDefinition)obj).getType() == null ||
        ! (((FieldDefinition)obj).getType() instanceof MethodType)) {
      System.out.println("Utilities.MethodReturnValue() constant is not methodref: "+obj);
    } else {
      ret_sgn_type = ((FieldDefinition)obj).getType().getReturnType().getTypeSignature();
    }
    return ret_sgn_type == null ? "a" : JVMFieldDescriptor.toValueType(ret_sgn_type.charAt(0));
  }

  /**
   * Binds the getter name to its alias but returns the getter name itself, not the alias. Nothing
   * is recorded in the field-access info. A bad entry returns an error identifier from
   * JTCRuntime.makeError.
   */
  public static Identifier fieldCPPMacroName(InstructionFlow flow, int index) {
    Object obj = flow.getConstants().getConstant(index);

    Identifier field=null;
    if (obj != null && obj instanceof FieldDefinition && ((FieldDefinition)obj).getType() != null) {
      NameMapper nm_f = flow.getTranslator().getNameMapper();
      Identifier[] ids = new Identifier[2];
      ids[1] = nm_f.getterAlias((FieldDefinition)obj);
      ids[0] = nm_f.fieldGetter((FieldDefinition)obj);

      // The lookupAlias call binds the pair. The sibling helpers depend on this running before
      // getAlias, which reads the alias bound to ids[0].
      flow.getAliases().lookupAlias(ids[0], ids[1]);

      return ids[0];
    }
    return JTCRuntime.makeError("fieldCPPMacroName:"+obj);
  }

  /**
   * Handles an instance field read. The alias bound to the getter name is recorded with the pool
   * index as an instance getter, and its text is returned. A bad type or a bad entry returns a
   * diagnostic string rather than an error identifier, so that text reaches the output as-is.
   */
  public static String fieldGetterMacroName(InstructionFlow flow, int index) {
    Object obj = flow.getConstants().getConstant(index);

    Identifier field=null;
    if (obj != null && obj instanceof FieldDefinition) {
      FieldDefinition fd = (FieldDefinition)obj;
      if (fd.getType() != null) {
        NameMapper nm_f = flow.getTranslator().getNameMapper();
        Identifier ids[] = new Identifier[2];
        ids[1] = nm_f.getterAlias((FieldDefinition)obj);
        ids[0] = nm_f.fieldGetter((FieldDefinition)obj);

        Aliases al = flow.getAliases();
        al.lookupAlias(ids[0], ids[1]);
        // If no alias were bound to ids[0], the call to field.toString() below would throw
        // NullPointerException.
        field = al.getAlias(ids[0]);
      
        flow.getFieldAccessInfo().addInstanceGetter(fd, index, ids[0], field, null);
        return field.toString();
      }
      return "fieldGetterMacroName: bad field type, " + fd;
    } else {
      return "<fieldGetterMacroName: bad ConstPool entry at idx=" + index + " :" + obj + ">";
    }
  }

  /**
   * Static counterpart of fieldGetterMacroName. It resolves the entry with the extra argument 8
   * and records the access through addClassGetter instead of addInstanceGetter.
   */
  public static String staticFieldGetterMacroName(InstructionFlow flow, int index) {
    Object obj = flow.getConstants().getConstant(index, 8);

    Identifier field=null;
    if (obj != null && obj instanceof FieldDefinition) {
      FieldDefinition fd = (FieldDefinition)obj;
      if (fd.getType() != null) {
        NameMapper nm_f = flow.getTranslator().getNameMapper();
        Identifier ids[] = new Identifier[2];
        ids[1] = nm_f.getterAlias((FieldDefinition)obj);
        ids[0] = nm_f.fieldGetter((FieldDefinition)obj);

        Aliases al = flow.getAliases();
        al.lookupAlias(ids[0], ids[1]);
        field = al.getAlias(ids[0]);
      
        flow.getFieldAccessInfo().addClassGetter(fd, index, ids[0], field, null);
        return field.toString();
      }
      return "staticFieldGetterMacroName: bad field type, " + fd;
    } else {
      return "<staticFieldGetterMacroName: bad ConstPool entry at idx=" + index + " :" + obj + ">";
    }
  }

  /**
   * Same flow as fieldGetterMacroName, but the name comes from fieldSetter and setterAlias and is
   * recorded as an instance setter.
   */
  public static String fieldSetterMacroName(InstructionFlow flow, int index) {
    Object obj = flow.getConstants().getConstant(index);

    Identifier field=null;
    if (obj != null && obj instanceof FieldDefinition) {
      FieldDefinition fd = (FieldDefinition)obj;
      if (fd.getType() != null) {
        NameMapper nm_f = flow.getTranslator().getNameMapper();
        Identifier ids[] = new Identifier[2];
        ids[1] = nm_f.setterAlias((FieldDefinition)obj);
        ids[0] = nm_f.fieldSetter((FieldDefinition)obj);

        Aliases al = flow.getAliases();
        al.lookupAlias(ids[0], ids[1]);
        field = al.getAlias(ids[0]);

        flow.getFieldAccessInfo().addInstanceSetter(fd, index, ids[0], field, null);
        return field.toString();
      }
      return "fieldSetterMacroName: bad field type, " + fd;
    } else {
      return "<fieldSetterMacroName: bad ConstPool entry at idx=" + index + " :" + obj + ">";
    }
  }

  /**
   * Static setter variant: it resolves with argument 8 and records through addClassSetter.
   */
  public static String staticFieldSetterMacroName(InstructionFlow flow, int index) {
    Object obj = flow.getConstants().getConstant(index, 8);

    Identifier field=null;
    if (obj != null && obj instanceof FieldDefinition) {
      FieldDefinition fd = (FieldDefinition)obj;
      if (fd.getType() != null) {
        NameMapper nm_f = flow.getTranslator().getNameMapper();
        Identifier ids[] = new Identifier[2];
        ids[1] = nm_f.setterAlias((FieldDefinition)obj);
        ids[0] = nm_f.fieldSetter((FieldDefinition)obj);

        Aliases al = flow.getAliases();
        al.lookupAlias(ids[0], ids[1]);
        field = al.getAlias(ids[0]);

        flow.getFieldAccessInfo().addClassSetter(fd, index, ids[0], field, null);

        return field.toString();
      }
      return "staticFieldSetterMacroName: bad field type, " + fd;
    } else {
      return "<staticFieldSetterMacroName: bad ConstPool entry at idx=" + index + " :" + obj + ">";
    }
  }

  /**
   * Returns the name to use for a virtual call. If the configuration enables
   * treatCallFinalAsCallSpecial and either the method or its declaring class is final, it
   * delegates to methodCallSpecial. The call is then named with its class and recorded as a
   * special call, not a virtual one.
   */
  public static Identifier methodCallVirtual(InstructionFlow flow, int index) {
    Object obj = flow.getConstants().getConstant(index);
    Identifier macro_name = null;
    Identifier ids[];
    Identifier method=null;
    if (obj != null && obj instanceof FieldDefinition) {
      FieldDefinition fd = (FieldDefinition)obj;
      if (fd.getType() == null) {
        return JTCRuntime.makeError("methodCallVirtual: bad field type, " + fd);
      }
      // The two final checks are separate branches, but both end in the same delegation.
      if (fd.isFinal() && flow.getConfiguration().treatCallFinalAsCallSpecial()) {
	macro_name = methodCallSpecial(flow, index);
      } else 	if (fd.getClassDefinition().isFinal() && flow.getConfiguration().treatCallFinalAsCallSpecial()) {
	macro_name = methodCallSpecial(flow, index);
      } else {
	// Non-final path: methodCall and methodCallAlias give the name pair, and the resolved alias is
	// both returned and recorded as a virtual call.
	NameMapper nm_f = flow.getTranslator().getNameMapper();
	ids = new Identifier[2];
	ids[1] = nm_f.methodCallAlias((FieldDefinition)obj);
	ids[0] = nm_f.methodCall((FieldDefinition)obj);

	Aliases al = flow.getAliases();
	al.lookupAlias(ids[0], ids[1]);
	method = al.getAlias(ids[0]);

	macro_name = method;
	flow.getMethodCallInfo().addVirtualCall(fd, index, ids[0], method, null);
      }
    } else {
      return JTCRuntime.makeError("<methodCallVirtual: bad ConstPool entry at idx=" + index + " :" + obj + ">");
    }
    return macro_name;
  }

  /**
   * Names the call with methodCallWithClass and methodSpecialCallAlias, records it as a special
   * call, and returns the alias. A null type or a non-FieldDefinition entry returns an error
   * identifier.
   */
  public static Identifier methodCallSpecial(InstructionFlow flow, int index) {
    Object obj = flow.getConstants().getConstant(index);
    Identifier macro_name = null;
    Identifier ids[];
    Identifier method = null;
    if (obj != null && obj instanceof FieldDefinition) {
      FieldDefinition fd = (FieldDefinition)obj;
      if (fd.getType() == null) {
        return JTCRuntime.makeError("methodCallSpecial: bad field type, " + fd);
      }
      NameMapper nm_f = flow.getTranslator().getNameMapper();
      ids = new Identifier[2];
      ids[1] = nm_f.methodSpecialCallAlias(fd);
      ids[0] = nm_f.methodCallWithClass(fd);

      Aliases al = flow.getAliases();
      al.lookupAlias(ids[0], ids[1]);
      macro_name = method = al.getAlias(ids[0]);

      flow.getMethodCallInfo().addSpecialCall(fd, index, ids[0], method, null);

    } else {
      return JTCRuntime.makeError("<methodCallSpecial: bad ConstPool entry at idx=" + index + " :" + obj + ">");
    }
    return macro_name;
  }

  /**
   * Resolves the entry with argument 8, like the other static helpers. Naming matches the virtual
   * path, but the call is recorded through addStaticCall.
   */
  public static Identifier methodCallStatic(InstructionFlow flow, int index) {
    Object obj = flow.getConstants().getConstant(index, 8);
    Identifier macro_name=null;
    Identifier ids[];
    Identifier method=null;

    if (obj != null && obj instanceof FieldDefinition) {
      FieldDefinition fd = (FieldDefinition)obj;
      if (fd.getType() == null) {
        return JTCRuntime.makeError("methodCallStatic: bad field type, " + fd);
      }

      NameMapper nm_f = flow.getTranslator().getNameMapper();
      ids = new Identifier[2];
      ids[1] = nm_f.methodCallAlias((FieldDefinition)obj);
      ids[0] = nm_f.methodCall((FieldDefinition)obj);

      Aliases al = flow.getAliases();
      al.lookupAlias(ids[0], ids[1]);
      method = al.getAlias(ids[0]);

      macro_name = method;

      flow.getMethodCallInfo().addStaticCall(fd, index, ids[0], method, null);
    } else {
      return JTCRuntime.makeError("<methodCallStatic: bad ConstPool entry at idx=" + index + " :" + obj + ">");
    }
    return macro_name;
  }

  /**
   * Naming matches the virtual path, and the call is recorded through addInterfaceCall. Final
   * methods are not redirected here.
   */
  public static Identifier methodCallInterface(InstructionFlow flow, int index) {
    Object obj = flow.getConstants().getConstant(index);
    Identifier macro_name=null;
    Identifier ids[];
    Identifier method=null;

    if (obj != null && obj instanceof FieldDefinition) {
      FieldDefinition fd = (FieldDefinition)obj;
      if (fd.getType() == null) {
        return JTCRuntime.makeError("methodCallInterface: bad field type, " + fd);
      }
      NameMapper nm_f = flow.getTranslator().getNameMapper();
      ids = new Identifier[2];
      ids[1] = nm_f.methodCallAlias((FieldDefinition)obj);
      ids[0] = nm_f.methodCall((FieldDefinition)obj);

      Aliases al = flow.getAliases();
      al.lookupAlias(ids[0], ids[1]);
      method = al.getAlias(ids[0]);

      macro_name = method;

      flow.getMethodCallInfo().addInterfaceCall(fd, index, ids[0], method, null);
    } else {
      return JTCRuntime.makeError("<methodCallInterface: bad ConstPool entry at idx=" + index + " :" + obj + ">");
    }
    return macro_name;
  }

  /**
   * Binds the function name and its alias, and returns the alias text. A bad entry returns a
   * "methodVtblGetter:" diagnostic string.
   */
  public static String functionName(InstructionFlow flow, int index) {
    Object obj = flow.getConstants().getConstant(index);

    Identifier macro_name=null;
    Identifier ids[];
    if (obj != null && obj instanceof FieldDefinition &&
	((FieldDefinition)obj).getType() != null) {
      NameMapper nm_f = flow.getTranslator().getNameMapper();
      ids = new Identifier[2];
      ids[1] = nm_f.functionNameAlias((FieldDefinition)obj);
      ids[0] = nm_f.functionName((FieldDefinition)obj);

      // This uses the Aliases of the method's translated class rather than flow.getAliases(), and
      // nothing is recorded in the call info.
      Aliases al = flow.getMethod().getTranslatedClass().getAliases();
      al.lookupAlias(ids[0], ids[1]);

      return al.getAlias(ids[0]).toString();
    } else {
      return "methodVtblGetter:"+obj;
    }
  }

  /**
   * Requires a ClassDeclaration entry. The classIndex name and classAlias are bound, the alias is
   * recorded in the class-ref info, and the alias text is returned. Any other entry returns a
   * "classMacroName:" diagnostic string.
   */
  public static String classMacroName(InstructionFlow flow, int index) {
    Object obj = flow.getConstants().getConstant(index);
    Identifier macro_name=null;
    Identifier ids[];
    Identifier method=null;
    ClassDeclaration cdecl;

    if (obj != null && obj instanceof ClassDeclaration) {
      cdecl = (ClassDeclaration)obj;
	
      NameMapper nm_f = flow.getTranslator().getNameMapper();
      ids = new Identifier[2];
      ids[1] = nm_f.classAlias((ClassDeclaration)obj);
      ids[0] = nm_f.classIndex((ClassDeclaration)obj);

      Aliases al = flow.getAliases();
      al.lookupAlias(ids[0], ids[1]);
      method = al.getAlias(ids[0]);

      flow.getClassRefInfo().add(cdecl, index, ids[0], method, null);

      return method.toString();
    } else {
      return "classMacroName:"+obj;
    }
  }

  /**
   * Same binding as classMacroName, but the reference is recorded through addInstantiatable. The
   * alias is passed through NameMapper.classToinstantiatableClassMacroName before it is returned.
   */
  public static String classMacroNameForInstantiatableCache(InstructionFlow flow, int index) {
    Object obj = flow.getConstants().getConstant(index);
    Identifier macro_name=null;
    Identifier ids[];
    Identifier method=null;
    ClassDeclaration cdecl;

    if (obj != null && obj instanceof ClassDeclaration) { 
      cdecl = (ClassDeclaration)obj;
	
      NameMapper nm_f = flow.getTranslator().getNameMapper();
      ids = new Identifier[2];
      ids[1] = nm_f.classAlias((ClassDeclaration)obj);
      ids[0] = nm_f.classIndex((ClassDeclaration)obj);

      Aliases al = flow.getAliases();
      al.lookupAlias(ids[0], ids[1]);
      method = al.getAlias(ids[0]);

      flow.getClassRefInfo().addInstantiatable(cdecl, index, ids[0], method, null);

      return NameMapper.classToinstantiatableClassMacroName(method);
    } else {
      return "classMacroNameForInstantiatableCache:" + obj;
    }
  }

  /**
   * Returns how many stack locations the referenced method pops, taken from its TranslatedMethod.
   * Static references are resolved with argument 8. Non-method entries print a diagnostic and
   * yield 0.
   */
  public static int methodPopArgs(InstructionFlow flow, int index, boolean is_static) {
    JavaConstantPool cp = flow.getConstants();
    Object obj = is_static ? cp.getConstant(index, 8) : cp.getConstant(index);
    int flen = 0;
    if (obj != null && obj instanceof FieldDefinition) {
      FieldDefinition fd = (FieldDefinition)obj;
      if (fd.getType() != null && fd.getType() instanceof MethodType) {
	flen=TranslatedMethod.toTranslatedMethod(fd).popsStackLocations();
      } else {
        System.out.println("Utilities.methodPopArgs() field is not method: "+obj);
      }
    } else {
      System.out.println("Utilities.methodPopArgs() constant is not methodref: "+obj);
    }
    return flen;
  }

  /**
   * Concatenates the type character, "temp" and the index, so ('i', 3) gives "itemp3". This does
   * not register the name with the flow.
   */
  public static String temp(char type, int index) {
    return type +"temp"+ index;
  }

  /**
   * Builds the type character followed by the index, so ('a', 5) gives "a5", and registers the
   * name with the flow's temps.
   */
  public static String VariableName(char type, int index, InstructionFlow flow) {
    String result = (type +""+ index);
    flow.getTemps().collectVariable(result, type, index);
    return result;
  }

  /**
   * Uses only the last character of the type code, so ("xl", 2) becomes 'l' and gives "l2".
   */
  public static String VariableName(String type, int index, InstructionFlow flow) {
    return VariableName(type.charAt(type.length()-1), index, flow);
  }

}

package oracle.aurora.ncomp.macros;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.javac.ParserExtensionPackage;
import oracle.aurora.ncomp.javac.RebindingBatchParser;

/**
 * The field macros that define the names of the translated code's runtime (jvmc.RuntimeNames is
 * written in their expanded form).
 */
public class RuntimeMacros extends ParserExtensionPackage
{
  private String DEF_JTC_MACRO_Field;
  private String DEF_JVMC_MACRO_Field;
  private String DEF_OPERATOR_Field;
  private String Def_CPP_Macro_Field;
  private String Def_accessor_macro_getter_Field;
  private String Def_field_accessor_name_Field;
  private String Def_instance_struct_accessor_macro_getter_Field;
  private String Defname_Field;

  public RuntimeMacros() {
  }

  /**
   * The parent init must run first, since each extension reads the parser from this package when
   * it binds its key in the field map.
   */
  public ParserExtensionPackage init(RebindingBatchParser p) {
    super.init(p);
    new DEF_JTC_MACRO_Field().init(makeName("DEF_JTC_MACRO"), this);
    new DEF_JVMC_MACRO_Field().init(makeName("DEF_JVMC_MACRO"), this);
    new DEF_OPERATOR_Field().init(makeName("DEF_OPERATOR"), this);
    new Def_CPP_Macro_Field().init(makeName("DEF_CPP_MACRO"), this);
    new Def_accessor_macro_getter_Field().init(makeName("DEF_ACCESSOR_MACRO_GETTER"), this);
    new Def_field_accessor_name_Field().init(makeName("DEF_FIELD_ACCESSOR_NAME"), this);
    new Def_instance_struct_accessor_macro_getter_Field().init(makeName("DEF_INSTANCE_STRUCT_ACCESSOR_MACRO_GETTER"), this);
    new Defname_Field().init(makeName("DEFNAME"), this);
    return this;
  }

  /**
   * The getter of one kind of a field accessor: (JVM_CP_GET, "INT") gives getJVM_CP_GET_FIELD_INT.
   */
  static Identifier makeFieldAccessorName(Identifier accessor, String kind) {
    return AccessorUtilities.makeGetter(accessor + "_FIELD_" + kind);
  }

  /**
   * The getter of one kind of an instance struct field accessor: (JVM_GET_STATIC, "INT") gives
   * getJVM_GET_STATIC_STRUCT_FIELD_INT.
   */
  static Identifier makeInstanceStructFieldAccessorName(Identifier accessor, String kind) {
    return AccessorUtilities.makeGetter(accessor + "_STRUCT_FIELD_" + kind);
  }
}
